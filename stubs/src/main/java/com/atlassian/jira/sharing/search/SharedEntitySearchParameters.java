/* Stand-in for the host's SharedEntitySearchParameters (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.sharing.search;

public interface SharedEntitySearchParameters {
    String getName();
}
