/*
 * Lists issues by rendering each search result through issue.vm with IssueRenderer. The strings
 * are collected in search order and passed as "renderedIssues" to issuelist.vm. Searching and
 * parameter checks happen in AbstractIssueListMacro before renderIssues is called.
 */
package com.velvovan.simplewiki.macro;

import com.atlassian.jira.bc.filter.SearchRequestService;
import com.atlassian.jira.compatibility.bridge.search.SearchServiceBridge;
import com.atlassian.jira.issue.Issue;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.velvovan.jira.licensing.LicensingUtils;

import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Renders a table containing list of tasks
 */
public class IssueListMacro extends AbstractIssueListMacro {

    public IssueListMacro(IssueRenderer issueRenderer, SearchServiceBridge searchServiceBridge, TemplateRenderer templateRenderer, SearchRequestService searchRequestService, LicensingUtils licensingUtils) {
        super(issueRenderer, searchServiceBridge, templateRenderer, searchRequestService, licensingUtils);
    }

    @Override
    protected String renderIssues(Map<String, Object> params, List<Issue> issues, String[] fields) throws Exception {

        List<String> renderedIssues = new ArrayList<String>();

        for (Issue issue : issues) {
            // The same params map is passed for every issue, so each per-issue render sees all the
            // macro parameters.
            renderedIssues.add(issueRenderer.renderIssue(issue, fields, "qs/macro/issue.vm", params));
        }

        // With no matching issues the list is empty and issuelist.vm still renders.
        params.put("renderedIssues", renderedIssues);

        Writer writer = new StringWriter();

        templateRenderer.render("qs/macro/issuelist.vm", params, writer);

        return writer.toString();
    }
}
