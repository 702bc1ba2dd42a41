/* Stand-in for the host's AbstractJiraContextProvider (the host is not served by any registry): hands the page context's "user" and "helper" to the plug-in's getContextMap. */
package com.atlassian.jira.plugin.webfragment.contextproviders;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.web.ContextProvider;

import java.util.Map;

public abstract class AbstractJiraContextProvider implements ContextProvider {
    public abstract Map<String, Object> getContextMap(User user, JiraHelper jiraHelper);

    public abstract Map<String, Object> getContextMap(ApplicationUser user, JiraHelper jiraHelper);

    @Override
    public Map<String, Object> getContextMap(Map<String, Object> context) {
        return getContextMap((ApplicationUser) context.get("user"), (JiraHelper) context.get("helper"));
    }
}
