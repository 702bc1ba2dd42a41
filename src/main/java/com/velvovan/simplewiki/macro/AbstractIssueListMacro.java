/*
 * Turns a macro's "jql" or "filter" parameter into a Jira query, runs it for the logged-in user
 * with no paging limit, and hands the found issues and the parsed "fields" list to a subclass's
 * renderIssues. AbstractMacro.execute calls doExecute, which calls buildIssueList to do the lookup
 * and search. A filter value is first read as a number: -1 and -2 map to fixed JQL, and other
 * non-negative numbers name a saved filter id. A value that is not a number is looked up as a
 * saved filter name. Subclasses only supply renderIssues and reach the injected services through
 * the protected fields.
 */
package com.velvovan.simplewiki.macro;

import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.bc.JiraServiceContextImpl;
import com.atlassian.jira.bc.filter.SearchRequestService;
import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.compatibility.bridge.search.SearchServiceBridge;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.issue.search.SearchResults;
import com.atlassian.jira.sharing.search.SharedEntitySearchParametersBuilder;
import com.atlassian.jira.sharing.search.SharedEntitySearchResult;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.query.Query;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.TokenType;
import com.atlassian.renderer.v2.RenderMode;
import com.atlassian.renderer.v2.macro.MacroException;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.velvovan.jira.licensing.LicensingUtils;
import com.velvovan.simplewiki.IncorrectParamException;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Abstract class with common functionality to all issue list rendering containers
 */
public abstract class AbstractIssueListMacro extends AbstractMacro {

    /**
     * Protected so that renderIssues in subclasses can use the services; IssueListMacro renders
     * each issue through issueRenderer.
     */
    protected final SearchRequestService searchRequestService;
    protected final IssueRenderer issueRenderer;
    protected final SearchServiceBridge searchServiceBridge;

    public AbstractIssueListMacro(IssueRenderer issueRenderer, SearchServiceBridge searchServiceBridge, TemplateRenderer templateRenderer, SearchRequestService searchRequestService, LicensingUtils licensingUtils) {
        super(licensingUtils, templateRenderer);

        this.searchServiceBridge = searchServiceBridge;
        this.searchRequestService = searchRequestService;
        this.issueRenderer = issueRenderer;
    }

    /**
     * Receives every issue the search matched, in search order. fields is null when the macro has
     * no "fields" parameter, because deleteWhitespace and split both pass null through.
     */
    protected abstract String renderIssues(Map<String, Object> params, List<Issue> issues, String[] fields) throws Exception;

    @Override
    public TokenType getTokenType(Map parameters, String body, RenderContext context) {
        return TokenType.BLOCK;
    }

    @Override
    public boolean hasBody() {
        return false;
    }

    @Override
    public boolean isInline() {
        return false;
    }

    @Override
    public RenderMode getBodyRenderMode() {
        return RenderMode.NO_RENDER;
    }
    
    /**
     * Runs only after AbstractMacro.execute has passed the licence check; exceptions thrown here
     * are mapped to output or MacroException there.
     */
    @Override
    public String doExecute(Map<String, Object> params, String body, RenderContext rc) throws Exception {
        return buildIssueList(params, body);
    }

    @Override
    public boolean suppressSurroundingTagDuringWysiwygRendering()
    {
        return true;
    }

    @Override
    public boolean suppressMacroRenderingDuringWysiwyg()
    {
        return true;
    }
    
    /**
     * Loads the saved filter as the given user. A null result becomes IncorrectParamException,
     * which AbstractMacro renders as the error template rather than failing the page.
     */
    private Query getQueryByFilterId(ApplicationUser user, Long filterId) throws MacroException, IncorrectParamException {

        JiraServiceContext jiraServiceContext = new JiraServiceContextImpl(user);
        SearchRequest searchRequest = searchRequestService.getFilter(jiraServiceContext, filterId);

        if (searchRequest == null) {
            throw new IncorrectParamException("Invalid filter id: " + filterId);
        }

        return searchRequest.getQuery();
    }

    /**
     * Searches shared filters by name with offset 0 and at most 1 result, so when several filters
     * match the name, only the first one returned is used. No match raises
     * IncorrectParamException.
     */
    private Query getQueryByFilterName(ApplicationUser user, String filterName) throws MacroException, IncorrectParamException {

        JiraServiceContext jiraServiceContext = new JiraServiceContextImpl(user);
        final SharedEntitySearchParametersBuilder searchParametersBuilder = new SharedEntitySearchParametersBuilder();
        searchParametersBuilder.setName(filterName);

        final SharedEntitySearchResult<SearchRequest> result = searchRequestService.search(jiraServiceContext, searchParametersBuilder.toSearchParameters(), 0, 1);

        final List<SearchRequest> found = result.getResults();
        if (found.isEmpty()) {
            throw new IncorrectParamException("Invalid filter name: " + filterName);
        }

        return found.get(0).getQuery();
    }

    /**
     * Exactly one of "jql" and "filter" must be non-empty; that value is resolved to a Query,
     * searched, and passed on to renderIssues.
     */
    private String buildIssueList(Map<String, Object> params, String body) throws Exception {
        String jql = (String) params.get("jql");
        String filter = (String) params.get("filter");
        Query issueQuery = null;
        final ApplicationUser applicationUser = ComponentAccessor.getJiraAuthenticationContext().getUser();

        // StringUtils.isEmpty treats null and "" alike, so an empty parameter counts as absent.
        if (StringUtils.isEmpty(jql) && StringUtils.isEmpty(filter)) {
            throw new IncorrectParamException("no jql or filter specified");
        }

        if (StringUtils.isNotEmpty(jql) && StringUtils.isNotEmpty(filter)) {
            throw new IncorrectParamException("can not set filter and jql at the same time");
        }

        if (StringUtils.isNotEmpty(filter)) {
            // Removes double quotes only at the ends, e.g. "\"10200\"" becomes "10200" and "\"My
            // filter\"" becomes "My filter".
            filter = StringUtils.strip(filter, "\"");
            Long filterId = null;

            try {
                // A name such as "My filter" makes parseLong throw NumberFormatException, which
                // the catch below turns into a lookup by name. IncorrectParamException thrown
                // inside this try is not caught there and propagates.
                filterId = Long.parseLong(filter);

                if (filterId < 0) {
                    // this must be a builtin filter, convert to jql

                    String hardcodedJql;

                    // Only -1 (unresolved issues assigned to the current user) and -2 (issues
                    // reported by the current user) are built in; any other negative id, e.g. -3,
                    // is rejected.
                    switch (filterId.intValue()) {

                        case -1:
                            hardcodedJql = "assignee = currentUser() AND resolution = Unresolved order by updated DESC";
                            break;

                        case -2:
                            hardcodedJql = "reporter = currentUser() order by created DESC";
                            break;
                        default:
                            throw new IncorrectParamException("Invalid filter id: " + filterId);
                    }

                    // The result is used without an isValid check because the JQL strings are
                    // fixed above; currentUser() resolves against applicationUser.
                    SearchService.ParseResult parseResult = searchServiceBridge.parseQuery(applicationUser, hardcodedJql);
                    issueQuery = parseResult.getQuery();

                } else {
                    // valid filter id
                    issueQuery = getQueryByFilterId(applicationUser, filterId);
                }

            } catch (NumberFormatException nfe) {
                // must be a filter name

                issueQuery = getQueryByFilterName(applicationUser, filter);
            }

        } else if (StringUtils.isNotEmpty(jql)) {

            // Quotes are stripped from the ends before parsing, as for filter values.
            jql = StringUtils.strip(jql, "\"");
            SearchService.ParseResult parseResult = searchServiceBridge.parseQuery(applicationUser, jql);
            // Unparseable JQL is reported through the error template, quoting the stripped text.
            if (!parseResult.isValid()) {
                throw new IncorrectParamException("Invalid jql: " + jql);
            }
            issueQuery = parseResult.getQuery();
        }

        // The unlimited pager returns all matches in one list, so the whole result set is rendered
        // at once.
        SearchResults searchResults = searchServiceBridge.search(applicationUser, issueQuery, PagerFilter.getUnlimitedFilter());

        // " key, summary " becomes "key,summary" and then ["key","summary"]; StringUtils.split
        // drops empty items, so "a,,b" gives ["a","b"].
        String fieldString = (String) params.get("fields");
        fieldString = StringUtils.deleteWhitespace(fieldString);
        String[] fields = StringUtils.split(fieldString, ",");

        return renderIssues(params, searchResults.getIssues(), fields);
    }
}
