/*
 * Renders remote issue links by writing the link's title and URL into the given context map under
 * "title" and "url", then returning that same map.
 */
package com.velvovan.simplewiki.links;

import com.atlassian.jira.issue.link.RemoteIssueLink;
import com.atlassian.jira.plugin.issuelink.AbstractIssueLinkRenderer;

import java.util.Map;

@SuppressWarnings("unchecked")
public class SimpleWikiIssueLinkRenderer extends AbstractIssueLinkRenderer
{
	@Override
	public Map<String, Object> getInitialContext(RemoteIssueLink remoteIssueLink, Map<String, Object> context)
	{
		context.put("title", remoteIssueLink.getTitle());
		context.put("url", remoteIssueLink.getUrl());
		return context;
	}
}
