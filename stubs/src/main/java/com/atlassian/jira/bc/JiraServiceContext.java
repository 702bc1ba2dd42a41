/* Stand-in for the host's JiraServiceContext (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.bc;

import com.atlassian.jira.user.ApplicationUser;

public interface JiraServiceContext {
    ApplicationUser getLoggedInUser();
}
