/* Stand-in for the host's Attachment (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.issue.attachment;

public interface Attachment {
}
