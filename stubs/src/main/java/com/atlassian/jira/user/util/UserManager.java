/* Stand-in for the host's UserManager (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.user.util;

import com.atlassian.jira.user.ApplicationUser;

import java.util.Collection;

public interface UserManager {
    Collection<ApplicationUser> getAllApplicationUsers();

    ApplicationUser getUserByKey(String userKey);

    ApplicationUser getUserByName(String userName);
}
