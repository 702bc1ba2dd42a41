/* Stand-in for the host's SearchServiceBridge (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.compatibility.bridge.search;

import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.issue.search.SearchResults;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.query.Query;

public interface SearchServiceBridge {
    SearchService.ParseResult parseQuery(ApplicationUser searcher, String query);

    SearchResults search(ApplicationUser searcher, Query query, PagerFilter pager);
}
