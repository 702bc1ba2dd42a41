/* Stand-in for the host's ProjectPermissions (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.permission;

public final class ProjectPermissions {
    public static final ProjectPermissionKey BROWSE_PROJECTS = new ProjectPermissionKey("BROWSE_PROJECTS");

    private ProjectPermissions() {
    }
}
