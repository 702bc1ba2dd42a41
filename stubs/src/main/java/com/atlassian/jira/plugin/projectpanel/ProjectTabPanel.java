/* Stand-in for the host's ProjectTabPanel (the host is not served by any registry): the members the plug-in calls and the host drives. */
package com.atlassian.jira.plugin.projectpanel;

import com.atlassian.jira.project.browse.BrowseContext;

public interface ProjectTabPanel {
    void init(ProjectTabPanelModuleDescriptor descriptor);

    String getHtml(BrowseContext context);

    boolean showPanel(BrowseContext context);
}
