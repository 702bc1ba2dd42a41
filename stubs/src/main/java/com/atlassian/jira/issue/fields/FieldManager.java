/* Stand-in for the host's FieldManager (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.issue.fields;

import java.util.Set;

public interface FieldManager {
    Set<OrderableField> getOrderableFields();
}
