/* Stand-in for the host's PermissionManager (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.security;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.permission.ProjectPermissionKey;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;

public interface PermissionManager {
    boolean hasPermission(int permission, ApplicationUser user);

    boolean hasPermission(int permission, Project project, ApplicationUser user);

    boolean hasPermission(ProjectPermissionKey permission, Issue issue, ApplicationUser user);
}
