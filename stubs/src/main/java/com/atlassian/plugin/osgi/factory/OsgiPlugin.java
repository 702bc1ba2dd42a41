/* Stand-in for the host's OsgiPlugin (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.plugin.osgi.factory;

import com.atlassian.plugin.Plugin;

import org.osgi.framework.Bundle;

public interface OsgiPlugin extends Plugin {

    Bundle getBundle();
}
