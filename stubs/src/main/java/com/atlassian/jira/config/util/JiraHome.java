/* Stand-in for the host's JiraHome (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.config.util;

import java.io.File;

public interface JiraHome {
    File getDataDirectory();

    File getLogDirectory();
}
