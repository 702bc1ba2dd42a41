/*
 * Wiki markup link to another wiki page in the current project, built from link text that is split
 * at its first '!'. The constructor takes the page name from after the '!' and fetches the page
 * through the wiki service. When nothing comes before the '!', the page's title becomes the link
 * text. The link attributes add hover classes and data attributes carrying the project key and the
 * escaped page name.
 */
package com.velvovan.simplewiki.links;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.project.Project;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.links.GenericLinkParser;
import com.velvovan.simplewiki.SimpleWikiUrlManager;
import com.velvovan.simplewiki.WikiOperationException;
import com.velvovan.simplewiki.model.Page;
import com.velvovan.simplewiki.service.WikiService;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class WikiLink extends BaseWikiLink
{
	private static Logger log = Logger.getLogger(WikiLink.class);

	private String pagename;
	private String projectKey;

	public WikiLink(GenericLinkParser parser, RenderContext rc)
	{
		super(parser, rc);

		String notLinkBody = parser.getNotLinkBody();
		// With the delimiter at position 0, as in !Home, the page title becomes the link text;
		// with Docs!Home, the text is Docs and the page is Home.
		int delimiterPos = notLinkBody.indexOf("!");
		this.pagename = notLinkBody.substring(delimiterPos + 1);

		final Project project = getProject(rc);
		// The render context must carry a project or an issue here, because the key is read
		// immediately.
		this.projectKey = project.getKey();
		final Page model = getPage(project, pagename);
		// Falls back to the raw page name when the page is missing or its title is empty; for
		// example, page name Home with no stored page shows Home.
		final String pageTitle = model != null && !StringUtils.isEmpty(model.getTitle()) ? model.getTitle() : pagename;
		String linkTitle = delimiterPos==0? pageTitle: notLinkBody.substring(0, delimiterPos);
		this.linkBody = linkTitle;
		this.url = buildPageUrl(project, this.pagename);
	}

	@Override
	public String getLinkAttributes()
	{
		// The page name comes from user-written wiki markup, so it is escaped before going into attributes.
		final String escapedPagename = StringEscapeUtils.escapeHtml(pagename);
		final StringBuilder linkAttributesBuilder = new StringBuilder();
		linkAttributesBuilder.append(super.getLinkAttributes())
				.append(" class=\"wiki-link page-hover\"")
				.append(" rel=\"").append(escapedPagename).append("\"")
				.append(" data-project=\"").append(projectKey).append("\"")
				.append(" data-page=\"").append(escapedPagename).append("\"");
		return linkAttributesBuilder.toString();
	}

	/**
	 * Fetches the URL manager from the OSGi container on each call instead of using the cached
	 * getter inherited from BaseWikiLink.
	 */
	private String buildPageUrl(Project project, String pagename)
	{
		SimpleWikiUrlManager simpleWikiUrlManager = ComponentAccessor.getOSGiComponentInstanceOfType(SimpleWikiUrlManager.class);
		final String projectKey = project == null ? null : project.getKey();
		return simpleWikiUrlManager.getPageUrl(projectKey, pagename);
	}

	/**
	 * A WikiOperationException is logged without its stack trace and treated like a missing page,
	 * returning null so the constructor falls back to the page name.
	 */
	private Page getPage(Project project, String pagename)
	{
		WikiService wikiService = ComponentAccessor.getOSGiComponentInstanceOfType(WikiService.class);
		try
		{
			return wikiService.getPage(project.getKey(), pagename);
		}
		catch (WikiOperationException ex)
		{
			log.error("can't find page " + pagename);
		}
		return null;
	}
}
