/* Stand-in for the host's JiraAuthenticationContext (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.security;

import com.atlassian.jira.user.ApplicationUser;

public interface JiraAuthenticationContext {
    ApplicationUser getUser();

    boolean isLoggedInUser();
}
