/*
 * Manages tags on wiki pages: it reads a page's tags, adds and removes them, merges stored tags
 * with Jira label suggestions, and counts how many pages of a project carry each tag. Every page
 * operation first resolves the page through WikiService, and tag changes then go to TagPersistence
 * by page id. Writes need write access to the page, record each effective change in history, and
 * finally touch the page's modification details. The constructor links this service to WikiService
 * and registers a before-delete callback, so a page's tags are removed before the page itself is
 * deleted.
 */
package com.velvovan.simplewiki.service;

import org.apache.commons.lang.StringUtils;
import com.atlassian.jira.bc.issue.label.LabelService;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.velvovan.jira.CompatibilityHelper;
import com.velvovan.simplewiki.WikiOperationException;
import com.velvovan.simplewiki.dto.PageBean;
import com.velvovan.simplewiki.dto.PageBeanList;
import com.velvovan.simplewiki.dto.ProjectBean;
import com.velvovan.simplewiki.dto.TagBean;
import com.velvovan.simplewiki.dto.TagStats;
import com.velvovan.simplewiki.history.HistoryRegistrationService;
import com.velvovan.simplewiki.model.Page;
import com.velvovan.simplewiki.permission.WikiPermissionManager;
import com.velvovan.simplewiki.persistence.TagPersistence;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

public class TagServiceImpl implements TagService {
	private final TagPersistence tagPersistence;
	private final WikiPermissionManager wikiPermissionManager;
	private final JiraAuthenticationContext authenticationContext;
	private final WikiService wikiService;
	private final LabelService labelService;
	private final CompatibilityHelper compatibilityHelper;
	private final HistoryRegistrationService historyRegistrationService;
	
	public TagServiceImpl(TagPersistence tagPersistence,
			WikiPermissionManager wikiPermissionManager,
			JiraAuthenticationContext authenticationContext,
			WikiService wikiService,
			LabelService labelService,
			HistoryRegistrationService historyRegistrationService,
			CompatibilityHelper compatibilityHelper){						

		this.wikiService = wikiService;		
		this.wikiPermissionManager = wikiPermissionManager;
		this.authenticationContext = authenticationContext;
		this.tagPersistence = tagPersistence;
		this.labelService = labelService;
		this.historyRegistrationService = historyRegistrationService;
		this.compatibilityHelper = compatibilityHelper;
		
		// Hands this instance back to the WikiService it was given, so the two services refer to
		// each other from construction on.
		wikiService.setTagService(this);
		
		// Runs after every field is assigned, because the registered callback uses tagPersistence
		// through removePageTags.
		configureListeners();
	}

	@Override
	public Set<String> getSuggestions(String projectKey, String page, String token)
			throws WikiOperationException {
		// A HashSet, so a tag that is both stored and suggested as a Jira label appears once.
		Set<String> result = new HashSet<String>();
		// Stored tags are looked up for a specific page id only when both the project key and the
		// page name are non-empty; otherwise Integer.MIN_VALUE goes to getTags in place of a page
		// id.
		if (StringUtils.isNotEmpty(page) && StringUtils.isNotEmpty(projectKey)) {
			Page model = wikiService.getPage(projectKey, page);
			result.addAll(tagPersistence.getTags(model.getID(), token));
		} else {
			result.addAll(tagPersistence.getTags(Integer.MIN_VALUE, token));
		}

		ApplicationUser user = authenticationContext.getUser();
		// getSuggestedLabels is found and invoked through CompatibilityHelper with the signature
		// (ApplicationUser, Long, String), and Long.MIN_VALUE is passed as the Long argument.
		Method method = compatibilityHelper.getMethod(LabelService.class, "getSuggestedLabels", ApplicationUser.class, Long.class, String.class);
		LabelService.LabelSuggestionResult suggestion = (LabelService.LabelSuggestionResult)compatibilityHelper.invokeMethod(labelService, method, user, Long.MIN_VALUE, token);
		result.addAll(suggestion.getSuggestions());
		
		return result;
	}

	@Override
	public Set<String> getPageTags(String projectKey, String page)
			throws WikiOperationException {
		Page model = wikiService.getPage(projectKey, page);
		return tagPersistence.getTagsByPage(model.getID());
	}

	@Override
	public void addPageTag(String projectKey, String page, Set<String> tags)
			throws WikiOperationException {
		// The page is resolved before the permission check, so a lookup failure is thrown before
		// write access is examined.
		Page model = wikiService.getPage(projectKey, page);
		
		if(!wikiPermissionManager.hasWriteAccessToPage(projectKey, page)) {
			throw new WikiOperationException("Invalid page permission");
		}

		Set<String> existingTags = tagPersistence.getTagsByPage(model.getID());
		// Keeps only tags the page lacks, for example requested {a, b} against existing {b, c}
		// gives {a}, so history records only real additions.
		Set<String> tagsToAdd = new HashSet<String>(CollectionUtils.subtract(tags, existingTags));
		for(String tag : tagsToAdd) {
			historyRegistrationService.registerTagAdd(page, projectKey, tag);
		}
		// Called even when tagsToAdd is empty, and the modification details are touched in that
		// case too.
		tagPersistence.addPageTag(model.getID(), tagsToAdd);
		
		wikiService.touchModificationParams(projectKey, page);
	}

	@Override
	public void removePageTag(String projectKey, String page, Set<String> tags)
			throws WikiOperationException {
		Page model = wikiService.getPage(projectKey, page);
		
		if(!wikiPermissionManager.hasWriteAccessToPage(projectKey, page)) {
			throw new WikiOperationException("Invalid page permission");
		}

		// Only tags the page carries are recorded as deleted.
		Set<String> tagsToRemove = new HashSet<String>(CollectionUtils.intersection(tags, tagPersistence.getTagsByPage(model.getID())));
		for(String tag : tagsToRemove) {
			historyRegistrationService.registerTagDelete(page, projectKey, tag);			
		}
		// Persistence receives the whole requested set, while history above covers only the
		// intersection.
		tagPersistence.removePageTag(model.getID(), tags);
		
		wikiService.touchModificationParams(projectKey, page);
	}
	

	/**
	 * Drops every tag of the page with no permission check or history entry; it is reached only
	 * through the before-delete callback.
	 */
	private void removePageTags(Page model) throws WikiOperationException {
		tagPersistence.removePageTags(model.getID());
	}
	

	@Override
	public TagStats getTagStats(String projectKey) throws WikiOperationException {
		Map<String, TagBean> tags = new HashMap<String, TagBean>();
		
		// Passes a null PageQuery and counts from the page beans returned; addPageCount runs once
		// per page carrying the tag, so pages P1 {a, b} and P2 {a} give a twice and b once.
		PageBeanList pageList = wikiService.getPagesList(projectKey, null);
		for(PageBean pageBean : pageList.getPages()) {
			for(String tag : pageBean.getTags()) {
				TagBean tagBean;
				if(tags.containsKey(tag)) {
					tagBean = tags.get(tag);
				} else {
					tagBean = new TagBean();
					tagBean.setTagName(tag);
					tags.put(tag, tagBean);
				}
				tagBean.addPageCount();
			}
		}
		ProjectBean projectBean = wikiService.getProject(projectKey);
		 
		TagStats tagStats = new TagStats();
		// Copies the accumulated beans into a new set, so TagStats does not share the map's values
		// view.
		tagStats.setTags(new HashSet<TagBean>(tags.values()));
		tagStats.setProjectBean(projectBean);
		return tagStats;
	}

	
	private void configureListeners() {
		wikiService.addBeforePageDeleteCallback(new WikiService.BeforePageDeleteCallback() {			
			@Override
			public void beforePageDelete(Page model) throws WikiOperationException {
				removePageTags(model);
			}
		});
	}
}
