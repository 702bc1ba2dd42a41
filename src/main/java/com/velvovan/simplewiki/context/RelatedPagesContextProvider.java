/*
 * Builds the context for an issue view that lists wiki pages mentioning the issue. It reads the
 * issue from the helper's context params and asks MentionService for the ids of pages that refer
 * to the issue key. Each page is loaded through WikiService and kept only if its project key
 * belongs to a project returned by ProjectManager. The kept pages go under "pages" and the
 * configured base URL under "baseUrl". Both getContextMap overloads delegate to the same private
 * method.
 */
package com.velvovan.simplewiki.context;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.plugin.webfragment.contextproviders.AbstractJiraContextProvider;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.collect.MapBuilder;
import com.velvovan.simplewiki.WikiOperationException;
import com.velvovan.simplewiki.model.Page;
import com.velvovan.simplewiki.service.MentionService;
import com.velvovan.simplewiki.service.WikiService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RelatedPagesContextProvider extends AbstractJiraContextProvider {

	private final MentionService mentionService;
	private final WikiService wikiService;
	private final ProjectManager projectManager;
	private final ApplicationProperties applicationProperties;

	public RelatedPagesContextProvider(MentionService mentionService,
			WikiService wikiService, ProjectManager projectManager,
			ApplicationProperties applicationProperties) {
		this.mentionService = mentionService;
		this.wikiService = wikiService;
		this.projectManager = projectManager;
		this.applicationProperties = applicationProperties;
	}

	private Map getContextMapInternal(User user, JiraHelper jiraHelper) {
		// Expects an Issue under the "issue" context param: the cast needs that type, and the
		// getKey call below needs the entry to be present.
		Issue issue = (Issue) jiraHelper.getContextParams().get("issue");

		List<Integer> pageIds = mentionService.getIssueReferersIds(issue
				.getKey());
		List<Page> pages = new ArrayList<Page>(pageIds.size());
		// Project keys are collected before the page loop so that each loaded page can be tested
		// against them; contains scans the whole list on each test.
		List<Project> projects = projectManager.getProjectObjects();
		List<String> projectKeys = new ArrayList<String>(projects.size());
		for (Project project : projects) {
			projectKeys.add(project.getKey());
		}
		for (int pageId : pageIds) {
			try {
				Page page = wikiService.getPage(pageId);
				// Example: with project keys [A, B] and referring pages in projects A and C, only
				// the page in A is added; the output keeps the order of pageIds.
				if (projectKeys.contains(page.getProjectKey())) {
					pages.add(page);
				}
			} catch (WikiOperationException e) {
				// Pages that cannot be loaded are skipped.
			}
		}
		// MapBuilder.build takes alternating key and value arguments.
		return MapBuilder.build("pages", pages, "baseUrl",
				applicationProperties.getString("jira.baseurl"));
	}

	public Map getContextMap(User user, JiraHelper jiraHelper) {
		return getContextMapInternal(user, jiraHelper);
	}

    public Map getContextMap(ApplicationUser au, JiraHelper jiraHelper) {
    	// Converts the ApplicationUser to its directory User so that both overloads share one
    	// path; a null user stays null.
    	return getContextMapInternal(au == null ? null : au.getDirectoryUser(), jiraHelper);
    }
}
