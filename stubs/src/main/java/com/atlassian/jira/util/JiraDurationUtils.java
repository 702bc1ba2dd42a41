/* Stand-in for the host's JiraDurationUtils (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.util;

public interface JiraDurationUtils {
    String getShortFormattedDuration(Long duration);
}
