/* Stand-in for the host's Avatar (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.avatar;

public interface Avatar {
    Long getId();

    enum Size {
        SMALL,
        NORMAL,
        LARGE
    }
}
