/* Stand-in for the host's Comment (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.issue.comments;

public interface Comment {
    String getBody();
}
