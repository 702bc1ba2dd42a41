/*
 * Creates watched pages once, triggers saves and comments over REST, and reads the mails the
 * host's queue writes as files under HOME/mail. mails() collects the "To" and "Subject" lines of
 * every file and deletes the files, so each assertion sees only mails sent since the previous
 * call. Each test begins by draining the queue, or by leaving it empty after its own assertions.
 */
package com.velvovan.simplewiki.notification;

import static org.junit.Assert.assertEquals;

import com.velvovan.simplewiki.HostTestCase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/** Mails to the watchers of a saved or commented page and to the users mentioned with [~name], as the host's mail queue writes them. */
public class MailNotificationTest extends HostTestCase {

    private static final String REST = "/rest/simplewiki/1.0";
    private static final String JSON = "application/json";
    private static final String FORM = "application/x-www-form-urlencoded";

    @BeforeClass
    public static void createWatchedPages() throws Exception {
        // bob and carol watch Release in DEMO, and dave is added as the watcher of Runbook in OPS.
        call("admin", "POST", REST + "/wiki", JSON, page("DEMO", "Release", "Soon."));
        call("bob", "POST", REST + "/watchers", FORM, "projectKey=DEMO&page=Release&username=bob");
        call("carol", "POST", REST + "/watchers", FORM, "projectKey=DEMO&page=Release&username=carol");
        call("admin", "POST", REST + "/wiki", JSON, page("OPS", "Runbook", "Restart."));
        call("admin", "POST", REST + "/watchers", FORM, "projectKey=OPS&page=Runbook&username=dave");
    }

    private static String page(String project, String name, String body) {
        return "{\"name\":\"" + name + "\",\"title\":\"" + name + "\",\"body\":\"" + body + "\",\"project\":{\"projectKey\":\"" + project + "\"}}";
    }

    /** The recipient and subject of each mail written since the last call, sorted; the mails are removed. */
    private static List<String> mails() throws Exception {
        // A TreeSet sorts the entries and drops duplicates, so the order in which the files are
        // written does not matter.
        TreeSet<String> mails = new TreeSet<String>();
        // listFiles returns null while the mail directory does not exist yet, which the loop below
        // treats as no mails.
        File[] files = new File(HOME.getRoot(), "mail").listFiles();
        for (File file : files == null ? new File[0] : files) {
            // Only the first two lines are read, and they are expected to be the "To" and
            // "Subject" headers.
            String[] lines = FileUtils.readFileToString(file, "UTF-8").split("\n");
            mails.add(lines[0] + " | " + lines[1]);
            // Deleting each file after reading keeps later calls from seeing it again.
            file.delete();
        }
        return new ArrayList<String>(mails);
    }

    @Test
    public void watchersGetAMailWhenThePageIsSavedOrCommented() throws Exception {
        // admin saves but is not a watcher, so only the two watchers get mail.
        call("admin", "PUT", REST + "/wiki", JSON, page("DEMO", "Release", "Next week."));
        List<String> expected = new ArrayList<String>();
        expected.add("To: bob@example.com | Subject: admin changed the wiki page Release");
        expected.add("To: carol@example.com | Subject: admin changed the wiki page Release");
        assertEquals(expected, mails());

        // bob comments and gets no mail about his own comment; only carol does.
        call("bob", "POST", REST + "/comments", FORM, "projectKey=DEMO&page=Release&text=Great");
        expected.clear();
        expected.add("To: carol@example.com | Subject: bob commented on the wiki page Release");
        assertEquals(expected, mails());
    }

    @Test
    public void mentionedUsersGetAMailUnlessTheyCannotReadThePage() throws Exception {
        // Clears mails left by the other test, so the tests pass in either order.
        mails();
        // The [~dave] mention sends dave a mention mail, alongside the watcher mail to carol.
        call("bob", "POST", REST + "/comments", FORM, "projectKey=DEMO&page=Release&text=Ask+[~dave]");
        List<String> expected = new ArrayList<String>();
        expected.add("To: carol@example.com | Subject: bob commented on the wiki page Release");
        expected.add("To: dave@example.com | Subject: bob mentioned you in a comment on the wiki page Release");
        assertEquals(expected, mails());

        // Only carol gets a mail. dave is both the watcher of Runbook and mentioned in it, yet
        // receives nothing.
        call("admin", "PUT", REST + "/wiki", JSON, page("OPS", "Runbook", "Restart, ask [~carol] or [~dave]."));
        expected.clear();
        expected.add("To: carol@example.com | Subject: admin mentioned you on the wiki page Runbook");
        assertEquals(expected, mails());
    }
}
