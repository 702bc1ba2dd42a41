/* Stand-in for the host's CrowdService (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.crowd.embedded.api;

public interface CrowdService {

    User getUser(String name);
}
