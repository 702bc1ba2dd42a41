/* Stand-in for the host's AbstractProjectTabPanel (the host is not served by any registry): keeps the module's descriptor and renders its "view" with the project and the user. */
package com.atlassian.jira.plugin.projectpanel.impl;

import com.atlassian.jira.plugin.projectpanel.ProjectTabPanel;
import com.atlassian.jira.plugin.projectpanel.ProjectTabPanelModuleDescriptor;
import com.atlassian.jira.project.browse.BrowseContext;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractProjectTabPanel implements ProjectTabPanel {
    private ProjectTabPanelModuleDescriptor descriptor;

    @Override
    public void init(ProjectTabPanelModuleDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    @Override
    public String getHtml(BrowseContext context) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("project", context.getProject());
        params.put("user", context.getUser());
        return descriptor.getHtml("view", params);
    }
}
