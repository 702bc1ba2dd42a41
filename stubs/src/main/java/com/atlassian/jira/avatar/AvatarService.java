/* Stand-in for the host's AvatarService (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.avatar;

import com.atlassian.jira.project.Project;

import java.net.URI;

public interface AvatarService {
    URI getAvatarUrlNoPermCheck(String userKey, Avatar.Size size);

    URI getProjectAvatarURL(Project project, Avatar.Size size);

    URI getProjectAvatarAbsoluteURL(Project project, Avatar.Size size);
}
