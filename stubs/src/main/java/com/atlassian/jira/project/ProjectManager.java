/* Stand-in for the host's ProjectManager (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.project;

import java.util.List;

public interface ProjectManager {
    List<Project> getProjectObjects();

    Project getProjectObjByKey(String key);
}
