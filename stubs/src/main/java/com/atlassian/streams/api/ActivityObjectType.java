/* Stand-in for the host's ActivityObjectType (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.streams.api;

public interface ActivityObjectType {

    String key();
}
