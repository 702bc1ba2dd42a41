/* Stand-in for the host's ProjectService (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.bc.project;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;

import java.util.List;

public interface ProjectService {
    ServiceOutcome<List<Project>> getAllProjects(ApplicationUser user);

    GetProjectResult getProjectById(ApplicationUser user, Long id);

    GetProjectResult getProjectByKey(ApplicationUser user, String key);

    class GetProjectResult {
        private final ErrorCollection errorCollection;
        private final Project project;

        public GetProjectResult(ErrorCollection errorCollection, Project project) {
            this.errorCollection = errorCollection;
            this.project = project;
        }

        public boolean isValid() {
            return !errorCollection.hasAnyErrors();
        }

        public Project getProject() {
            return project;
        }

        public ErrorCollection getErrorCollection() {
            return errorCollection;
        }
    }
}
