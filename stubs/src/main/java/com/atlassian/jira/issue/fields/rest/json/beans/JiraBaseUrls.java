/* Stand-in for the host's JiraBaseUrls (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.issue.fields.rest.json.beans;

public interface JiraBaseUrls {
    String baseUrl();
}
