/* Stand-in for the host's RenderableField (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.issue.fields.renderer;

import com.atlassian.jira.issue.Issue;

public interface RenderableField {
    String getValueFromIssue(Issue issue);
}
