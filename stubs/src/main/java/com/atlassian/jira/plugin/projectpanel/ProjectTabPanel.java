/* Stand-in for the host's ProjectTabPanel (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.plugin.projectpanel;

import com.atlassian.jira.project.browse.BrowseContext;

public interface ProjectTabPanel {
    boolean showPanel(BrowseContext context);
}
