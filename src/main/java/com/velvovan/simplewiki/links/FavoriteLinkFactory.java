/*
 * Supplies web-fragment menu links to favorite wiki pages, one link per page, each labelled with
 * the page title and project key and showing the project's small avatar. It asks page persistence
 * for pages flagged as favorite, skips pages whose project key no longer resolves, and stops once
 * the configured count is reached. Both getLinks overloads share one internal path, which takes
 * the user but does not use it. When the show-favorites setting is off, an empty list comes back
 * without querying persistence.
 */
package com.velvovan.simplewiki.links;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.avatar.Avatar;
import com.atlassian.jira.avatar.AvatarService;
import com.atlassian.jira.plugin.webfragment.SimpleLinkFactory;
import com.atlassian.jira.plugin.webfragment.descriptors.SimpleLinkFactoryModuleDescriptor;
import com.atlassian.jira.plugin.webfragment.model.SimpleLink;
import com.atlassian.jira.plugin.webfragment.model.SimpleLinkImpl;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.user.ApplicationUser;
import com.google.common.base.Throwables;
import com.velvovan.simplewiki.SimpleWikiUrlManager;
import com.velvovan.simplewiki.WikiOperationException;
import com.velvovan.simplewiki.WikiPluginProperties;
import com.velvovan.simplewiki.dto.PageQuery;
import com.velvovan.simplewiki.model.Page;
import com.velvovan.simplewiki.persistence.PagePersistence;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Qualifier;

public class FavoriteLinkFactory implements SimpleLinkFactory
{
	private final PagePersistence pagePersistence;
	private final SimpleWikiUrlManager simpleWikiUrlManager;
	private final WikiPluginProperties wikiPluginProperties;
	private final ProjectManager projectManager;
	private final AvatarService avatarService;

	/**
	 * The qualifier picks the PagePersistence bean named wikiPersistenceService, so injection does
	 * not rely on type alone.
	 */
	public FavoriteLinkFactory(@Qualifier("wikiPersistenceService") PagePersistence pagePersistence,
			SimpleWikiUrlManager simpleWikiUrlManager,
			WikiPluginProperties wikiPluginProperties,
			ProjectManager projectManager,
			AvatarService avatarService)
	{
		this.pagePersistence = pagePersistence;
		this.simpleWikiUrlManager = simpleWikiUrlManager;
		this.wikiPluginProperties = wikiPluginProperties;
		this.projectManager = projectManager;
		this.avatarService = avatarService;
	}

	/**
	 * Nothing to set up; every collaborator arrives through the constructor.
	 */
	@Override
	public void init(SimpleLinkFactoryModuleDescriptor descriptor)
	{
	}

	/**
	 * The checked WikiOperationException is rethrown unchecked through Throwables.propagate, so a
	 * persistence failure escapes getLinks instead of yielding a partial menu.
	 */
	private List<Page> getFavoritePages()
	{
		final PageQuery pageQuery = new PageQuery();
		pageQuery.setFavorite(true);
		try
		{
			return pagePersistence.listPages(null, pageQuery);
		}
		catch (WikiOperationException ex)
		{
			throw Throwables.propagate(ex);
		}
	}

	private List<SimpleLink> getLinksInternal(User user, Map<String, Object> params)
	{
		if (!wikiPluginProperties.getShowFavoritePages())
		{
			return Collections.emptyList();
		}

		// Compared for equality after each added link: a limit of 3 stops after the third link,
		// while a limit of 0 or less never matches and lists every favorite whose project
		// resolves.
		final int limit = wikiPluginProperties.getNumberOfFavoritePagesToShow();

		final List<Page> favoritePages = getFavoritePages();
		final List<SimpleLink> links = new ArrayList<SimpleLink>(favoritePages.size());
		for (Page page : favoritePages)
		{
			final String projectKey = page.getProjectKey();
			final Project project = projectManager.getProjectObjByKey(projectKey);
			// Pages whose project key finds no project are skipped and take up no place toward the
			// limit.
			if (project == null)
			{
				continue;
			}

			final URI projectIconUrl = avatarService.getProjectAvatarAbsoluteURL(project, Avatar.Size.SMALL);
			final String label = String.format("%s (%s)", page.getTitle(), projectKey);
			final String pageName = page.getName();

			// The id joins project key and page name; for example, project WIKI and page Home give
			// fav_page_lnk_WIKI_Home.
			links.add(new SimpleLinkImpl(
				"fav_page_lnk_" + projectKey + "_" + pageName,
				label,
				null,
				projectIconUrl.toString(),
				null,
				null,
				simpleWikiUrlManager.getPageUrl(projectKey, pageName),
				null
			));

			if (links.size() == limit)
			{
				break;
			}
		}

		return links;
	}

	@Override
	public List<SimpleLink> getLinks(User user, Map<String, Object> params)
	{
		return getLinksInternal(user, params);
	}

	@Override
	public List<SimpleLink> getLinks(ApplicationUser au, Map<String, Object> params)
	{
		// Converts to the directory user so that both overloads run the same code.
		return getLinksInternal(au.getDirectoryUser(), params);
	}

}
