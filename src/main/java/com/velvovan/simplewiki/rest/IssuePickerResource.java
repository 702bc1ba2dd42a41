/*
 * Backs an issue picker. The typed text is turned into a Lucene query, which is run through the
 * JIRA search provider as the current user. Each matching issue is reduced to its key, summary and
 * priority icon URL. An unlimited pager filter is used, so the results are not paged.
 */
package com.velvovan.simplewiki.rest;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.search.SearchProvider;
import com.atlassian.jira.issue.search.SearchResults;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.query.Query;
import com.atlassian.query.QueryImpl;
import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.velvovan.simplewiki.dto.IssueInfo;
import com.velvovan.simplewiki.dto.PickerResponse;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.WildcardQuery;

@Path("picker")
public class IssuePickerResource {

    private final SearchProvider searchProvider;
    private final JiraAuthenticationContext jiraAuthenticationContext;

    public IssuePickerResource(SearchProvider searchProvider, JiraAuthenticationContext jiraAuthenticationContext) {
        this.searchProvider = searchProvider;
        this.jiraAuthenticationContext = jiraAuthenticationContext;
    }

    @GET
    public PickerResponse getIssues(
            @QueryParam("query") String query) throws Exception {
        // For query "abc" this builds "*abc*" and "abc*"; a missing query parameter is formatted
        // as the text "null".
        String containsPattern = String.format("*%s*", query);
        String prefixPattern = String.format("%s*", query);
        BooleanQuery pickupQuery = new BooleanQuery();
        // All three clauses are SHOULD with at least one required. An issue therefore matches if
        // its key contains ABC, or if its summary contains or starts with abc: keys are matched
        // upper-cased and summaries lower-cased.
        pickupQuery.setMinimumNumberShouldMatch(1);
        pickupQuery.add(new WildcardQuery(new Term("key", containsPattern.toUpperCase())), BooleanClause.Occur.SHOULD);
        pickupQuery.add(new WildcardQuery(new Term("summary", containsPattern.toLowerCase())), BooleanClause.Occur.SHOULD);
        pickupQuery.add(new WildcardQuery(new Term("summary", prefixPattern.toLowerCase())), BooleanClause.Occur.SHOULD);
        // An empty JIRA query; the matching comes from the Lucene query passed as the last
        // argument.
        Query q = new QueryImpl(null, "");
        SearchResults results = searchProvider.search(q, jiraAuthenticationContext.getUser(), PagerFilter.getUnlimitedFilter(), pickupQuery);
        List<IssueInfo> issues = Lists.newArrayList(Iterables.transform(results.getIssues(), new Function<Issue, IssueInfo>() {
            @Override
            public IssueInfo apply(Issue input) {
                IssueInfo issueInfo = new IssueInfo();
                issueInfo.setKey(input.getKey());
                issueInfo.setSummary(input.getSummary());
                // The icon URL is read from the issue's priority object, for the picker to show
                // beside the key.
                issueInfo.setImg(input.getPriorityObject().getIconUrl());
                return issueInfo;
            }
        }));

        return new PickerResponse(issues);
    }
}
