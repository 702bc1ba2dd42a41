/* Stand-in for the host's SearchService (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.bc.issue.search;

import com.atlassian.jira.issue.search.SearchResults;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.query.Query;

public interface SearchService {
    SearchResults search(ApplicationUser searcher, Query query, PagerFilter pager);

    class ParseResult {
        private final Query query;

        public ParseResult(Query query) {
            this.query = query;
        }

        public Query getQuery() {
            return query;
        }

        /** Valid when the query parsed; the stand-in keeps no parse errors, and a query that did not parse is null. */
        public boolean isValid() {
            return query != null;
        }
    }
}
