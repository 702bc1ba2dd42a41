/* Stand-in for the host's SearchRequestService (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.bc.filter;

import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.sharing.search.SharedEntitySearchParameters;
import com.atlassian.jira.sharing.search.SharedEntitySearchResult;

public interface SearchRequestService {
    SearchRequest getFilter(JiraServiceContext context, Long filterId);

    SharedEntitySearchResult<SearchRequest> search(JiraServiceContext context, SharedEntitySearchParameters parameters,
            int pagePosition, int pageWidth);
}
