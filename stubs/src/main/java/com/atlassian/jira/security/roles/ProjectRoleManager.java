/* Stand-in for the host's ProjectRoleManager (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.security.roles;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;

public interface ProjectRoleManager {
    ProjectRole getProjectRole(Long id);

    boolean isUserInProjectRole(ApplicationUser user, ProjectRole projectRole, Project project);
}
