/* Stand-in for the host's SharedEntitySearchResult (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.sharing.search;

import java.util.List;

public class SharedEntitySearchResult<E> {
    private final List<E> results;

    public SharedEntitySearchResult(List<E> results) {
        this.results = results;
    }

    public List<E> getResults() {
        return results;
    }
}
