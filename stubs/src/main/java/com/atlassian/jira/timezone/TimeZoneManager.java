/* Stand-in for the host's TimeZoneManager (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.timezone;

import java.util.TimeZone;

public interface TimeZoneManager {
    TimeZone getLoggedInUserTimeZone();
}
