/* Stand-in for the host's BrowseContext (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.project.browse;

public interface BrowseContext {
}
