/* Stand-in for the host's CommentManager (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.issue.comments;

import com.atlassian.jira.issue.Issue;

import java.util.List;

public interface CommentManager {
    List<Comment> getComments(Issue issue);
}
