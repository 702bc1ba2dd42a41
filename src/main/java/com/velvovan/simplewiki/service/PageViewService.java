/*
 * Records page views, answers queries over them, and adds the current user's last-view date to
 * page beans. Each view is logged with the current user name, which is null when anonymous, plus
 * an IP address and the current time. Queries turn stored entries into beans for the current user.
 * cleanup deletes entries older than a configured number of days. getRecentPageIdsForUser walks a
 * user's views to collect distinct accessible page IDs, up to a limit.
 */
package com.velvovan.simplewiki.service;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.velvovan.simplewiki.BeanTransformationManager;
import com.velvovan.simplewiki.PageBeanDecorator;
import com.velvovan.simplewiki.WikiOperationException;
import com.velvovan.simplewiki.WikiPluginProperties;
import com.velvovan.simplewiki.dto.PageBean;
import com.velvovan.simplewiki.dto.PageViewBean;
import com.velvovan.simplewiki.model.Page;
import com.velvovan.simplewiki.model.PageView;
import com.velvovan.simplewiki.permission.WikiPermissionManager;
import com.velvovan.simplewiki.persistence.PageViewPersistence;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PageViewService implements PageBeanDecorator {

	private final PageViewPersistence pageViewPersistence;

	private final WikiPluginProperties wikiPluginProperties;

	private final JiraAuthenticationContext authenticationContext;
	
	private final BeanTransformationManager beanTransformationManager;

	public PageViewService(PageViewPersistence pageViewPersistence,
			WikiPluginProperties wikiPluginProperties,
			JiraAuthenticationContext authenticationContext,
			BeanTransformationManager beanTransformationManager) {
		this.pageViewPersistence = pageViewPersistence;
		this.wikiPluginProperties = wikiPluginProperties;
		this.authenticationContext = authenticationContext;
		this.beanTransformationManager = beanTransformationManager;
	}

	public void logView(String pageName, String pageProject, String ipAddress) {
		ApplicationUser loggedInUser = authenticationContext.getUser();
		// Anonymous visitors are logged with a null user name, so only the IP address tells their
		// views apart.
		String user = loggedInUser != null ? loggedInUser.getName() : null;
		
		pageViewPersistence.logView(pageName, pageProject, user, ipAddress, new Date());
	}

	public List<PageViewBean> getViewsForUser(String username) {
		PageView[] views = pageViewPersistence.getViewsForUser(username);
		List<PageViewBean> beans = new ArrayList<PageViewBean>(views.length);
		ApplicationUser user = authenticationContext.getUser();
		
		for (PageView pageView : views) {
			beans.add(beanTransformationManager.transformToPageViewBean(pageView, user));
		}
		
		return beans;
	}

	public Date getLastViewedDateForPage(String pageName, String pageProject) {
		ApplicationUser user = authenticationContext.getUser();
		// Anonymous users get null. The lookup is per user, so one user's view does not count as a
		// view for anyone else.
		return user == null ? null : pageViewPersistence.getLastViewedDateForPage(user.getName(),
		                pageName, pageProject);
	}
	
	/**
	 * Persistence takes the page before the project, the reverse of this method's parameter order.
	 */
	public List<PageViewBean> getViewsForPage(String project, String page, String username, String ipAddress, Date beginDate, Date endDate) {
		PageView[] views = pageViewPersistence.getViewsForPage(page, project, username, ipAddress, beginDate, endDate);
		List<PageViewBean> beans = new ArrayList<PageViewBean>(views.length);
		ApplicationUser user = authenticationContext.getUser();
		
		for (PageView pageView : views) {
			beans.add(beanTransformationManager.transformToPageViewBean(pageView, user));
		}
		
		return beans;
	}

	public void cleanup() {
		// An interval of zero turns cleanup off instead of deleting every entry.
		if (wikiPluginProperties.getPageAccessLogCleanupIntervalInDays() == 0) {
			return;
		}

		// 86400000 is the number of milliseconds in a day. With a 30-day interval, the cutoff is
		// now minus 2,592,000,000 ms. The long literal keeps the product from overflowing int for
		// large intervals.
		long milliseconds = 86400000L
				* wikiPluginProperties.getPageAccessLogCleanupIntervalInDays();
		pageViewPersistence.deleteViewsOlderThan(new Date(System
				.currentTimeMillis() - milliseconds));
	}
	
	public Collection<Integer> getRecentPageIdsForUser(String username, String projectKey, Integer recentPagesCount) throws WikiOperationException {
	    // Both services are fetched from the container on each call, not passed to the
	    // constructor.
	    WikiService wikiService = ComponentAccessor.getOSGiComponentInstanceOfType(WikiService.class);
	    WikiPermissionManager wikiPermissionManager = ComponentAccessor.getOSGiComponentInstanceOfType(WikiPermissionManager.class);
	    
	    // The set keeps each page once even when it was viewed many times. Which pages get counted
	    // before the limit depends on the order of the views from persistence, and the returned
	    // set itself has no order.
	    Set<Integer> result = new HashSet<Integer>();
	    PageView[] views = pageViewPersistence.getViewsForUserAndProject(username, projectKey); 
	    for (PageView pageView : views) {
	        String pageName = pageView.getPageName();
	        
	        // Views of pages that no longer exist, or that the current user may not access, are
	        // skipped and do not count toward the limit.
	        if (wikiService.exists(projectKey, pageName) && wikiPermissionManager.hasAccessToPage(projectKey, pageName)) {
    	        PageBean page = wikiService.getPageBean(projectKey, pageName);
    	        
    	        result.add(page.getPageId());
    	        // Stops once the limit is reached. For example, with a count of 5, the fifth
    	        // distinct accessible page ends the scan. A count of zero or less returns right
    	        // after the first accessible page.
    	        if (result.size() >= recentPagesCount) {
    	            return result;
    	        }
	        }
	        
	    }
	    
	    return result;
	}

	@Override
	public void decorate(PageBean pageBean, Page page, BeanTransformationManager manager) {
		// SimpleDateFormat holds mutable state while formatting, so each call creates its own
		// instance instead of sharing one.
		DateFormat formatter = new SimpleDateFormat(BeanTransformationManager.DATE_FORMAT);
		
		// Pages with no name or project key get no date. Otherwise the field is set only when the
		// current user has viewed the page before.
		if (page.getName() != null && page.getProjectKey() != null) {
		    Date lastViewDate = getLastViewedDateForPage(page.getName(), page.getProjectKey());
		    if (lastViewDate != null) {
		        pageBean.setLastViewedDate(formatter.format(lastViewDate));
		    }
		}
		
	}
	
}
