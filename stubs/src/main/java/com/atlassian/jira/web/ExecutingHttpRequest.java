/* Stand-in for the host's ExecutingHttpRequest (the host is not served by any registry): the request of the current thread, which the stand-in host sets and clears. */
package com.atlassian.jira.web;

import javax.servlet.http.HttpServletRequest;

public final class ExecutingHttpRequest {
    private static final ThreadLocal<HttpServletRequest> CURRENT = new ThreadLocal<HttpServletRequest>();

    private ExecutingHttpRequest() {
    }

    public static void set(HttpServletRequest request) {
        CURRENT.set(request);
    }

    public static void clear() {
        CURRENT.remove();
    }

    public static HttpServletRequest get() {
        return CURRENT.get();
    }
}
