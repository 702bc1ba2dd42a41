/* Stand-in for the host's crowd Group (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.crowd.embedded.api;

public interface Group {

    String getName();
}
