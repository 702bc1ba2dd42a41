/* Stand-in for the host's mail queue: writes each message (to, subject, body) to a file in a folder under the home folder instead of sending it. */
package standin;

import com.atlassian.mail.Email;
import com.atlassian.mail.queue.MailQueue;
import com.atlassian.mail.queue.MailQueueItem;
import com.atlassian.mail.queue.SingleMailQueueItem;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.FileUtils;

public class HostMailQueue implements MailQueue {

    private final File folder;
    private final AtomicInteger sent = new AtomicInteger();

    public HostMailQueue(File folder) {
        this.folder = folder;
    }

    @Override
    public void addItem(MailQueueItem item) {
        Email email = ((SingleMailQueueItem) item).getEmail();
        String text = "To: " + email.getTo() + "\nSubject: " + email.getSubject() + "\nContent-Type: " + email.getMimeType()
                + "\n\n" + email.getBody();
        File file = new File(folder, String.format("%d-%04d.eml", System.currentTimeMillis(), sent.incrementAndGet()));
        try {
            FileUtils.writeStringToFile(file, text, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
    }
}
