/* Stand-in for the host's ProjectPermissionKey (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.permission;

public final class ProjectPermissionKey {
    private final String key;

    public ProjectPermissionKey(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return key;
    }
}
