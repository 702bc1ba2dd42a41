/* Stand-in for the host's BrowseContext (the host is not served by any registry): the project being browsed and the user browsing it. */
package com.atlassian.jira.project.browse;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;

public interface BrowseContext {
    Project getProject();

    ApplicationUser getUser();
}
