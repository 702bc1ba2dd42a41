/*
 * Wraps SiteMesh's own filter so that it runs at most once per request. The delegate is created
 * with this filter and follows its life cycle through init and destroy. A request is passed to the
 * delegate only on its first pass and only when SiteMesh's own marker is absent. In every other
 * case the request continues down the chain undecorated.
 */
package com.velvovan.simplewiki.servlet;

import com.opensymphony.sitemesh.webapp.SiteMeshFilter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class SimpleWikiSiteMeshFilter implements Filter {

	private static Logger log = Logger.getLogger(SimpleWikiSiteMeshFilter.class);

	/**
	 * Marker attribute name, which is the class's simple name. Only its presence is checked, never
	 * its value.
	 */
	private static String ATTRIBUTE_NAME = SimpleWikiSiteMeshFilter.class.getSimpleName();

	/**
	 * One delegate per filter instance, shared by all requests.
	 */
	private final Filter siteMeshFilterDelegate = new SiteMeshFilter();

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		siteMeshFilterDelegate.init(filterConfig);
	}

	@Override
	public void destroy() {
		siteMeshFilterDelegate.destroy();
	}

	@Override
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
		final HttpServletRequest request = (HttpServletRequest) servletRequest;

		// Only the first pass of a request through this filter decorates. A repeated pass, such as
		// after a forward, just continues the chain.
		if (request.getAttribute(ATTRIBUTE_NAME) == null) {
			if (log.isDebugEnabled()) {
				String requestURI = request.getRequestURI();
				log.debug("site mesh filtering: " + requestURI);
			}
			// The marker is set before delegating, because request attributes survive a forward. A
			// forward made during SiteMesh processing therefore takes the else branch.
			request.setAttribute(ATTRIBUTE_NAME, Boolean.TRUE);
			// SiteMesh marks requests it has already decorated with this attribute
			if (request.getAttribute("com.opensymphony.sitemesh.APPLIED_ONCE") == null) {
				siteMeshFilterDelegate.doFilter(servletRequest, servletResponse, filterChain);
			} else {
				// SiteMesh has already been applied to this request elsewhere, so decoration is
				// skipped but the chain still proceeds.
				filterChain.doFilter(servletRequest, servletResponse);
			}
		} else {
			filterChain.doFilter(servletRequest, servletResponse);
		}
	}
}
