/*
 * Turns a wiki URL into a forward to the wiki action. The URL manager splits the request URI into
 * a project key and a page, and both are stored as request attributes under the public names
 * below. The request is then forwarded, and the rest of the filter chain is never called, so the
 * forward produces the whole response. init and destroy keep no state.
 */
package com.velvovan.simplewiki.servlet;

import com.atlassian.plugin.webresource.WebResourceUrlProvider;
import com.velvovan.simplewiki.SimpleWikiUrlManager;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.log4j.Logger;

public class PrettyUrlFilter implements Filter {

	/**
	 * Attribute key for the page, which is the right element of the parsed pair; the value may be
	 * whatever parseUrl put there.
	 */
	public static final String PAGE_REQUEST_ATTRIBUTE = "com.velvovan.simplewiki.Page";
	/**
	 * Attribute key for the project key, which is the left element of the parsed pair.
	 */
	public static final String PROJECT_REQUEST_ATTRIBUTE = "com.velvovan.simplewiki.ProjectKey";
	private static Logger log = Logger.getLogger(SimpleWikiSiteMeshFilter.class);
	private final WebResourceUrlProvider webResourceUrlProvider;
	private final SimpleWikiUrlManager simpleWikiUrlManager;

	public PrettyUrlFilter(WebResourceUrlProvider webResourceUrlProvider, SimpleWikiUrlManager simpleWikiUrlManager) {
		this.webResourceUrlProvider = webResourceUrlProvider;
		this.simpleWikiUrlManager = simpleWikiUrlManager;
	}

	@Override
	public void init(FilterConfig fc) throws ServletException {

	}

	@Override
	public void doFilter(ServletRequest servletRequest, ServletResponse response, FilterChain fc) throws IOException, ServletException {
		// The cast requires an HTTP request; any other request type fails here with
		// ClassCastException.
		HttpServletRequest request = (HttpServletRequest) servletRequest;
		String requestURI = request.getRequestURI();

		if (log.isDebugEnabled()) {
			log.debug("filtering: " + requestURI);
		}

		// The pair is used without a null check, so parseUrl must return a pair for every URI that
		// reaches this filter.
		Pair<String, String> projectAndPage = simpleWikiUrlManager.parseUrl(requestURI);

		// Request attributes last only for this request and its forward.
		request.setAttribute(PROJECT_REQUEST_ATTRIBUTE, projectAndPage.getLeft());
		request.setAttribute(PAGE_REQUEST_ATTRIBUTE, projectAndPage.getRight());

		// The target is the wiki action path, which the dispatcher takes relative to the context path.
		servletRequest
				.getRequestDispatcher("/secure/wiki.jspa")
				.forward(servletRequest, response);
	}

	@Override
	public void destroy() {

	}
}
