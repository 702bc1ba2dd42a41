/*
 * Supplies menu links to wiki pages the user viewed within the last seven days, built from the
 * user's page-view records. Each page appears once, labelled with its title and project key, shown
 * with the project's small avatar and linked to the page URL. Views whose project or page no
 * longer resolves are skipped. The loop ends at the first view older than a week, or once the
 * configured number of links is made. Both getLinks overloads feed one internal method keyed by
 * the directory user's name.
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
import com.velvovan.simplewiki.SimpleWikiUrlManager;
import com.velvovan.simplewiki.WikiOperationException;
import com.velvovan.simplewiki.WikiPluginProperties;
import com.velvovan.simplewiki.dto.PageViewBean;
import com.velvovan.simplewiki.model.Page;
import com.velvovan.simplewiki.service.PageViewService;
import com.velvovan.simplewiki.service.WikiService;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;

public class RecentPageLinkFactory implements SimpleLinkFactory
{
	private final WikiService wikiService;
	private final PageViewService pageViewService;
	private final SimpleWikiUrlManager simpleWikiUrlManager;
	private final WikiPluginProperties wikiPluginProperties;
	private final ProjectManager projectManager;
	private final AvatarService avatarService;

	public RecentPageLinkFactory(WikiService wikiService, PageViewService pageViewService, SimpleWikiUrlManager simpleWikiUrlManager, WikiPluginProperties wikiPluginProperties,
			ProjectManager projectManager, AvatarService avatarService)
	{
		this.wikiService = wikiService;
		this.pageViewService = pageViewService;
		this.simpleWikiUrlManager = simpleWikiUrlManager;
		this.wikiPluginProperties = wikiPluginProperties;
		this.projectManager = projectManager;
		this.avatarService = avatarService;
	}

	@Override
	public void init(SimpleLinkFactoryModuleDescriptor descriptor)
	{

	}

	private List<SimpleLink> getLinksInternal(User user, Map<String, Object> params)
	{
		// The loop stops at the first view older than a week, so a later entry is reached only if
		// every view before it is recent; the order of this list decides which views count.
		List<PageViewBean> views = pageViewService.getViewsForUser(user.getName());

		// Holds the project key and page name pairs already seen; a repeat view of the same page
		// adds nothing and goes straight to the limit check.
		final Set<Pair<String, String>> pages = new HashSet<>();
		final List<SimpleLink> links = new ArrayList<>();
		for (PageViewBean view : views)
		{
			// Work with last week's history only.
			if (System.currentTimeMillis() - view.getViewDate().getTime() > 604800000L) // 7 days in milliseconds.
				break;

			final Pair<String, String> pageId = Pair.of(view.getPageProject(), view.getPageName());
			// add returns false for a pair seen before, so the first view of each page fixes that
			// page's place in the list.
			if (pages.add(pageId))
			{
				final Project project = projectManager.getProjectObjByKey(view.getPageProject());
				// The pair is already in the set, so later views of a page whose project is
				// unresolved are skipped as well.
				if (project == null)
				{
					continue;
				}
				final URI projectIconUrl = avatarService.getProjectAvatarAbsoluteURL(project, Avatar.Size.SMALL);
				Page page = null;
				try
				{
					// May return null.
					page = wikiService.getPage(view.getPageProject(), view.getPageName());
				}
				catch (WikiOperationException e)
				{
					// Skip the page.
				}
				// Skip the page.
				if (page == null)
				{
					continue;
				}

				final String label = String.format("%s (%s)", page.getTitle(), view.getPageProject());
				// The id is, for example, page_lnk_WIKI_Home for page Home in project WIKI; the
				// prefix keeps these ids apart from the fav_page_lnk_ ids of favorite links.
				links.add(new SimpleLinkImpl(
					"page_lnk_" + view.getPageProject() + "_" + view.getPageName(),
					label,
					null,
					projectIconUrl.toString(),
					null,
					null,
					simpleWikiUrlManager.getPageUrl(view.getPageProject(), view.getPageName()),
					null
				));
			}

			// Counts links made, so skipped pages use up no place. A limit of 0 or less never triggers.
			if (links.size() == wikiPluginProperties.getNumberOfPagesToShow())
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
		// Converts to the directory user, whose name keys the page-view lookup.
		return getLinksInternal(au.getDirectoryUser(), params);
	}
}
