/* Stand-in for the host's ApplicationProperties (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.config.properties;

public interface ApplicationProperties {
    String getString(String key);
}
