/* Stand-in for the host's FieldLayoutItem (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.issue.fields.layout.field;

public interface FieldLayoutItem {
}
