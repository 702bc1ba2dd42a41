/* Stand-in for the host's JiraServiceContextImpl (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.bc;

import com.atlassian.jira.user.ApplicationUser;

public class JiraServiceContextImpl implements JiraServiceContext {
    private final ApplicationUser user;

    public JiraServiceContextImpl(ApplicationUser user) {
        this.user = user;
    }

    @Override
    public ApplicationUser getLoggedInUser() {
        return user;
    }
}
