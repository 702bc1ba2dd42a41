/* Stand-in for the host's AbstractJiraContextProvider (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.plugin.webfragment.contextproviders;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Map;

public abstract class AbstractJiraContextProvider {
    public abstract Map<String, Object> getContextMap(User user, JiraHelper jiraHelper);

    public abstract Map<String, Object> getContextMap(ApplicationUser user, JiraHelper jiraHelper);
}
