/*
 * Renders one issue given by the "key" parameter through IssueRenderer and single-issue-wrap.vm,
 * limited to the "fields" parameter. The issue is shown only if it exists and the logged-in user
 * has BROWSE_PROJECTS permission on it. An empty key, an unknown issue and a missing permission
 * all raise IncorrectParamException, which AbstractMacro renders as the error template.
 */
package com.velvovan.simplewiki.macro;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.v2.RenderMode;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.velvovan.jira.licensing.LicensingUtils;
import com.velvovan.simplewiki.IncorrectParamException;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Renders a single issue given by its key
 */
public class IssueMacro extends AbstractMacro {

    private static Logger log = Logger.getLogger(IssueMacro.class);

    private final IssueRenderer issueRenderer;
    private final IssueManager issueManager;

    public IssueMacro(IssueRenderer issueRenderer, TemplateRenderer templateRenderer, IssueManager issueManager, LicensingUtils licensingUtils) {
        super(licensingUtils, templateRenderer);
        this.issueRenderer = issueRenderer;
        this.issueManager = issueManager;
    }

    @Override
    public boolean hasBody() {
        return false;
    }

    @Override
    public RenderMode getBodyRenderMode() {
        return RenderMode.NO_RENDER;
    }
    
    @Override
    public String doExecute(Map<String, Object> params, String body, RenderContext rc) throws Exception {
        
        String key = (String) params.get("key");
        if (StringUtils.isEmpty(key)) {
            throw new IncorrectParamException("Invalid issue key");
        }

        // The key is upper-cased before lookup, so "proj-12" finds PROJ-12.
        MutableIssue issueObject = issueManager.getIssueObject(key.toUpperCase());

        // Same field parsing as the issue list: whitespace is removed and the value is split on
        // commas, and fields is null if the parameter is absent.
        String fieldString = (String) params.get("fields");
        fieldString = StringUtils.deleteWhitespace(fieldString);
        String[] fields = StringUtils.split(fieldString, ",");

        final ApplicationUser applicationUser = ComponentAccessor.getJiraAuthenticationContext().getUser();

        // A missing issue and a forbidden one give the same message, so the output does not tell
        // them apart.
        if (issueObject == null
                || !ComponentAccessor.getPermissionManager().hasPermission(ProjectPermissions.BROWSE_PROJECTS, issueObject, applicationUser)) {
            throw new IncorrectParamException(String.format("Invalid issue key %s", key));
        }

        // The original key text and all macro parameters reach the wrap template through params.
        return issueRenderer.renderIssue(issueObject, fields, "qs/macro/single-issue-wrap.vm", params);
    }
}
