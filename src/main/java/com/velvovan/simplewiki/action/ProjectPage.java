/*
 * Web action behind a project wiki page that works out, before rendering, whether the visitor is
 * logged in, may view the page anonymously or must log in, and whether the plugin is licensed.
 * doDefault sends a visitor with no logged-in user straight to the login URL. execute fills the
 * loggedIn, anonymous, loginUrl, hasLicense and licenseError fields, which are exposed through
 * getters. Anonymous access depends on isPagePublic, which looks up the page named by request
 * attributes through WikiService. getJiraVersion turns the Jira build numbers into one comparable
 * number.
 */
package com.velvovan.simplewiki.action;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.util.BuildUtilsInfo;
import com.atlassian.jira.web.ExecutingHttpRequest;
import com.atlassian.jira.web.action.JiraWebActionSupport;
import com.atlassian.seraph.util.RedirectUtils;
import com.velvovan.jira.licensing.LicensingUtils;
import com.velvovan.simplewiki.WikiOperationException;
import com.velvovan.simplewiki.WikiPermissionException;
import com.velvovan.simplewiki.model.Page;
import com.velvovan.simplewiki.service.WikiService;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

public class ProjectPage extends JiraWebActionSupport {

	private final BuildUtilsInfo buildUtilsInfo;
	private final LicensingUtils licensingUtils;
	private final JiraAuthenticationContext authenticationContext;
    private final WikiService wikiService;
	
	/**
	 * Boxed, so it stays null until execute has run.
	 */
	private Boolean hasLicense;
	private boolean anonymous;
	private String licenseError;
	private String loginUrl;
	private Boolean loggedIn;

	public ProjectPage(BuildUtilsInfo buildUtilsInfo, 
					   LicensingUtils licensingUtils,
					   JiraAuthenticationContext authenticationContext,
                       WikiService wikiService) {
		this.buildUtilsInfo = buildUtilsInfo;
		this.licensingUtils = licensingUtils;
		this.authenticationContext = authenticationContext;
		this.wikiService = wikiService;
	}
	
	/**
	 * Builds the login URL from the request being served, for a redirect or for display.
	 */
	private String getLoginRedirect() {
		HttpServletRequest request = ExecutingHttpRequest.get();
		return RedirectUtils.getLoginUrl(request);
	}

	@Override
	public String doDefault() throws Exception {
		// Unlike execute, this entry point never lets an anonymous visitor through, even to a
		// public page.
		if (getLoggedInUser() == null) {
			return forceRedirect(getLoginRedirect());
		}
		return super.doDefault();
	}
	
	@Override
	public String execute() throws Exception {

		if (authenticationContext.isLoggedInUser()) {
			setLoggedIn(true);
		} else {
		    // An anonymous visitor is let in only if the page itself is public; otherwise the
		    // login URL is stored on the action instead of redirecting.
		    if (isPagePublic()) {
                anonymous = true;
		    } else {
                setLoginUrl(getLoginRedirect());
		    }
            setLoggedIn(false);
		}

		// Checked for every visitor. When unlicensed, only the first error is kept, so
		// getLicenseErrors must return at least one entry in that case or next() throws.
		final boolean isLicensed = licensingUtils.isLicensed();
		hasLicense = isLicensed;
		if (!isLicensed) {
		  setLicenseError(licensingUtils.getLicenseErrors().iterator().next());
		}
		return super.execute();
	}
	public Boolean getHasLicense() {
		return hasLicense;
	}
	public void setHasLicense(Boolean license) {
		this.hasLicense = license;
	}
	/**
	 * Converts a version number array to a Double, each part after the first in three digits, so
	 * 7.13.0 gives 7.013000 and orders after 7.2.0.
	 */
	public Double getJiraVersion() {
		int[] numbers = buildUtilsInfo.getVersionNumbers();
		StringBuilder versionBuilder = new StringBuilder(Integer.toString(numbers[0]));
		// A single-part version such as {8} skips the separator and parses as 8.0.
		if (numbers.length > 1) {
			versionBuilder.append(".");
			for (int i = 1; i < numbers.length; i++) {
				versionBuilder.append(String.format("%03d", numbers[i]));
			}
		}
		return Double.parseDouble(versionBuilder.toString());
	}
	public String getLicenseError() {
		return licenseError;
	}
	public void setLicenseError(String licenseError) {
		this.licenseError = licenseError;
	}
	public String getLoginUrl() {
		return loginUrl;
	}
	public void setLoginUrl(String loginUrl) {
		this.loginUrl = loginUrl;
	}
	public Boolean getLoggedIn() {
		return loggedIn;
	}
	public void setLoggedIn(Boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

    /**
     * Checks if page associated with current project page is accessible for anonymous access.
     * @return true if the page exists and allows anonymous access
     * @throws WikiOperationException
     */
    private boolean isPagePublic() throws WikiOperationException {
        HttpServletRequest httpRequest = getHttpRequest();
        // The project key and page name come from request attributes, not request parameters; if
        // either is null or empty, the page counts as not public.
        String projectKey = (String) httpRequest.getAttribute("com.velvovan.simplewiki.ProjectKey");
        String page = (String) httpRequest.getAttribute("com.velvovan.simplewiki.Page");
        if (StringUtils.isNotEmpty(page) && StringUtils.isNotEmpty(projectKey)) {
            try {
                Page model = wikiService.getPage(projectKey, page);
                return model != null && model.isAnonymousAllowed();
            } catch (WikiPermissionException pe) {
                return false;
            }
        }
        return false;
    }

    public boolean getAnonymous() {
        return anonymous;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }
}
