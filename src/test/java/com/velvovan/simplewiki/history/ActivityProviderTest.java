/*
 * Builds one page's history once for the whole class and then reads it two ways: as the project's
 * activity feed through the host's ActivityProvider module, and through the history search REST
 * call. The setup makes six changes in a fixed order, pausing after each, so every change has a
 * distinct time and the newest-first feed order is predictable. beforeEdits separates the creation
 * from the five later changes. Tests only read that history, except one that switches the stream
 * off and turns it back on in a finally block.
 */
package com.velvovan.simplewiki.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.atlassian.streams.api.ActivityRequest;
import com.atlassian.streams.api.StreamsEntry;
import com.atlassian.streams.api.StreamsFilterType.Operator;
import com.atlassian.streams.api.common.Pair;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.velvovan.simplewiki.HostTestCase;
import com.velvovan.simplewiki.WikiPluginProperties;
import com.velvovan.simplewiki.dto.ChangeBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The history and the activity stream of one page's changes, through ActivityProvider as the host wires it. */
public class ActivityProviderTest extends HostTestCase {

    private static final String REST = "/rest/simplewiki/1.0";
    /**
     * Taken after the creation and before the pause, so the creation falls before it and every
     * later change falls after it.
     */
    private static long beforeEdits;

    @BeforeClass
    public static void changeAPage() throws Exception {
        change("admin", "POST", "/wiki", "application/json", page("Plan", "first"));
        beforeEdits = System.currentTimeMillis();
        Thread.sleep(10);
        // The first PUT changes only the body, and the second keeps that body and changes only the
        // title, so each becomes its own history entry.
        change("bob", "PUT", "/wiki", "application/json", page("Plan", "second *draft*"));
        change("bob", "PUT", "/wiki", "application/json", page("Plan of the year", "second *draft*"));
        // The tag change is the fourth change, made by admin, with the single tag release.
        change("admin", "POST", "/tags", "application/json", "{\"name\":\"Plan\",\"project\":{\"projectKey\":\"DEMO\"},\"tags\":[\"release\"]}");
        change("bob", "POST", "/comments", "application/x-www-form-urlencoded", "projectKey=DEMO&page=Plan&text=Looks good");
        // A hand-written multipart form with boundary B that uploads a five-byte notes.txt to the
        // page.
        change("admin", "POST", "/attachments", "multipart/form-data; boundary=B", "--B\r\nContent-Disposition: form-data; name=\"projectKey\"\r\n\r\nDEMO\r\n"
                + "--B\r\nContent-Disposition: form-data; name=\"page\"\r\n\r\nPlan\r\n"
                + "--B\r\nContent-Disposition: form-data; name=\"file\"; filename=\"notes.txt\"\r\nContent-Type: text/plain\r\n\r\nhello\r\n--B--\r\n");
    }

    private static String page(String title, String body) {
        // The name is always Plan, so the title can change while the same page is addressed.
        return "{\"name\":\"Plan\",\"title\":\"" + title + "\",\"body\":\"" + body + "\",\"project\":{\"projectKey\":\"DEMO\"}}";
    }

    /** Makes the change and waits a little, so that each change has its own time. */
    private static void change(String user, String method, String path, String contentType, String body) throws Exception {
        String answer = call(user, method, REST + path, contentType, body);
        // Setup stops as soon as any change is refused, instead of leaving the tests to fail on a
        // short feed.
        assertTrue(answer, answer.startsWith("200"));
        Thread.sleep(10);
    }

    /** The DEMO feed as carol sees it, narrowed by (filter key, operator, value) triples. */
    private static List<StreamsEntry> feed(String... filters) throws Exception {
        final Multimap<String, Pair<Operator, Iterable<String>>> standardFilters = ArrayListMultimap.create();
        // Every feed is limited to project DEMO; any extra filters are added under their own keys.
        standardFilters.put("key", new Pair<Operator, Iterable<String>>(Operator.IS, Collections.singletonList("DEMO")));
        for (int i = 0; i < filters.length; i += 3) {
            // Operator.valueOf takes the enum name, so callers pass strings such as IS, BEFORE or
            // AFTER, and dates as millisecond strings.
            standardFilters.put(filters[i], new Pair<Operator, Iterable<String>>(Operator.valueOf(filters[i + 1]), Collections.singletonList(filters[i + 2])));
        }
        // The feed is read as carol, who made none of the changes, so every entry comes from admin
        // or bob.
        logIn("carol");
        return Lists.newArrayList(module(ActivityProvider.class).getActivityFeed(new ActivityRequest() {
            @Override
            public int getMaxResults() {
                // 20 is above the six changes, so the limit never cuts the feed in these tests.
                return 20;
            }

            @Override
            public Multimap<String, Pair<Operator, Iterable<String>>> getStandardFilters() {
                return standardFilters;
            }
        }).call().getEntries());
    }

    private static List<String> titles(List<StreamsEntry> entries) {
        List<String> titles = new ArrayList<String>();
        for (StreamsEntry entry : entries) {
            // Tags are stripped from the title HTML, so titles compare as plain text such as
            // "admin created page Plan".
            titles.add(entry.getRenderer().renderTitleAsHtml(entry).toString().replaceAll("<[^>]+>", "").trim());
        }
        return titles;
    }

    private static StreamsEntry entry(String title) throws Exception {
        List<StreamsEntry> entries = feed();
        // A title that is not in the feed gives index -1, and get then throws, failing the test.
        return entries.get(titles(entries).indexOf(title));
    }

    private static String summary(StreamsEntry entry) {
        // Meant only for entries whose summary is defined; the creation, title and tag entries are
        // checked with isDefined instead.
        return entry.getRenderer().renderSummaryAsHtml(entry).get().toString().trim();
    }

    @Test
    public void theFeedListsTheChangesNewestFirstNarrowedByUserAndDateAndIsEmptyWhenSwitchedOff() throws Exception {
        assertEquals(Lists.newArrayList("admin attached a file to page Plan", "bob commented on page Plan",
                "admin changed the tags of page Plan to: release", "bob updated the title of page Plan to \"Plan of the year\"",
                "bob updated the body of page Plan", "admin created page Plan"), titles(feed()));
        assertEquals(Lists.newArrayList("bob commented on page Plan", "bob updated the title of page Plan to \"Plan of the year\"",
                "bob updated the body of page Plan"), titles(feed("user", "IS", "bob")));
        // BEFORE beforeEdits keeps only the creation, and AFTER keeps the other five changes.
        assertEquals(Lists.newArrayList("admin created page Plan"), titles(feed("update-date", "BEFORE", "" + beforeEdits)));
        assertEquals(5, feed("update-date", "AFTER", "" + beforeEdits).size());

        WikiPluginProperties properties = component("wikiPluginProperties", WikiPluginProperties.class);
        // With the stream switched off the feed is empty; finally turns it back on so the later
        // tests in this class still see entries.
        properties.setEnableActivityStream(false);
        try {
            assertTrue(feed().isEmpty());
        } finally {
            properties.setEnableActivityStream(true);
        }
    }

    @Test
    public void aCreatedPageHasATitleWithLinksAndNoSummary() throws Exception {
        StreamsEntry entry = entry("admin created page Plan");
        assertEquals("<a href=\"http://127.0.0.1:2990/secure/ViewProfile.jspa?name=admin\">admin</a> created page "
                + "<a href=\"http://127.0.0.1:2990/wiki/p/DEMO/view/Plan\">Plan</a>", entry.getRenderer().renderTitleAsHtml(entry).toString().trim());
        assertFalse(entry.getRenderer().renderSummaryAsHtml(entry).isDefined());
    }

    @Test
    public void aBodyChangeIsSummedUpByTheNewBodyAndATitleChangeIsNot() throws Exception {
        assertTrue(summary(entry("bob updated the body of page Plan")).contains("second"));
        StreamsEntry title = entry("bob updated the title of page Plan to \"Plan of the year\"");
        assertFalse(title.getRenderer().renderSummaryAsHtml(title).isDefined());
    }

    @Test
    public void aTagChangeListsThePagesTags() throws Exception {
        StreamsEntry entry = entry("admin changed the tags of page Plan to: release");
        assertFalse(entry.getRenderer().renderSummaryAsHtml(entry).isDefined());
    }

    @Test
    public void anUploadIsSummedUpByALinkToTheFile() throws Exception {
        String summary = summary(entry("admin attached a file to page Plan"));
        // The file's id is not known here, so the pattern accepts any digits before _notes.txt.
        assertTrue(summary, summary.matches("<a href=\"http://127.0.0.1:2990/plugins/servlet/page-attachment/\\d+_notes.txt\">notes.txt</a>"));
    }

    @Test
    public void aCommentIsSummedUpByTheComment() throws Exception {
        assertTrue(summary(entry("bob commented on page Plan")).contains("Looks good"));
    }

    @Test
    public void aLaterHistoryPageAndTheTotalCoverEveryChange() throws Exception {
        // A page from the middle of the history (start 2, two changes) still reports a total of
        // six and includes the tag change and the title change.
        String page = call("carol", "POST", REST + "/history/search", "application/json", "{\"projectKey\":\"DEMO\",\"page\":\"Plan\",\"start\":2,\"maxCount\":2}");
        assertContains(page, "\"total\":6,", "\"type\":\"TAG\"", "\"fieldType\":\"PAGE_TITLE\"");
    }

    @Test
    public void anUnknownChangeHasTheFallbackTitle() {
        ChangeBean change = new ChangeBean();
        // TOPIC is not one of the change types the feed titles show, so the factory returns the
        // fallback renderer; it needs no entry, so null is passed.
        change.setType("TOPIC");
        assertEquals("An unknown wiki change", component("rendererFactory", RendererFactory.class).get(change).renderTitleAsHtml(null).toString());
    }
}
