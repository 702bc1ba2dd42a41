/* Stand-in for the host's CustomField (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.issue.fields;

public interface CustomField extends OrderableField {
}
