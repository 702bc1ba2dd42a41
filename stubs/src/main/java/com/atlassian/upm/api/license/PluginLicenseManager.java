/* Stand-in for the host's plug-in licence manager (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.upm.api.license;

import com.atlassian.upm.api.license.entity.PluginLicense;

public interface PluginLicenseManager {

    /** The plug-in's licence, or null when none is installed. */
    PluginLicense getLicense();
}
