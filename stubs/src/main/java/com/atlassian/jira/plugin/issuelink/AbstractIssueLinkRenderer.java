/* Stand-in for the host's AbstractIssueLinkRenderer (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.plugin.issuelink;

import com.atlassian.jira.issue.link.RemoteIssueLink;

import java.util.Map;

public abstract class AbstractIssueLinkRenderer {
    public abstract Map<String, Object> getInitialContext(RemoteIssueLink remoteIssueLink, Map<String, Object> context);
}
