/* Stand-in for the host's OsgiContainerManager (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.plugin.osgi.container;

import org.osgi.util.tracker.ServiceTracker;

public interface OsgiContainerManager {

    ServiceTracker<?, ?> getServiceTracker(String interfaceClassName);
}
