/* Stand-in for the host's RedirectUtils (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.seraph.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;

public final class RedirectUtils {

    private RedirectUtils() {
    }

    public static String getLoginUrl(HttpServletRequest request) {
        StringBuilder destination = new StringBuilder(request.getServletPath());
        if (request.getPathInfo() != null) {
            destination.append(request.getPathInfo());
        }
        if (request.getQueryString() != null) {
            destination.append('?').append(request.getQueryString());
        }
        try {
            return request.getContextPath() + "/login.jsp?os_destination="
                    + URLEncoder.encode(destination.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
