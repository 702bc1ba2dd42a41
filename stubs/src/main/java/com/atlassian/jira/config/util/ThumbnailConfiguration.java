/* Stand-in for the host's ThumbnailConfiguration (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.config.util;

public interface ThumbnailConfiguration {
    int getMaxWidth();

    int getMaxHeight();
}
