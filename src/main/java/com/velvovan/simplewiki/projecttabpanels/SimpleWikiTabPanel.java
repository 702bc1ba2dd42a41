/*
 * Project tab panel that shows itself only on JIRA builds older than 6.4, judged by the major and
 * minor numbers from BuildUtilsInfo.
 */
package com.velvovan.simplewiki.projecttabpanels;

import com.atlassian.jira.plugin.projectpanel.ProjectTabPanel;
import com.atlassian.jira.plugin.projectpanel.impl.AbstractProjectTabPanel;
import com.atlassian.jira.project.browse.BrowseContext;
import com.atlassian.jira.util.BuildUtilsInfo;

public class SimpleWikiTabPanel extends AbstractProjectTabPanel implements ProjectTabPanel {

	private final BuildUtilsInfo buildUtilsInfo;

	public SimpleWikiTabPanel(final BuildUtilsInfo buildUtilsInfo) {
	    
		this.buildUtilsInfo = buildUtilsInfo;
	}
	
	/**
	 * For example, 5.2 and 6.3 show the panel, while 6.4 and 7.0 hide it.
	 */
	public boolean showPanel(BrowseContext c) {
		int[] majorAndMinor = buildUtilsInfo.getVersionNumbers();

		// Don't show this on 6.4 and higher versions
		return majorAndMinor[0] < 6 || (majorAndMinor[0] == 6 && majorAndMinor[1] < 4);
	}
}
