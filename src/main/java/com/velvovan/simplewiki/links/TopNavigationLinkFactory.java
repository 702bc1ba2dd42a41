/*
 * Supplies top-navigation links to projects in the user's recent project history, each pointing at
 * the wiki's project page. The history and the current project are fetched through reflective
 * calls, which CompatibilityHelper resolves by method name and parameter types at run time. The
 * current project is left out, projects with an avatar get an icon URL, and the list is cut to the
 * configured number of projects. When the show-recent-projects setting is off, an empty list comes
 * back.
 */
package com.velvovan.simplewiki.links;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.avatar.Avatar;
import com.atlassian.jira.bc.project.ProjectAction;
import com.atlassian.jira.plugin.webfragment.SimpleLinkFactory;
import com.atlassian.jira.plugin.webfragment.descriptors.SimpleLinkFactoryModuleDescriptor;
import com.atlassian.jira.plugin.webfragment.model.SimpleLink;
import com.atlassian.jira.plugin.webfragment.model.SimpleLinkImpl;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.Permissions;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.UserProjectHistoryManager;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.util.velocity.VelocityRequestContext;
import com.atlassian.jira.util.velocity.VelocityRequestContextFactory;
import com.velvovan.jira.CompatibilityHelper;
import com.velvovan.simplewiki.SimpleWikiUrlManager;
import com.velvovan.simplewiki.WikiPluginProperties;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class TopNavigationLinkFactory implements SimpleLinkFactory
{
	private final UserProjectHistoryManager userHistoryManager;
	private final I18nHelper.BeanFactory beanFactory;
	private final VelocityRequestContextFactory velocityRequestContextFactory;
	private final WikiPluginProperties wikiPluginProperties;
	private final SimpleWikiUrlManager simpleWikiUrlManager;
	private final UserManager userManager;
	private final CompatibilityHelper compatibilityHelper;

	public TopNavigationLinkFactory(VelocityRequestContextFactory velocityRequestContextFactory,
			UserProjectHistoryManager userHistoryManager,
			I18nHelper.BeanFactory beanFactory,
			WikiPluginProperties wikiPluginProperties,
			SimpleWikiUrlManager simpleWikiUrlManager,
			UserManager userManager,
			CompatibilityHelper compatibilityHelper)
	{
		this.velocityRequestContextFactory = velocityRequestContextFactory;
		this.userHistoryManager = userHistoryManager;
		this.beanFactory = beanFactory;
		this.wikiPluginProperties = wikiPluginProperties;
		this.simpleWikiUrlManager = simpleWikiUrlManager;
		this.userManager = userManager;
		this.compatibilityHelper = compatibilityHelper;
	}

	@Override
	public void init(SimpleLinkFactoryModuleDescriptor moduleDescriptor)
	{
	}

	private List<SimpleLink> getLinksInternal(ApplicationUser user, Map<String, Object> params)
	{
		// Resolved by name with parameter types ProjectAction and ApplicationUser; the result is
		// cast to a list of projects without a check.
		Method getHistory = compatibilityHelper.getMethod(UserProjectHistoryManager.class, "getProjectHistoryWithPermissionChecks", ProjectAction.class, ApplicationUser.class);
		List<Project> history = (List<Project>) compatibilityHelper.invokeMethod(userHistoryManager, getHistory, ProjectAction.VIEW_ISSUES, user);

		List<SimpleLink> links = new ArrayList<SimpleLink>();
		// The setting is tested only after the history call above, so that reflective call runs
		// even when the menu is turned off.
		if (!wikiPluginProperties.getShowRecentProjects())
		{
			return Collections.EMPTY_LIST;
		}
		// A null or empty history gives an empty list, which still passes through the final
		// subList.
		if (history != null && !history.isEmpty())
		{
			VelocityRequestContext requestContext = velocityRequestContextFactory.getJiraVelocityRequestContext();
			String baseUrl = requestContext.getBaseUrl();

			Method getCurrentProject = compatibilityHelper.getMethod(UserProjectHistoryManager.class, "getCurrentProject", int.class, ApplicationUser.class);
			// The BROWSE permission constant is passed as the int argument. If the result is null,
			// no history project is dropped, because equals against null is false.
			final Project currentProject = (Project) compatibilityHelper.invokeMethod(userHistoryManager, getCurrentProject, Permissions.BROWSE, user);
			final I18nHelper i18n = beanFactory.getInstance(user);
			for (Project project : history)
			{
				if (!project.equals(currentProject))
				{

					Long projectId = project.getId();
					String name = project.getName();
					String key = project.getKey();
					String iconUrl = null;
					// Only projects whose entity row has a non-null avatar column get an icon; all
					// other links carry a null icon URL.
					if (project.getGenericValue().getLong("avatar") != null)
					{
						Avatar avatar = project.getAvatar();
						// For example, project id 10000 and avatar id 10011 give the base URL
						// followed by /secure/projectavatar?pid=10000&avatarId=10011&size=small.
						iconUrl = baseUrl + "/secure/projectavatar?pid=" + projectId + "&avatarId=" + avatar.getId() + "&size=small";
					}

					// The id is proj_lnk_ plus the project id, the label is the name and key (e.g.
					// Demo (DEMO)), and the tooltip comes from the user's i18n bundle.
					links.add(new SimpleLinkImpl("proj_lnk_" + projectId, name + " (" + key + ")", i18n.getText("tooltip.browseproject.specified", name), iconUrl, null,
							null, simpleWikiUrlManager.getProjectUrl(key), null));
				}
			}
		}
		// The cut happens after the current project is removed: with 7 links and a setting of 5,
		// the first 5 are returned. The setting must not be negative, because subList rejects a
		// negative end.
		return links.subList(0, Math.min(wikiPluginProperties.getNumberOfProjectsToShow(), links.size()));
	}

	@Override
	public List<SimpleLink> getLinks(User user, Map<String, Object> params)
	{
		// The directory user's name finds the ApplicationUser.
		return getLinksInternal(userManager.getUserByName(user.getName()), params);
	}

	@Override
	public List<SimpleLink> getLinks(ApplicationUser au, Map<String, Object> params)
	{
		return getLinksInternal(au, params);
	}

}
