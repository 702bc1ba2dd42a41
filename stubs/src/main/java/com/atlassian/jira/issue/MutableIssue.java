/* Stand-in for the host's MutableIssue (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.issue;

public interface MutableIssue extends Issue {
}
