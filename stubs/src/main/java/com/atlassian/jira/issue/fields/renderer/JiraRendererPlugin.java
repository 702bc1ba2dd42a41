/* Stand-in for the host's JiraRendererPlugin (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.issue.fields.renderer;

public interface JiraRendererPlugin {
    String getRendererType();
}
