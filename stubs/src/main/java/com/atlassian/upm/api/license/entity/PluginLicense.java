/* Stand-in for the host's plug-in licence (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.upm.api.license.entity;

public interface PluginLicense {

    boolean isValid();

    /** Why the licence is not valid. */
    String getError();
}
