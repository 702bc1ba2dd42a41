/*
 * Manages who watches a wiki page and fills page beans with the watcher list and the current
 * user's watch flag. Add and delete resolve the page, check permission, default an empty username
 * to the current user, and then change WatcherPersistence by page id. Watching under one's own
 * name needs read access to the page, while acting for another name needs write access. decorate
 * runs per page bean as a PageBeanDecorator and leaves the bean untouched for anonymous viewers of
 * pages that allow anonymous access.
 */
package com.velvovan.simplewiki.service;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.velvovan.simplewiki.BeanTransformationManager;
import com.velvovan.simplewiki.PageBeanDecorator;
import com.velvovan.simplewiki.WikiOperationException;
import com.velvovan.simplewiki.WikiPermissionException;
import com.velvovan.simplewiki.dto.PageBean;
import com.velvovan.simplewiki.dto.UserBean;
import com.velvovan.simplewiki.model.Page;
import com.velvovan.simplewiki.permission.WikiPermissionManager;
import com.velvovan.simplewiki.persistence.WatcherPersistence;

import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class WatcherService implements PageBeanDecorator {
	private final WikiService wikiService;
	private final WikiPermissionManager wikiPermissionManager;
	private final WatcherPersistence watcherPersistence;
	private final JiraAuthenticationContext jiraAuthenticationContext;
	

	public WatcherService(WikiService wikiService,
			WikiPermissionManager wikiPermissionManager,
			WatcherPersistence watcherPersistence,
			JiraAuthenticationContext jiraAuthenticationContext){
		this.wikiService = wikiService;
		this.wikiPermissionManager = wikiPermissionManager;
		this.watcherPersistence = watcherPersistence;
		this.jiraAuthenticationContext = jiraAuthenticationContext;
	}
	
	public void deleteWatcher(String projectKey, String page, String username) throws WikiOperationException {
		Page model = wikiService.getPage(projectKey, page);
		// validatePermission runs before the empty-username default below, so an empty name is
		// compared as given and therefore needs write access.
		validatePermission(model, username);

		if(StringUtils.isEmpty(username)) {
			ApplicationUser user = jiraAuthenticationContext.getUser();
			username = user.getName();
		}
		watcherPersistence.removePageWatcher(model.getID(), username);
	}
	
	public List<String> getWatchers(String projectKey, String page) throws WikiOperationException {
		Page model = wikiService.getPage(projectKey, page);
		return watcherPersistence.getPageWatchers(model.getID());
	}

	public void addWatcher(String projectKey, String page, String username) throws WikiOperationException {
		Page model = wikiService.getPage(projectKey, page);
		validatePermission(model, username);
		
		if(StringUtils.isEmpty(username)) {
			ApplicationUser user = jiraAuthenticationContext.getUser();
			username = user.getName();
		}
		watcherPersistence.addPageWatcher(model.getID(), username);
	}
	
	@Override
	public void decorate(PageBean pageBean, Page model, BeanTransformationManager beanTransformationManager) {
		List<String> watchers = watcherPersistence.getPageWatchers(model.getID());
		ApplicationUser user = jiraAuthenticationContext.getUser();
		
		// On a page allowing anonymous access with no logged-in user, watchers and the watched
		// flag are left unset.
		if(model.isAnonymousAllowed() && user==null) {
			return;
		}
		Set<UserBean> userBeans = beanTransformationManager.transformToWatcherBeans(watchers, user);
		// watched is true when the current user's name appears in the stored watcher list.
		boolean watched = 	watchers.contains(user.getName());
		
		pageBean.setWatched(watched);
		pageBean.setWatchers(userBeans);

	}

	private void validatePermission(Page model, String username)
			throws WikiPermissionException, WikiOperationException {
		ApplicationUser user = jiraAuthenticationContext.getUser();

		// A user acting on their own name needs only access to the page; any other name, including
		// an empty one, requires write access.
		if(user.getName().equals(username)) {
			if(!wikiPermissionManager.hasAccessToPage(model.getID())) {
				throw new WikiPermissionException("Invalid permission");
			}			
		} else {
			if(!wikiPermissionManager.hasWriteAccessToPage(model.getID())) {
				throw new WikiPermissionException("Invalid permission");
			}			
		}
	}
}
