/* Stand-in for the host's DatabaseConfigurationManager (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.config.database;

public interface DatabaseConfigurationManager {
    DatabaseConfig getDatabaseConfiguration();
}
