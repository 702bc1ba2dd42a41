/*
 * Drives the wiki's page features over HTTP as several users and checks each answer as a "status
 * body" string, such as "200 {...}" or "204 " for an empty body. Two DEMO pages are created once
 * for the whole class and reused: Home, whose body names DEMO-1 and links Guide, and Guide. Tests
 * that save Home again pass that same body so its references stay in place. Most checks use
 * assertCall, which matches only the answer's start and one fragment, so the order of other fields
 * does not matter. assertEquals checks pin the whole answer.
 */
package com.velvovan.simplewiki.rest;

import static com.velvovan.simplewiki.rest.WikiResourceTest.FORM;
import static com.velvovan.simplewiki.rest.WikiResourceTest.JSON;
import static com.velvovan.simplewiki.rest.WikiResourceTest.WIKI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvovan.simplewiki.HostTestCase;
import com.velvovan.simplewiki.service.PageViewService;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/** Tags, comments, watchers, favourites, history, views, settings, mentions, the picker and the log, over HTTP. */
public class PageFeaturesTest extends HostTestCase {

    /**
     * Base path of the non-page endpoints. WIKI, imported from WikiResourceTest, is this path plus
     * /wiki.
     */
    private static final String REST = "/rest/simplewiki/1.0";

    /**
     * Runs once before any test, so every test may rely on DEMO/Home and DEMO/Guide existing.
     */
    @BeforeClass
    public static void createPages() throws Exception {
        call("admin", "POST", WIKI, JSON, page("DEMO", "Home", "See DEMO-1 and [!Guide]", ""));
        call("admin", "POST", WIKI, JSON, page("DEMO", "Guide", "guide text", ""));
    }

    /**
     * The whole answer is the failure message. An empty expectedPart is contained in any string,
     * so such a call checks only the start.
     */
    private static void assertCall(String expectedStart, String expectedPart, String actual) {
        assertTrue(actual, actual.startsWith(expectedStart) && actual.contains(expectedPart));
    }

    @Test
    public void tagsAreAddedSuggestedCountedAndRemoved() throws Exception {
        // Adding tags answers with the saved page's modification data, here naming admin as the
        // modifier.
        assertCall("200 {\"success\":true,\"modifiedDate\"", "\"modifiedUser\":{\"username\":\"admin\"",
                call("admin", "POST", REST + "/tags", JSON, "{\"name\":\"Home\",\"project\":{\"projectKey\":\"DEMO\"},\"tags\":[\"release\",\"howto\"]}"));
        // Tags of other pages and the host's issue labels are suggested.
        assertEquals("200 {\"success\":true,\"tags\":[\"release\",\"retro\"]}", call("bob", "GET", REST + "/tags/suggest?projectKey=DEMO&page=Guide&token=re", null, null));
        // The per-project stats count howto on one page, Home, before it is removed below.
        assertCall("200 ", "{\"tagName\":\"howto\",\"pageCount\":1}", call("bob", "GET", REST + "/tags/stats?projectKey=DEMO", null, null));
        // DELETE takes the same body shape as the add and removes only the tags it lists.
        call("admin", "DELETE", REST + "/tags", JSON, "{\"name\":\"Home\",\"project\":{\"projectKey\":\"DEMO\"},\"tags\":[\"howto\"]}");
        // Saving Home again with its unchanged body returns its tags, so release must be the only
        // one left after the delete.
        assertCall("200 ", "\"tags\":[\"release\"]", call("admin", "PUT", WIKI, JSON, page("DEMO", "Home", "See DEMO-1 and [!Guide]", "")));
        // dave may not browse OPS, so even the stats are refused with 403.
        assertCall("403 ", "\"status\":\"FORBIDDEN\"", call("dave", "GET", REST + "/tags/stats?projectKey=OPS", null, null));
    }

    @Test
    public void commentsAreListedAddedEditedAndDeleted() throws Exception {
        // Comments take form fields, and the answer lists the page's comments, the new one first.
        String added = call("bob", "POST", REST + "/comments", FORM, "projectKey=DEMO&page=Guide&text=Nice page");
        assertCall("200 {\"success\":true,\"entries\":[{\"text\":\"Nice page\"", "\"author\":{\"username\":\"bob\"", added);
        // The leading .* is greedy, so this takes the last commentId in the answer; Guide holds
        // only this comment at this point, so that is the new one.
        String id = added.replaceAll(".*\"commentId\":(\\d+).*", "$1");
        assertCall("200 ", "\"text\":\"Edited\"", call("bob", "PUT", REST + "/comments", FORM, "commentId=" + id + "&text=Edited"));
        // carol reads the edited text in a fresh listing, which shows the edit was stored and not
        // only echoed back.
        assertCall("200 ", "\"text\":\"Edited\"", call("carol", "GET", REST + "/comments?projectKey=DEMO&page=Guide", null, null));
        assertEquals("200 {\"success\":true}", call("bob", "DELETE", REST + "/comments", FORM, "commentId=" + id));
        // Once the only comment is deleted, the list is empty rather than missing.
        assertEquals("200 {\"success\":true,\"entries\":[]}", call("bob", "GET", REST + "/comments?projectKey=DEMO&page=Guide", null, null));
    }

    @Test
    public void watchersAndFavouritesAreAddedAndRemoved() throws Exception {
        // bob adds himself as a watcher of Home.
        assertEquals("200 {\"success\":true}", call("bob", "POST", REST + "/watchers", FORM, "projectKey=DEMO&page=Home&username=bob"));
        // Only the start matters: the first watcher listed must be bob.
        assertCall("200 {\"success\":true,\"entries\":[{\"username\":\"bob\"", "", call("admin", "GET", REST + "/watchers?projectKey=DEMO&page=Home", null, null));
        assertEquals("200 {\"success\":true}", call("bob", "DELETE", REST + "/watchers", FORM, "projectKey=DEMO&page=Home&username=bob"));
        assertEquals("200 {\"success\":true,\"entries\":[]}", call("admin", "GET", REST + "/watchers?projectKey=DEMO&page=Home", null, null));

        // Favourite calls answer 204 with no body. The flag is read back from a save of Home made
        // by bob, since it is shown per user on the page answer.
        assertEquals("204 ", call("bob", "POST", REST + "/favorites", FORM, "projectKey=DEMO&page=Home"));
        assertCall("200 ", "\"favorite\":true", call("bob", "PUT", WIKI, JSON, page("DEMO", "Home", "See DEMO-1 and [!Guide]", "")));
        assertEquals("204 ", call("bob", "DELETE", REST + "/favorites", FORM, "projectKey=DEMO&page=Home"));
        assertCall("200 ", "\"favorite\":false", call("bob", "PUT", WIKI, JSON, page("DEMO", "Home", "See DEMO-1 and [!Guide]", "")));
    }

    @Test
    public void historyIsListedSearchedAndRestored() throws Exception {
        // TEAM/Notes is created by admin and then changed twice by bob, giving two content
        // changes: one to two and two to three.
        call("admin", "POST", WIKI, JSON, page("TEAM", "Notes", "one", ""));
        call("bob", "PUT", WIKI, JSON, page("TEAM", "Notes", "two", ""));
        call("bob", "PUT", WIKI, JSON, page("TEAM", "Notes", "three", ""));
        // History entries carry eventIds that start with "a", and each records both the old and
        // the new value.
        assertCall("200 {\"success\":true,\"changes\":[{\"eventId\":\"a", "\"oldValue\":\"one\",\"oldValueRaw\":\"one\",\"newValue\":\"two\"",
                call("bob", "GET", REST + "/history?projectKey=TEAM&page=Notes", null, null));
        // showValues=true makes the versions list carry the values and a fieldType of
        // PAGE_CONTENT.
        String versions = call("bob", "GET", REST + "/history/versions?projectKey=TEAM&page=Notes&showValues=true", null, null);
        assertCall("200 ", "\"fieldType\":\"PAGE_CONTENT\"", versions);
        // A search for bob in TEAM counts his two saves, so total is 2.
        assertCall("200 {\"success\":true,\"total\":2,", "\"userBean\":{\"username\":\"bob\"",
                call("bob", "POST", REST + "/history/search", JSON, "{\"projectKey\":\"TEAM\",\"user\":\"bob\"}"));
        // Newest first: restoring the older change brings back the body it saved.
        String changeId = versions.replaceAll(".*\"eventId\":\"a(\\d+)\".*", "$1");
        // The greedy regex kept the digits of the last eventId in the versions list. Restoring
        // that change answers with body "two".
        assertCall("200 ", "\"body\":\"two\"", call("bob", "PUT", REST + "/history/versions", FORM, "projectKey=TEAM&page=Notes&changeId=" + changeId));
    }

    @Test
    public void rolesAndGroupsOfTheCurrentUserAreOffered() throws Exception {
        // bob's groups and roles come back exactly, with roles keyed by id, and admin is false.
        assertEquals("200 {\"groups\":[\"jira-users\"],\"roles\":{\"10002\":\"Developers\"},\"admin\":false}",
                call("bob", "GET", REST + "/pagepermission/DEMO/role", null, null));
        // Without a user the call is refused with 401, whatever the body.
        assertCall("401 ", "", call(null, "GET", REST + "/pagepermission/DEMO/role", null, null));
    }

    @Test
    public void pageViewsAreListedByUserAndByPageWithFiltersAndPaging() throws Exception {
        // The service is called directly. logView takes no user, so the preceding logIn decides
        // whose view each call records: carol's first two, bob's third.
        PageViewService views = component("pageViewService", PageViewService.class);
        logIn("carol");
        views.logView("Guide", "DEMO", "10.1.1.1");
        views.logView("Guide", "DEMO", "10.1.1.2");
        logIn("bob");
        views.logView("Guide", "DEMO", "10.1.1.3");
        String byUser = call("bob", "GET", REST + "/views/by-user/carol", null, null);
        assertCall("200 [{", "\"ipAddress\":\"10.1.1.2\"}", byUser);
        assertTrue(byUser, byUser.indexOf("10.1.1.2") < byUser.indexOf("10.1.1.1") && !byUser.contains("10.1.1.3"));
        // start=0 and limit=1 return just the newest of carol's views, while total still counts
        // both matches, 2.
        assertCall("200 {\"items\":[{", "\"ipAddress\":\"10.1.1.2\"}],\"total\":2", call("bob", "GET", REST + "/views/by-page/DEMO/Guide?user=carol&start=0&limit=1", null, null));
        // The ip filter and a begin date far in the past keep only bob's single view.
        assertCall("200 {\"items\":[{", "\"ipAddress\":\"10.1.1.3\"}],\"total\":1", call("bob", "GET", REST + "/views/by-page/DEMO/Guide?ip=10.1.1.3&beginDate=2000-01-01", null, null));
        // An end date in 2000 lies before every logged view, so nothing matches and total is 0.
        assertCall("200 {\"items\":[]", "\"total\":0", call("bob", "GET", REST + "/views/by-page/DEMO/Guide?endDate=2000-01-01", null, null));
        // An unparsable date answers 500 with ParseException in the body.
        assertCall("500 ", "ParseException", call("bob", "GET", REST + "/views/by-page/DEMO/Guide?endDate=yesterday", null, null));
    }

    @Test
    public void userSettingsAreStoredReadAndDeleted() throws Exception {
        // A settings object of mixed value types is stored in one PUT, which answers 204.
        assertEquals("204 ", call("bob", "PUT", REST + "/user-settings", JSON, "{\"theme\":\"dark\",\"pageSize\":20,\"compact\":true}"));
        // The settings come back in key order, not in the order they were stored, and keep their
        // boolean and number types.
        assertEquals("200 {\"compact\":true,\"pageSize\":20,\"theme\":\"dark\"}", call("bob", "GET", REST + "/user-settings", null, null));
        // Settings are per user: carol has stored none, so she gets an empty object.
        assertEquals("200 {}", call("carol", "GET", REST + "/user-settings", null, null));
        // Quotes are stripped so the check holds whether the single value comes back quoted or
        // not.
        assertEquals("200 dark", call("bob", "GET", REST + "/user-settings/theme", null, null).replace("\"", ""));
        // Deleting one key leaves the others in place, as the next read shows.
        assertEquals("204 ", call("bob", "DELETE", REST + "/user-settings/theme", null, null));
        assertEquals("200 {\"compact\":true,\"pageSize\":20}", call("bob", "GET", REST + "/user-settings", null, null));
        // Deleting without a key clears every setting of the user.
        assertEquals("204 ", call("bob", "DELETE", REST + "/user-settings", null, null));
        assertEquals("200 {}", call("bob", "GET", REST + "/user-settings", null, null));
    }

    @Test
    public void mentionsOfPagesAndIssuesAreAnswered() throws Exception {
        // Saving Home again ensures the mention index reflects its body, whatever ran before.
        call("admin", "PUT", WIKI, JSON, page("DEMO", "Home", "See DEMO-1 and [!Guide]", ""));
        // From "See DEMO-1 and [!Guide]", DEMO-1 is taken as an issue and [!Guide] as a page link.
        assertEquals("200 {\"issues\":[\"DEMO-1\"],\"pages\":[\"Guide\"]}", call("bob", "GET", REST + "/mentions/page-references/DEMO/Home", null, null));
        // The reverse lookup lists Home as the only page that refers to Guide.
        assertEquals("200 {\"issues\":[],\"pages\":[\"Home\"]}", call("bob", "GET", REST + "/mentions/page-referers/DEMO/Guide", null, null));
        // Issue referrers are answered as a plain array of page names.
        assertEquals("200 [\"Home\"]", call("bob", "GET", REST + "/mentions/issue-referers/DEMO-1", null, null));
    }

    @Test
    public void theIssuePickerFindsIssuesTheUserMayBrowse() throws Exception {
        // The picker matches "login" in the summary and answers with key, summary and a priority
        // icon URL.
        assertEquals("200 {\"issues\":[{\"key\":\"DEMO-1\",\"summary\":\"Login page shows a blank screen\","
                + "\"img\":\"http://127.0.0.1:2990/images/icons/priorities/major.svg\"}]}", call("bob", "GET", REST + "/picker?query=login", null, null));
        // carol may browse OPS, so her query finds OPS-1.
        assertCall("200 ", "\"key\":\"OPS-1\"", call("carol", "GET", REST + "/picker?query=ops", null, null));
        // dave may not browse OPS, so he gets an empty list rather than an error.
        assertEquals("200 {\"issues\":[]}", call("dave", "GET", REST + "/picker?query=ops", null, null));
    }

    @Test
    public void clientErrorsReachThePluginLog() throws Exception {
        // Form fields are posted with the url percent-encoded.
        assertEquals("204 ", call("bob", "POST", REST + "/log", FORM, "message=boom&url=http%3A%2F%2Fx"));
        // The plug-in's log file under the host home folder is read to check what was logged.
        String log = FileUtils.readFileToString(new File(HOME.getRoot(), "log/top-shelf-solutions.log"), "UTF-8");
        // The entry is at ERROR level, and its form fields are written as a JSON object with the
        // url decoded.
        assertTrue(log, log.contains("ERROR") && log.contains("{\"message\":\"boom\",\"url\":\"http://x\"}"));
    }
}
