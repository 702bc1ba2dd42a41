/* Stand-in for the host's RemoteIssueLink (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.issue.link;

public class RemoteIssueLink {
    private final String title;
    private final String url;

    public RemoteIssueLink(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
