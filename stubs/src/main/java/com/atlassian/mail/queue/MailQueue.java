/* Stand-in for the host's MailQueue (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.mail.queue;

public interface MailQueue {

    void addItem(MailQueueItem item);
}
