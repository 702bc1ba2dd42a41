/* Stand-in for the host's web fragment ContextProvider (the host is not served by any registry): the member the host calls to fill a web panel's template. */
package com.atlassian.plugin.web;

import java.util.Map;

public interface ContextProvider {
    Map<String, Object> getContextMap(Map<String, Object> context);
}
