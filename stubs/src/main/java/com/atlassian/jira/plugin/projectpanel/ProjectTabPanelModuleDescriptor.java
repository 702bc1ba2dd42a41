/* Stand-in for the host's ProjectTabPanelModuleDescriptor (the host is not served by any registry): renders one of the module's resources, as the host's project page drives it. */
package com.atlassian.jira.plugin.projectpanel;

import java.util.Map;

public interface ProjectTabPanelModuleDescriptor {
    String getHtml(String resourceName, Map<String, Object> startingParams);
}
