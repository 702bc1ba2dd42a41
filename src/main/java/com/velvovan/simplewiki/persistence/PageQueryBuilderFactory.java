/*
 * Holds the services that a PageQueryBuilder needs and hands out a new builder on each call.
 * Because setPageQuery only ever adds criteria to a builder, using a fresh builder for each query
 * keeps one query's filters out of the next.
 */
package com.velvovan.simplewiki.persistence;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.velvovan.simplewiki.service.PageViewService;

public class PageQueryBuilderFactory {

    private final UserFavouritePersistence userFavouritePersistence;
    private final TagPersistence tagPersistence;
    private final PageViewService pageViewService;
    private final JiraAuthenticationContext authenticationContext;

    public PageQueryBuilderFactory(UserFavouritePersistence userFavouritePersistence,
            TagPersistence tagPersistence, JiraAuthenticationContext authenticationContext,
            PageViewService pageViewService) {
        this.userFavouritePersistence = userFavouritePersistence;
        this.tagPersistence = tagPersistence;
        this.authenticationContext = authenticationContext;
        this.pageViewService = pageViewService;
    }

    /**
     * Each call returns a separate instance that shares the same injected services.
     */
    public PageQueryBuilder getPageQueryBuilder() {
        return new PageQueryBuilder(userFavouritePersistence,
                tagPersistence, authenticationContext, pageViewService);
    }
}
