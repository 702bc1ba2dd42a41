/* Stand-in for the host's ApplicationUser (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.user;

import com.atlassian.crowd.embedded.api.User;

public interface ApplicationUser {
    String getKey();

    String getName();

    String getDisplayName();

    String getEmailAddress();

    User getDirectoryUser();
}
