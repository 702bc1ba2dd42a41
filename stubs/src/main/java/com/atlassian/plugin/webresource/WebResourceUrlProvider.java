/* Stand-in for the host's WebResourceUrlProvider (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.plugin.webresource;

public interface WebResourceUrlProvider {

    String getBaseUrl();
}
