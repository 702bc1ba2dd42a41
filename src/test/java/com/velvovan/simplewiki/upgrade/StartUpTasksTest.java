/*
 * Checks what the plug-in's start-up tasks leave behind on the host. These are a page file
 * imported as a wiki page, an index of the issues that page names, and the scheduled page-view
 * cleanup job. The class setup plants the file and then polls the host scheduler until the job
 * exists, so every test runs after all the tasks. The last test unschedules the job.
 */
package com.velvovan.simplewiki.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velvovan.simplewiki.HostTestCase;
import com.velvovan.simplewiki.persistence.PagePersistence;
import com.velvovan.simplewiki.persistence.PageViewPersistence;

import java.io.File;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.DisposableBean;

import standin.HostScheduler;

/** The lazy upgrade tasks the plug-in runs 15 s after the start: the page file import, the mention index and the page-view cleanup job. */
public class StartUpTasksTest extends HostTestCase {

    /**
     * Key the cleanup job is registered under with the host scheduler.
     */
    private static final String JOB = "PageAccessLogCleanupJob";

    /** Leaves a page file where the file store kept pages, then waits until the last task has scheduled the cleanup job. */
    @BeforeClass
    public static void placeAPageFileAndWaitForTheTasks() throws Exception {
        // The file sits under data/simplewiki/<project>/<page name>, and its text names DEMO-2 for
        // the mention index.
        FileUtils.writeStringToFile(new File(HOME.getRoot(), "data/simplewiki/DEMO/Old notes"), "Notes about DEMO-2", "UTF-8");
        // runNow answers false while no job is scheduled under the key, and a true answer also
        // runs the job once.
        HostScheduler scheduler = host.getService("pluginScheduler");
        // Polls every 250 ms for up to 40 s. Past the deadline the loop simply ends, and the tests
        // then fail on their own checks.
        long deadline = System.currentTimeMillis() + 40000;
        while (!scheduler.runNow(JOB) && System.currentTimeMillis() < deadline) {
            Thread.sleep(250);
        }
    }

    @Test
    public void aPageFileIsAWikiPageAfterTheStart() throws Exception {
        PagePersistence pages = component("wikiPersistenceService", PagePersistence.class);
        // The file has become a stored page with the same body, and the whole old folder is gone.
        assertEquals("Notes about DEMO-2", pages.getPage("DEMO", "Old notes").getBody());
        assertFalse(new File(HOME.getRoot(), "data/simplewiki").exists());
    }

    @Test
    public void theImportedPageIsIndexedAsAReferrerOfTheIssueItNames() throws Exception {
        // The imported page was indexed as a referrer of the issue its text names.
        assertEquals("200 [\"Old notes\"]", call("bob", "GET", "/rest/simplewiki/1.0/mentions/issue-referers/DEMO-2", null, null));
    }

    @Test
    public void theCleanupJobDropsViewsOlderThanTheIntervalAndIsUnscheduledOnStop() throws Exception {
        PageViewPersistence views = component("pageViewPersistence", PageViewPersistence.class);
        // One view is 11 days old (86400000 ms per day) and one is current.
        views.logView("Old notes", "DEMO", "carol", "10.0.0.1", new Date(System.currentTimeMillis() - 11 * 86400000L));
        views.logView("Old notes", "DEMO", "carol", "10.0.0.2", new Date());
        HostScheduler scheduler = host.getService("pluginScheduler");
        // The job is still scheduled, so this runs it and returns true.
        assertTrue(scheduler.runNow(JOB));
        // The space in the page name is percent-encoded in the path.
        String left = call("bob", "GET", "/rest/simplewiki/1.0/views/by-page/DEMO/Old%20notes", null, null);
        // Only the current view is left, so the 11-day-old one was older than the interval in
        // effect.
        assertTrue(left, left.contains("\"total\":1") && left.contains("10.0.0.2"));

        // Destroying the scheduler bean unschedules the job, so runNow then answers false.
        component("pageAccessLogCleanupJobScheduler", DisposableBean.class).destroy();
        assertFalse(scheduler.runNow(JOB));
    }
}
