/* Stand-in for the host's FieldLayout (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.issue.fields.layout.field;

import com.atlassian.jira.issue.fields.OrderableField;

public interface FieldLayout {
    FieldLayoutItem getFieldLayoutItem(OrderableField field);
}
