/* Stand-in for the host's ThumbnailManager (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.issue.thumbnail;

public interface ThumbnailManager {
    String MIME_TYPE = "image/png";
}
