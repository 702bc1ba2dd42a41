/* Stand-in for the host's OrderableField (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.issue.fields;

public interface OrderableField {
}
