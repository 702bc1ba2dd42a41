/* Stand-in for the host's ProjectRoleService (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.bc.projectroles;

import com.atlassian.jira.security.roles.ProjectRole;
import com.atlassian.jira.util.ErrorCollection;

import java.util.Collection;

public interface ProjectRoleService {
    Collection<ProjectRole> getProjectRoles(ErrorCollection errorCollection);
}
