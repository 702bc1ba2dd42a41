/* Stand-in for the host's EventType (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.event.type;

public final class EventType {
    public static final Long ISSUE_CREATED_ID = 1L;
    public static final Long ISSUE_UPDATED_ID = 2L;
    public static final Long ISSUE_COMMENTED_ID = 3L;
    public static final Long ISSUE_COMMENT_EDITED_ID = 4L;
    public static final Long ISSUE_COMMENT_DELETED_ID = 5L;

    private EventType() {
    }
}
