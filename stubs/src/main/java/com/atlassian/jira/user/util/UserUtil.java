/* Stand-in for the host's UserUtil (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.user.util;

public interface UserUtil {
}
