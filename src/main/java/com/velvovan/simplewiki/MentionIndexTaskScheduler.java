/*
 * Catches up on wiki mentions as a lazy upgrade task. execute reads the last indexing time and
 * redoes the mentions for every issue and every wiki page updated after it. It then stores the
 * current time as the new mark. destroy also stores the current time, so the next run starts from
 * the moment of shutdown.
 */
package com.velvovan.simplewiki;

import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.search.SearchResults;
import com.atlassian.jira.jql.builder.JqlQueryBuilder;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserUtil;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.query.Query;
import com.google.common.base.Throwables;
import com.velvovan.jira.CompatibilityHelper;
import com.velvovan.jira.upgrade.LazyUpgradeTask;
import com.velvovan.simplewiki.model.Page;
import com.velvovan.simplewiki.permission.WikiUserManager;
import com.velvovan.simplewiki.service.MentionService;
import com.velvovan.simplewiki.service.WikiService;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.DisposableBean;

/**
 * Re-indexes the wiki mentions for the issues and pages updated since
 * the last mention indexing time
 */
public class MentionIndexTaskScheduler implements LazyUpgradeTask, DisposableBean {
    private final MentionService mentionService;
    private final WikiService wikiService;
    private final WikiUserManager wikiUserManager;
    private final SearchService searchService;
    private final WikiPluginProperties wikiPluginProperties;
    private final CompatibilityHelper compatibilityHelper;

    public MentionIndexTaskScheduler(MentionService mentionService,
                                     WikiService wikiService,
                                     SearchService searchService,
                                     WikiPluginProperties wikiPluginProperties,
                                     UserUtil userUtil,
                                     CompatibilityHelper compatibilityHelper,
                                     WikiUserManager wikiUserManager) {
        this.mentionService = mentionService;
        this.wikiService = wikiService;
        this.searchService = searchService;
        this.wikiPluginProperties = wikiPluginProperties;
        this.compatibilityHelper = compatibilityHelper;
        this.wikiUserManager = wikiUserManager;
    }

    @Override
    public String getInfoMessage() {
        return "Indexing page mentions...";
    }

    @Override
    public String getErrorMessage() {
        return "Error while re-indexing page mentions: ";
    }

    @Override
    public void execute() throws Throwable {
        // The stored time is read once, so issues and pages are both compared against the same
        // mark.
        Date lastMentionIndexTime = wikiPluginProperties.getLastMentionIndexTime();
        List<Issue> issues = getUpdatedIssuesSince(lastMentionIndexTime);
        for (Issue issue : issues) {
            mentionService.updatePageMentions(issue);
        }
        List<Page> pages = wikiService.listPagesUpdatedSince(lastMentionIndexTime);
        for (Page page : pages) {
            mentionService.updatePageAndIssueMentions(page.getID(), page.getBody(), page.getProjectKey());
        }
        // The mark moves only after both loops finish. If anything throws first, the old mark
        // stays and the next run covers the same range again.
        wikiPluginProperties.setLastMentionIndexTime(new Date());
    }

    private List<Issue> getUpdatedIssuesSince(Date date) {
        JqlQueryBuilder builder = JqlQueryBuilder.newBuilder();
        builder.where().updatedAfter(date);
        try {
            // The search method is found by its parameter types through CompatibilityHelper and
            // invoked reflectively as the system admin.
            Method search = compatibilityHelper.getMethod(SearchService.class, "search",
                    ApplicationUser.class, Query.class, PagerFilter.class);
            SearchResults searchResults =
                    (SearchResults) compatibilityHelper.invokeMethod(searchService, search, wikiUserManager.getSystemAdmin(), builder.buildQuery(),
                            PagerFilter.newPageAlignedFilter(0, Integer.MAX_VALUE));
            return searchResults.getIssues();
        } catch (Exception e) {
            // Throwables.propagate rethrows unchecked exceptions as they are and wraps checked
            // ones, such as reflection failures, in a RuntimeException. execute lets that pass on
            // to the scheduler's error log.
            throw Throwables.propagate(e);
        }
    }

    public void destroy() throws Exception {
        wikiPluginProperties.setLastMentionIndexTime(new Date());
    }
}
