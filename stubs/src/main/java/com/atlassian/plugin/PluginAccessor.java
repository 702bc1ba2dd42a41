/* Stand-in for the host's PluginAccessor (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.plugin;

public interface PluginAccessor {

    Plugin getPlugin(String key);
}
