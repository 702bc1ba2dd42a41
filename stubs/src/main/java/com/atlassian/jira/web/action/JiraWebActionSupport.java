/* Stand-in for the host's JiraWebActionSupport (the host is not served by any registry): the members the plug-in's actions call, and the redirect target the stand-in host reads. */
package com.atlassian.jira.web.action;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.ExecutingHttpRequest;

import javax.servlet.http.HttpServletRequest;

public class JiraWebActionSupport {
    public static final String SUCCESS = "success";
    private static final String INPUT = "input";
    private static final String NONE = "none";

    private String redirectUrl;

    public String doDefault() throws Exception {
        return INPUT;
    }

    public String execute() throws Exception {
        return SUCCESS;
    }

    public ApplicationUser getLoggedInUser() {
        return ComponentAccessor.getJiraAuthenticationContext().getUser();
    }

    public HttpServletRequest getHttpRequest() {
        return ExecutingHttpRequest.get();
    }

    public String forceRedirect(String url) {
        redirectUrl = url;
        return NONE;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }
}
