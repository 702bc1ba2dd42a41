/* Stand-in for the host's Issue (the host is not served by any registry): the members the plug-in calls, plus the bean properties it reads by reflection. */
package com.atlassian.jira.issue;

import com.atlassian.jira.issue.priority.Priority;
import com.atlassian.jira.project.Project;

import java.sql.Timestamp;
import java.util.Collection;

public interface Issue {
    String getKey();

    String getSummary();

    Project getProjectObject();

    Priority getPriorityObject();

    Object getResolutionObject();

    Collection<?> getComponentObjects();

    Timestamp getCreated();

    Timestamp getUpdated();

    Long getOriginalEstimate();

    Long getEstimate();

    Long getTimeSpent();
}
