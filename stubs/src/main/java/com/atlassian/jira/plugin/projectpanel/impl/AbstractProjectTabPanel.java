/* Stand-in for the host's AbstractProjectTabPanel (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.plugin.projectpanel.impl;

import com.atlassian.jira.plugin.projectpanel.ProjectTabPanel;

public abstract class AbstractProjectTabPanel implements ProjectTabPanel {
}
