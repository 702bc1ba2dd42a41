/* Stand-in for the host's ActivityVerb (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.streams.api;

public interface ActivityVerb {

    String key();
}
