/* Stand-in for the host's SharedEntitySearchParametersBuilder (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.sharing.search;

public class SharedEntitySearchParametersBuilder {
    private String name;

    public SharedEntitySearchParametersBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public SharedEntitySearchParameters toSearchParameters() {
        final String searchName = name;
        return new SharedEntitySearchParameters() {
            @Override
            public String getName() {
                return searchName;
            }
        };
    }
}
