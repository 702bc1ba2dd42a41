/* Stand-in for the host's Plugin (the host is not served by any registry): the plug-in only receives it from PluginAccessor. */
package com.atlassian.plugin;

public interface Plugin {
}
