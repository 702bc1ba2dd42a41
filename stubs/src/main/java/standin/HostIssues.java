/* Stand-in for the host's issue services over the data file: issues by key, their comments and label suggestions. */
package standin;

import com.atlassian.jira.bc.issue.label.LabelService;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.comments.Comment;
import com.atlassian.jira.issue.comments.CommentManager;
import com.atlassian.jira.user.ApplicationUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class HostIssues implements IssueManager, CommentManager, LabelService {

    private final HostData data;
    private final HostProjects projects;

    HostIssues(HostData data, HostProjects projects) {
        this.data = data;
        this.projects = projects;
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
