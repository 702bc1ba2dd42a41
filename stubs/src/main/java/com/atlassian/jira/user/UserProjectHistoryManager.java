/* Stand-in for the host's UserProjectHistoryManager (the host is not served by any registry): the members the plug-in calls by reflection. */
package com.atlassian.jira.user;

import com.atlassian.jira.bc.project.ProjectAction;
import com.atlassian.jira.project.Project;

import java.util.List;

public interface UserProjectHistoryManager {
    List<Project> getProjectHistoryWithPermissionChecks(ProjectAction projectAction, ApplicationUser user);

    Project getCurrentProject(int permission, ApplicationUser user);
}
