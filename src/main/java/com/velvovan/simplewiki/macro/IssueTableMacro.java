/*
 * Renders a list of issues as a table. Each issue becomes a row through IssueRenderer with the row
 * template. The header is then rendered with no issue, and both rows and header go into the params
 * for the outer table template. Every call shares one params map, so the header, rendered last,
 * sees whatever flags and summary the rows left there.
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

public class IssueTableMacro extends AbstractIssueListMacro {

    public IssueTableMacro(IssueRenderer issueRenderer, SearchServiceBridge searchServiceBridge, TemplateRenderer templateRenderer, SearchRequestService searchRequestService, LicensingUtils licenseChecker) {
        super(issueRenderer, searchServiceBridge, templateRenderer, searchRequestService, licenseChecker);
    }

    @Override
    protected String renderIssues(Map<String, Object> params, List<Issue> issues, String[] fields) throws Exception {
        params.put("rows", buildRows(params, issues, fields));
        params.put("headerHtml", issueRenderer.renderIssue(null, fields, "qs/macro/issuetableheader.vm", params));
        // A random whole number from 0 to 999999 gives this table an id for the template.
        params.put("id", (int) (Math.random() * 1000000));

        Writer w = new StringWriter();
        templateRenderer.render("qs/macro/issuetable.vm", params, w);
        return w.toString();
    }

    private List<String> buildRows(Map<String, Object> params, List<Issue> issues, String[] fields) throws Exception {
        List<String> rows = new ArrayList<String>();
        for (Issue issue : issues) {
            rows.add(issueRenderer.renderIssue(issue, fields, "qs/macro/issuetablerow.vm", params));
        }

        return rows;

    }
}
