/* Stand-in for the host's issue services over the data file: issues by key, their comments and label suggestions. */
package standin;

import com.atlassian.jira.bc.issue.label.LabelService;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.comments.Comment;
import com.atlassian.jira.issue.comments.CommentManager;
import com.atlassian.jira.user.ApplicationUser;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class HostIssues implements IssueManager, CommentManager, LabelService {

    private final HostData data;
    private final HostProjects projects;
    private final HostSearch search;

    HostIssues(HostData data, HostProjects projects, HostSearch search) {
        this.data = data;
        this.projects = projects;
        this.search = search;
    }

    /** No permission check, as in the host. */
    @Override
    public MutableIssue getIssueObject(String key) {
        return data.issue(key);
    }

    @Override
    public List<Comment> getComments(Issue issue) {
        HostData.Issue stored = issue == null ? null : data.issue(issue.getKey());
        return stored == null ? new ArrayList<Comment>() : new ArrayList<Comment>(stored.comments);
    }

    /** Adds an open issue with the project's next key, reported by the user, as the host's create screen does; null without such a project. */
    MutableIssue create(String projectKey, ApplicationUser reporter, String summary, String description) {
        if (data.project(projectKey) == null) {
            return null;
        }
        HostData.Issue issue = new HostData.Issue();
        long number = 0;
        issue.id = 0L;
        for (HostData.Issue other : data.issues) {
            issue.id = Math.max(issue.id, other.id);
            if (other.project.equals(projectKey)) {
                number = Math.max(number, Long.parseLong(other.key.substring(other.key.indexOf('-') + 1)));
            }
        }
        issue.id++;
        issue.key = projectKey + "-" + (number + 1);
        issue.project = projectKey;
        issue.summary = summary;
        issue.description = description;
        issue.status = "Open";
        issue.priority = "Major";
        issue.reporter = reporter.getName();
        issue.created = now();
        data.issues.add(issue);
        data.link();
        search.reindex();
        return issue;
    }

    /** Sets the summary and the description that are given (not null), as the host's edit screen does. */
    void edit(MutableIssue issue, String summary, String description) {
        HostData.Issue stored = data.issue(issue.getKey());
        if (summary != null) {
            stored.summary = summary;
        }
        if (description != null) {
            stored.description = description;
        }
        stored.updated = now();
        data.link();
        search.reindex();
    }

    /** Adds the user's comment to the issue. */
    void comment(MutableIssue issue, ApplicationUser author, String body) {
        HostData.Comment comment = new HostData.Comment();
        comment.id = 0L;
        for (HostData.Issue other : data.issues) {
            for (HostData.Comment otherComment : other.comments) {
                comment.id = Math.max(comment.id, otherComment.id);
            }
        }
        comment.id++;
        comment.author = author.getName();
        comment.body = body;
        comment.created = now();
        HostData.Issue stored = data.issue(issue.getKey());
        stored.comments.add(comment);
        stored.updated = comment.created;
        data.link();
    }

    private static String now() {
        return OffsetDateTime.now(ZoneOffset.UTC).toString();
    }

    /** The labels of the issues the user may browse that start with the token, whatever the issue id. */
    @Override
    public LabelSuggestionResult getSuggestedLabels(ApplicationUser user, Long issueId, String token) {
        String prefix = token == null ? "" : token.toLowerCase();
        final Set<String> labels = new TreeSet<String>();
        for (HostData.Issue issue : data.issues) {
            if (projects.canBrowse(issue.getProjectObject(), user)) {
                for (String label : issue.labels) {
                    if (label.toLowerCase().startsWith(prefix)) {
                        labels.add(label);
                    }
                }
            }
        }
        return new LabelSuggestionResult() {
            @Override
            public Set<String> getSuggestions() {
                return labels;
            }
        };
    }
}
