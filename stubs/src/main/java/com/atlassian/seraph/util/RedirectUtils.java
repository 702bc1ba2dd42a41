/* Stand-in for the host's RedirectUtils (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.seraph.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;

public final class RedirectUtils {

    private RedirectUtils() {
    }

    /** The login page, which returns to the path asked for: for a forwarded request, the one before the forward. */
    public static String getLoginUrl(HttpServletRequest request) {
        String forwardedUri = (String) request.getAttribute(RequestDispatcher.FORWARD_REQUEST_URI);
        String uri = forwardedUri != null ? forwardedUri : request.getRequestURI();
        String query = forwardedUri != null ? (String) request.getAttribute(RequestDispatcher.FORWARD_QUERY_STRING) : request.getQueryString();
        StringBuilder destination = new StringBuilder(uri.substring(request.getContextPath().length()));
        if (query != null) {
            destination.append('?').append(query);
        }
        try {
            return request.getContextPath() + "/login.jsp?os_destination="
                    + URLEncoder.encode(destination.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
