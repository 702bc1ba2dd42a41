/* Stand-in for the host's RendererManager (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.issue;

import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.fields.renderer.IssueRenderContext;
import com.atlassian.jira.issue.fields.renderer.JiraRendererPlugin;

public interface RendererManager {
    String getRenderedContent(String rendererType, String markup, IssueRenderContext renderContext);

    JiraRendererPlugin getRendererForField(FieldLayoutItem fieldLayoutItem);
}
