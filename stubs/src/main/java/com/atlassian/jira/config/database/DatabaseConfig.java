/* Stand-in for the host's DatabaseConfig (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.config.database;

public class DatabaseConfig {
    private final String databaseType;

    public DatabaseConfig(String databaseType) {
        this.databaseType = databaseType;
    }

    public boolean isPostgres() {
        return databaseType.startsWith("postgres");
    }

    public boolean isSqlServer() {
        return databaseType.startsWith("mssql");
    }
}
