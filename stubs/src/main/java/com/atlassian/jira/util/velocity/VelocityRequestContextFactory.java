/* Stand-in for the host's VelocityRequestContextFactory (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.util.velocity;

public interface VelocityRequestContextFactory {
    VelocityRequestContext getJiraVelocityRequestContext();
}
