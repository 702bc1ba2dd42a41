/* Stand-in for the host's EventPublisher (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.event.api;

public interface EventPublisher {

    void register(Object listener);

    void unregister(Object listener);
}
