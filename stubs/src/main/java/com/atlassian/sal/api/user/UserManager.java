/* Stand-in for the host's SAL UserManager (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.sal.api.user;

public interface UserManager {

    boolean isSystemAdmin(String username);
}
