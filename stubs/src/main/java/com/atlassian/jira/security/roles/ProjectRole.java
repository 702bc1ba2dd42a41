/* Stand-in for the host's ProjectRole (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.security.roles;

public interface ProjectRole {
    Long getId();

    String getName();
}
