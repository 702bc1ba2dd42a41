/* Stand-in for the host's ProjectAction (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.bc.project;

public enum ProjectAction {
    VIEW_ISSUES
}
