/* Stand-in for the host's Priority (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.issue.priority;

public interface Priority {
    String getIconUrl();
}
