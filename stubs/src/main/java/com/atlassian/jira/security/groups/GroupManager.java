/* Stand-in for the host's GroupManager (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.security.groups;

import com.atlassian.crowd.embedded.api.Group;

import java.util.Collection;

public interface GroupManager {
    Collection<Group> getAllGroups();

    boolean groupExists(String groupName);

    boolean isUserInGroup(String userName, String groupName);
}
