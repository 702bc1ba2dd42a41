/* Stand-in for the host's PluginParseException (the host is not served by any registry): the plug-in only declares it. */
package com.atlassian.plugin;

public class PluginParseException extends RuntimeException {
}
