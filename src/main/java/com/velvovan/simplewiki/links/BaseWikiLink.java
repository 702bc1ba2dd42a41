/*
 * Base link type for wiki markup links. It reads the current project and wiki page from parameters
 * placed in the render context, and it lazily fetches the URL manager and the wiki service from
 * the OSGi container. The constructor ignores its RenderContext argument; subclasses pass the
 * context back into getProject and getPage themselves.
 */
package com.velvovan.simplewiki.links;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.project.Project;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.links.BaseLink;
import com.atlassian.renderer.links.GenericLinkParser;
import com.velvovan.simplewiki.SimpleWikiUrlManager;
import com.velvovan.simplewiki.model.Page;
import com.velvovan.simplewiki.service.WikiService;

public class BaseWikiLink extends BaseLink
{
	/**
	 * Render-context parameter names under which the project, the Jira issue and the wiki page are
	 * looked up.
	 */
	public static final String PROJECT_KEY = "simplewiki-project";
	public static final String ISSUE_KEY = "jira.issue";
	public static final String PAGE_KEY = "simplewiki-page";
	private SimpleWikiUrlManager simpleWikiUrlManager;
	private WikiService wikiService;

	public BaseWikiLink(GenericLinkParser parser, RenderContext rc)
	{
		super(parser);
	}

	protected SimpleWikiUrlManager getSimpleWikiUrlManager()
	{
		if (simpleWikiUrlManager == null)
		{
			simpleWikiUrlManager = ComponentAccessor.getOSGiComponentInstanceOfType(SimpleWikiUrlManager.class);
		}
		return simpleWikiUrlManager;
	}

	protected WikiService getWikiService()
	{
		if (wikiService == null)
		{
			wikiService = ComponentAccessor.getOSGiComponentInstanceOfType(WikiService.class);
		}
		return wikiService;
	}

	/**
	 * Prefers a project set directly in the context and falls back to the project of the issue
	 * being rendered; returns null when neither parameter is present.
	 */
	protected Project getProject(RenderContext rc)
	{
		Project project = (Project) rc.getParam(PROJECT_KEY);
		if (project == null)
		{
			final Issue issue = (Issue) rc.getParam(ISSUE_KEY);
			if (issue != null)
			{
				project = issue.getProjectObject();
			}
		}
		return project;
	}

	/**
	 * Returns null when no page was put into the context; the cast throws if some other type is
	 * stored under this key.
	 */
	protected Page getPage(RenderContext rc)
	{
		return (Page) rc.getParam(PAGE_KEY);
	}
}
