/* Stand-in for the host's FieldLayoutManager (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.issue.fields.layout.field;

import com.atlassian.jira.issue.Issue;

public interface FieldLayoutManager {
    FieldLayout getFieldLayout(Issue issue);
}
