/* Stand-in for the host's Permissions (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.security;

public final class Permissions {
    public static final int ADMINISTER = 0;
    public static final int BROWSE = 10;

    private Permissions() {
    }
}
