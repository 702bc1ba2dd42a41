/* Stand-in for the host's VelocityRequestContext (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.util.velocity;

public interface VelocityRequestContext {
    String getBaseUrl();
}
