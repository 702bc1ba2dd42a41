/*
 * Serves topics, which group navigation entries that link a page and optionally its parent page.
 * Reads turn each Topic model into a TopicBean whose navigation entries are first filtered down to
 * pages the current user may access. Create and update store the bean's properties and home page,
 * check every linked page id, replace the topic's navigation, and then reload the topic so the
 * returned bean shows the stored navigation. The constructor registers a before-delete callback
 * that removes a page's references from topic navigation before the page is deleted.
 */
package com.velvovan.simplewiki.service;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.velvovan.simplewiki.BeanTransformationManager;
import com.velvovan.simplewiki.WikiOperationException;
import com.velvovan.simplewiki.WikiPermissionException;
import com.velvovan.simplewiki.dto.PageLink;
import com.velvovan.simplewiki.dto.TopicBean;
import com.velvovan.simplewiki.model.Page;
import com.velvovan.simplewiki.model.Topic;
import com.velvovan.simplewiki.model.TopicNavigation;
import com.velvovan.simplewiki.permission.WikiPermissionManager;
import com.velvovan.simplewiki.persistence.PageNavigationPersistence;
import com.velvovan.simplewiki.persistence.TopicPersistence;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.log4j.Logger;

public class TopicService { 
	/**
	 * Logs permission-check failures inside the applyPermissions filter.
	 */
	private static Logger log = Logger.getLogger(TopicService.class);
	
	private final BeanTransformationManager beanTransformationManager;
	private final TopicPersistence topicPersistence;
	private final PageNavigationPersistence pageNavigationPersistence;
	private final WikiService wikiService;
	private final WikiPermissionManager wikiPermissionManager;

	public TopicService(BeanTransformationManager beanTransformationManager, TopicPersistence topicPersistence,
			PageNavigationPersistence pageNavigationPersistence, WikiService wikiService, WikiPermissionManager wikiPermissionManager) {
		this.beanTransformationManager = beanTransformationManager;
		this.topicPersistence = topicPersistence;
		this.pageNavigationPersistence = pageNavigationPersistence;		
		this.wikiService = wikiService;
		this.wikiPermissionManager = wikiPermissionManager;
		
		configureListeners();
	}

	public TopicBean getTopicBean(Integer topicId) {
		Topic model = topicPersistence.getById(topicId);
		// Navigation passes through applyPermissions before transformation, so entries whose page
		// or parent page is inaccessible are left out of the bean.
		return beanTransformationManager.transformToTopicBean(model, applyPermissions(model.getTopicNavigations()));
	}

	public List<TopicBean> getTopics() {
		List<TopicBean> result = new ArrayList<TopicBean>();

		for (Topic model : topicPersistence.getAll()) {
			result.add(beanTransformationManager.transformToTopicBean(model, applyPermissions(model.getTopicNavigations())));
		}

		return result;
	}

	public void deleteTopic(Integer topicId) {
		// Navigation rows for the topic are deleted before the topic itself.
		pageNavigationPersistence.deleteNavigationByTopic(topicId);
		topicPersistence.deleteById(topicId);
	}

	public TopicBean createTopic(TopicBean topicBean) throws Exception {
		// PropertyUtils.describe reads every readable bean property into a map that the
		// persistence layer receives; the home page stays null unless the bean names one.
		Map<String, Object> properties = PropertyUtils.describe(topicBean);
		Page homePage = null;
		if (topicBean.getHomePage() != null) {
			Pair<String, String> projectAndPage = beanTransformationManager.parsePageBean(topicBean.getHomePage());
			homePage = wikiService.getPage(projectAndPage.getLeft(), projectAndPage.getRight());
		}
		Topic model = topicPersistence.create(properties, homePage);
		Collection<PageLink> links = beanTransformationManager.getLinksFromTopicBean(topicBean);
		// Runs after create has stored the topic, so an inaccessible page id throws
		// WikiPermissionException with the topic row already present.
		validatePageLinks(links);
		Integer topicId = model.getID();
		pageNavigationPersistence.updateTopicNavigation(topicId, links);
		// Reloads by id so the returned bean includes the navigation written just above.
		model = topicPersistence.getById(topicId);
		return beanTransformationManager.transformToTopicBean(model, applyPermissions(model.getTopicNavigations()));
	}

	public TopicBean updateTopic(TopicBean topicBean) throws Exception {
		int id = topicBean.getId();
		Page homePage = null;
		if (topicBean.getHomePage() != null) {
			Pair<String, String> projectAndPage = beanTransformationManager.parsePageBean(topicBean.getHomePage());
			homePage = wikiService.getPage(projectAndPage.getLeft(), projectAndPage.getRight());
		}
		Map<String, Object> properties = PropertyUtils.describe(topicBean);

		// As in createTopic, properties are stored before the links are checked, so a failed check
		// leaves the update applied.
		topicPersistence.update(id, properties, homePage);
		List<PageLink> links = beanTransformationManager.getLinksFromTopicBean(topicBean);
		validatePageLinks(links);
		pageNavigationPersistence.updateTopicNavigation(id, links);

		Topic model = topicPersistence.getById(id);
		return beanTransformationManager.transformToTopicBean(model, applyPermissions(model.getTopicNavigations()));
	}

	/**
	 * Checks both the page id and the parent page id of every link, skipping null ones; for a link
	 * to page 5 with no parent, only 5 is checked, and the first inaccessible id is named in the
	 * exception message.
	 */
	private void validatePageLinks(Collection<PageLink> links) throws WikiOperationException {
		for (PageLink pageLink : links) {
			Integer[] ids = { pageLink.getPageId(), pageLink.getParentPageId() };
			for (Integer id : ids) {
				if (id != null && !wikiPermissionManager.hasAccessToPage(id)) {
					throw new WikiPermissionException(String.format("Wrong page id: %d", id));
				}
			}
		}
	}

	/**
	 * Guava's Collections2.filter returns a live view, so the permission predicate runs again each
	 * time the result is iterated, not once here.
	 */
	private Collection<TopicNavigation> applyPermissions(TopicNavigation[] navigations) {
		return Collections2.filter(Lists.newArrayList(navigations), new Predicate<TopicNavigation>() {
			public boolean apply(TopicNavigation navigation) {
				try {
					if (!wikiPermissionManager.hasAccessToPage(navigation.getPage().getID())) {
						return false;
					}
					// An entry without a parent needs only access to its own page.
					if (navigation.getParentPage() == null) {
						return true;
					}

					return wikiPermissionManager.hasAccessToPage(navigation.getParentPage().getID());
				} catch (WikiOperationException ex) {
					log.error("Unable to check permissions", ex);
					return false;
				}
			}
		});
	}
	
	private void configureListeners() {
		wikiService.addBeforePageDeleteCallback(new WikiService.BeforePageDeleteCallback() {
			@Override
			public void beforePageDelete(Page model)
					throws WikiOperationException {
				// Clears navigation that points at the page before it is deleted.
				pageNavigationPersistence.removePageReferences(model);				
			}
		});
	}

}
