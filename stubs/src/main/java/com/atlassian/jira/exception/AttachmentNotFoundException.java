/* Stand-in for the host's AttachmentNotFoundException (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.exception;

public class AttachmentNotFoundException extends RuntimeException {
    public AttachmentNotFoundException(String attachmentId) {
        super("Attachment not found: " + attachmentId);
    }
}
