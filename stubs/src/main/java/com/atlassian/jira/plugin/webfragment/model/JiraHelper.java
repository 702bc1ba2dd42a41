/* Stand-in for the host's JiraHelper (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.plugin.webfragment.model;

import java.util.Map;

public class JiraHelper {
    private final Map<String, Object> contextParams;

    public JiraHelper(Map<String, Object> contextParams) {
        this.contextParams = contextParams;
    }

    public Map<String, Object> getContextParams() {
        return contextParams;
    }
}
