/* Stand-in for the host's MailQueueItem (the host is not served by any registry): the plug-in only names it. */
package com.atlassian.mail.queue;

public interface MailQueueItem {
}
