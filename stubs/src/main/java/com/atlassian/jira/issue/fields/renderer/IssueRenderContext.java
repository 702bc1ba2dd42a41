/* Stand-in for the host's IssueRenderContext (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.issue.fields.renderer;

import com.atlassian.jira.issue.Issue;
import com.atlassian.renderer.RenderContext;

public class IssueRenderContext extends RenderContext {
    public IssueRenderContext(Issue issue) {
        addParam("jira.issue", issue);
    }
}
