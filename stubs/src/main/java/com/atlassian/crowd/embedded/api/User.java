/* Stand-in for the host's crowd User (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.crowd.embedded.api;

public interface User {

    String getName();

    String getDisplayName();

    String getEmailAddress();

    boolean isActive();
}
