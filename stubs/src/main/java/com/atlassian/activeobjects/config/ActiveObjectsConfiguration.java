/* Stand-in for the host's ActiveObjectsConfiguration (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.activeobjects.config;

import net.java.ao.schema.NameConverters;

public interface ActiveObjectsConfiguration {

    NameConverters getNameConverters();
}
