/*
 * Calls the attachment, page view, document history and attribute history components of the
 * started host directly and checks their stored records and queries. Dates are placed whole days
 * apart around one "now" taken per test, so date filters fall cleanly between records. Attachment
 * versions are linked to pages by number, with one version per page and file name marked as the
 * last.
 */
package com.velvovan.simplewiki.persistence;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableMap;
import com.velvovan.simplewiki.HostTestCase;
import com.velvovan.simplewiki.dto.DateCondition;
import com.velvovan.simplewiki.history.HistoryRegistrationService.DateComparationOperator;
import com.velvovan.simplewiki.model.Attachment;
import com.velvovan.simplewiki.model.AttachmentHasPages;
import com.velvovan.simplewiki.model.DocAction;
import com.velvovan.simplewiki.model.DocHistory;
import com.velvovan.simplewiki.model.DocType;
import com.velvovan.simplewiki.model.FieldType;
import com.velvovan.simplewiki.model.PageView;
import com.velvovan.simplewiki.model.WikiChange;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/** Attachments, page views and history entries, as the services store and query them. */
public class RecordPersistenceTest extends HostTestCase {

    /**
     * One day in milliseconds, 86,400,000.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @Test
    public void theAttachmentJoinFindsTheLastVersion() throws Exception {
        AttachmentPersistence attachments = component("attachmentPersistence", AttachmentPersistence.class);
        // Two versions of notes.txt go to page 7 and one to page 8; ids are kept to check which
        // version is found.
        int first = attachments.addAttachment(7, "notes.txt", new Date(), "admin", temporaryFile("one"));
        int second = attachments.addAttachment(7, "notes.txt", new Date(), "bob", temporaryFile("two"));
        attachments.addAttachment(8, "notes.txt", new Date(), "bob", temporaryFile("other page"));

        // The lookup by page and file name returns the newer version.
        assertEquals(second, attachments.getAttachmentByPageAndFilename(7, "notes.txt").getID());
        // Both versions of page 7 are linked to it; the copy on page 8 is not counted.
        assertEquals(2, attachments.getAttachmentsByPage(7).size());

        // Deleting the last version promotes the older one again.
        attachments.deleteAttachment(second, 7);
        Attachment last = attachments.getAttachmentByPageAndFilename(7, "notes.txt");
        assertEquals(first, last.getID());
        assertEquals("admin", last.getUser());
        // An unknown file name gives null.
        assertNull(attachments.getAttachmentByPageAndFilename(7, "missing.txt"));
        // After the deletion, every remaining link of page 7 is marked as the last version.
        for (AttachmentHasPages link : attachments.getAttachmentsByPage(7)) {
            assertTrue(link.isLastVersion());
        }
    }

    private File temporaryFile(String content) throws Exception {
        // The file is created under HOME's root, so it is removed along with the test home.
        File file = File.createTempFile("upload", ".tmp", HOME.getRoot());
        FileUtils.writeStringToFile(file, content, "UTF-8");
        return file;
    }

    @Test
    public void pageViewsFilterByDateUserAndAddress() {
        PageViewPersistence views = component("pageViewPersistence", PageViewPersistence.class);
        Date now = new Date();
        // DEMO gets bob ten days ago from .1, bob two days ago from .2 and admin now from .1. TEAM
        // gets bob now.
        views.logView("Home", "DEMO", "bob", "10.0.0.1", new Date(now.getTime() - 10 * DAY));
        views.logView("Home", "DEMO", "bob", "10.0.0.2", new Date(now.getTime() - 2 * DAY));
        views.logView("Home", "DEMO", "admin", "10.0.0.1", now);
        views.logView("Home", "TEAM", "bob", "10.0.0.1", now);

        // A null user and an empty address both leave their filter off, so all three DEMO views
        // count.
        assertEquals(3, views.getViewsForPage("Home", "DEMO", null, "", null, null).length);
        assertEquals(2, views.getViewsForPage("Home", "DEMO", "bob", null, null, null).length);
        assertEquals(2, views.getViewsForPage("Home", "DEMO", null, "10.0.0.1", null, null).length);
        // From five days ago, the admin view and bob's two-day-old view remain, newest first.
        PageView[] recent = views.getViewsForPage("Home", "DEMO", null, null, new Date(now.getTime() - 5 * DAY), null);
        assertEquals("admin", recent[0].getUser());
        assertEquals("bob", recent[1].getUser());
        // The end date covers the whole following day.
        assertEquals(1, views.getViewsForPage("Home", "DEMO", null, null, null, new Date(now.getTime() - 3 * DAY)).length);
        // Only the TEAM view counts for this page and project, so the result is that view's date.
        assertEquals(now, views.getLastViewedDateForPage("bob", "Home", "TEAM"));

        views.deleteViewsOlderThan(new Date(now.getTime() - DAY));
        // Deleting views older than a day removes both older DEMO views of bob, leaving his TEAM
        // view.
        assertEquals(1, views.getViewsForUser("bob").length);
    }

    @Test
    public void historyQueriesIncludeAndExcludeProjectsUsersAndDates() {
        DocHistoryPersistence history = component("docHistoryPersistence", DocHistoryPersistence.class);
        Date now = new Date();
        // Page 1 gets a page entry three days ago and a tag entry one day ago. Page 2 in TEAM gets
        // a page entry now.
        history.addHistoryEntry(1, "Home", "DEMO", 1, DocType.PAGE, "Home", "admin", DocAction.ADDED, new Date(now.getTime() - 3 * DAY));
        history.addHistoryEntry(1, "Home", "DEMO", 5, DocType.TAG, "release", "bob", DocAction.ADDED, new Date(now.getTime() - DAY));
        history.addHistoryEntry(2, "Plan", "TEAM", 2, DocType.PAGE, "Plan", "bob", DocAction.ADDED, now);

        // A project mapped to false is excluded, leaving only the TEAM entry.
        assertEquals(Collections.singletonList("Plan"),
                pageNames(history.getLastEntries(10, ImmutableMap.of("DEMO", false), null, null, null)));
        // DEMO mapped to true restricts to DEMO, and admin mapped to false drops admin's entry,
        // leaving bob's tag entry.
        assertEquals(Collections.singletonList("release"),
                titles(history.getLastEntries(10, ImmutableMap.of("DEMO", true), null, null, ImmutableMap.of("admin", false))));
        List<DateCondition> window = new ArrayList<DateCondition>();
        window.add(new DateCondition(DateComparationOperator.AFTER, Collections.singletonList(new Date(now.getTime() - 2 * DAY))));
        window.add(new DateCondition(DateComparationOperator.BEFORE, Collections.singletonList(now)));
        // After two days ago and before now keep only the one-day-old entry; Plan, dated exactly
        // now, is left out.
        assertEquals(Collections.singletonList("release"), titles(history.getLastEntries(10, null, null, window, null)));
        // Newest first; the tag entries of a page up to a date come oldest first.
        assertArrayEquals(new Object[]{"Plan", "release", "Home"}, titles(history.getLastEntries(10, null, null, null, null)).toArray());
        // A limit of 1 keeps only the newest entry.
        assertEquals(Collections.singletonList("Plan"), titles(history.getLastEntries(1, null, null, null, null)));
        // Up to now, page 1 has one tag entry.
        assertEquals(1, history.getTagEntriesByPageAndDate(1, now).size());
        // The third argument set to 1 still finds entries.
        assertFalse(history.getLastEntries(10, null, 1, null, null).isEmpty());
    }

    @Test
    public void theLastAttributeChangesStopAtTheMaximumCount() {
        AttributeHistoryPersistence changes = component("attributeHistoryPersistence", AttributeHistoryPersistence.class);
        Date now = new Date();
        changes.addHistoryEntry(3, DocType.PAGE, "Home", "Home", FieldType.PAGE_CONTENT, "bob", "one", "two", new Date(now.getTime() - DAY), "DEMO");
        changes.addHistoryEntry(3, DocType.PAGE, "Home", "Home", FieldType.PAGE_CONTENT, "bob", "two", "three", now, "DEMO");
        // The limit of 1 keeps only the newest change, whose new value is "three".
        List<WikiChange> last = changes.getLastEntries(1, null, 3, null, null);
        assertEquals(1, last.size());
        assertEquals("three", last.get(0).getNewValue());
    }

    private static List<String> pageNames(List<DocHistory> entries) {
        List<String> names = new ArrayList<String>();
        for (DocHistory entry : entries) {
            names.add(entry.getPageName());
        }
        return names;
    }

    /**
     * Collects getLongDocTitle, which for these entries is the title passed when the entry was
     * added.
     */
    private static List<String> titles(List<DocHistory> entries) {
        List<String> titles = new ArrayList<String>();
        for (DocHistory entry : entries) {
            titles.add(entry.getLongDocTitle());
        }
        return titles;
    }
}
