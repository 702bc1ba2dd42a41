/*
 * Checks the /wiki page endpoints, and the permission, licence and navigation rules behind them,
 * as several users. Most checks go over HTTP. Where the REST layer stops at the licence check, the
 * plug-in's services are called directly after logIn sets the current user. The WIKI, JSON and
 * FORM constants here are also statically imported by the other REST tests in the package.
 */
package com.velvovan.simplewiki.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velvovan.simplewiki.HostTestCase;
import com.velvovan.simplewiki.dto.PageBean;
import com.velvovan.simplewiki.dto.PageLink;
import com.velvovan.simplewiki.dto.PageQuery;
import com.velvovan.simplewiki.dto.TopicBean;
import com.velvovan.simplewiki.persistence.PageNavigationPersistence;
import com.velvovan.simplewiki.service.TopicService;
import com.velvovan.simplewiki.service.WikiService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The page jobs of /wiki over HTTP, and the permission and licence paths they rest on. */
public class WikiResourceTest extends HostTestCase {

    /**
     * Package-private, so PageFeaturesTest can import it statically.
     */
    static final String WIKI = "/rest/simplewiki/1.0/wiki";
    /**
     * Content types passed to call: JSON for page beans and FORM for key=value bodies.
     */
    static final String JSON = "application/json";
    static final String FORM = "application/x-www-form-urlencoded";

    @Test
    public void createSaveCloneAndDeletePages() throws Exception {
        // The creator becomes the page owner.
        String created = call("bob", "POST", WIKI, JSON, page("DEMO", "Plan", "First draft", ""));
        assertTrue(created, created.startsWith("200 {\"success\":true"));
        assertTrue(created, created.contains("\"owner\":{\"username\":\"bob\""));

        // admin may save bob's page. The answer carries the new body and names admin as the
        // modifier.
        String saved = call("admin", "PUT", WIKI, JSON, page("DEMO", "Plan", "Second draft", ""));
        assertTrue(saved, saved.contains("\"body\":\"Second draft\"") && saved.contains("\"modifiedUser\":{\"username\":\"admin\""));

        // POST to /write with a name already in use fails with 500 and the "already exists"
        // message instead of overwriting.
        String again = call("bob", "POST", WIKI + "/write", JSON, page("DEMO", "Plan", "x", ""));
        assertTrue(again, again.startsWith("500 ") && again.contains("Page 'Plan' already exists"));

        // The clone copies the latest saved body, "Second draft", under the new name.
        String clone = call("bob", "POST", WIKI + "/clone", FORM, "srcProjectKey=DEMO&srcPage=Plan&dstPage=PlanCopy&title=Copy");
        assertTrue(clone, clone.startsWith("200 ") && clone.contains("\"name\":\"PlanCopy\"") && clone.contains("\"body\":\"Second draft\""));

        // Both DELETE on /wiki and DELETE on /wiki/write remove a page.
        assertEquals("200 {\"success\":true}", call("bob", "DELETE", WIKI, FORM, "projectKey=DEMO&page=PlanCopy"));
        assertEquals("200 {\"success\":true}", call("admin", "DELETE", WIKI + "/write", FORM, "projectKey=DEMO&page=Plan"));
        // Once a page is deleted, asking for its comments is refused as a read permission failure
        // with 403.
        String gone = call("admin", "GET", "/rest/simplewiki/1.0/comments?projectKey=DEMO&page=Plan", null, null);
        assertTrue(gone, gone.startsWith("403 ") && gone.contains("Invalid read permission"));
    }

    @Test
    public void anEmptyPageNameOrAProjectTheUserMayNotBrowseIsRefused() throws Exception {
        // An empty name is refused with 403 even for admin.
        String refused = call("admin", "POST", WIKI, JSON, page("DEMO", "", "x", ""));
        assertTrue(refused, refused.startsWith("403 ") && refused.contains("Page name must be non-empty string"));
        // dave may not browse OPS, so creating a page there fails the write permission check.
        refused = call("dave", "POST", WIKI, JSON, page("OPS", "Intrude", "x", ""));
        assertTrue(refused, refused.startsWith("403 ") && refused.contains("Invalid write permission"));
    }

    @Test
    public void restrictionsOfANewPageAreStoredAndKeepOthersOut() throws Exception {
        // bob may no longer read the page once its group restriction is stored; its role one is stored all the same.
        String restricted = call("bob", "POST", WIKI + "/write", JSON, page("TEAM", "Secret", "hidden", ",\"owner\":{\"username\":\"dave\"},"
                + "\"groups\":[{\"id\":\"support\",\"permissionLevel\":[\"READ\"]}],\"roles\":[{\"id\":10002,\"permissionLevel\":[\"WRITE\"]}]"));
        // The answer echoes the stored group id and role id.
        assertContains(restricted, "200 ", "\"support\"", "10002");

        // carol is in the group, dave owns the page and has the role, bob and dave may read the project anyway.
        assertTrue(call("carol", "GET", "/rest/simplewiki/1.0/comments?projectKey=TEAM&page=Secret", null, null).startsWith("200 "));
        assertTrue(call("dave", "GET", "/rest/simplewiki/1.0/comments?projectKey=TEAM&page=Secret", null, null).startsWith("200 "));
        // carol reads the page through the support group's READ level, but saving needs WRITE and
        // is refused.
        String reader = call("carol", "PUT", WIKI, JSON, page("TEAM", "Secret", "changed", ""));
        assertTrue(reader, reader.startsWith("403 ") && reader.contains("Invalid write permission"));
        // Opening a page for editing with GET /write is refused too, with the plural message.
        reader = call("carol", "GET", WIKI + "/write?projectKey=TEAM&page=Secret", null, null);
        assertTrue(reader, reader.startsWith("403 ") && reader.contains("Invalid write permissions"));

        // logIn sets the user for the direct service call below, where dave, the owner, reads the
        // body.
        logIn("dave");
        assertEquals("hidden", component("wikiService", WikiService.class).getPageBean("TEAM", "Secret").getBody());
        // A reader may not lift the restrictions; the administrator may.
        assertEquals("200 {\"success\":false,\"error\":\"Invalid permission\"}",
                call("carol", "DELETE", "/rest/simplewiki/1.0/pagepermission?projectKey=TEAM&page=Secret", FORM, ""));
        // Once admin lifts the restrictions, bob may read the page again, as the next line checks.
        assertEquals("200 {\"success\":true}", call("admin", "DELETE", "/rest/simplewiki/1.0/pagepermission?projectKey=TEAM&page=Secret", FORM, ""));
        assertTrue(call("bob", "GET", "/rest/simplewiki/1.0/comments?projectKey=TEAM&page=Secret", null, null).startsWith("200 "));
    }

    @Test
    public void loadingListingAndSearchingShowTheLicenceRefusal() throws Exception {
        // The page exists, so the refusals below come from the licence check and not from a
        // missing page.
        call("admin", "POST", WIKI, JSON, page("DEMO", "Licensed", "text", ""));
        String licence = "{\"errors\":[\"No licence for Simple Wiki is installed. Ask your administrator to install one.\"]";
        assertEquals("403 " + licence + "}", call("admin", "GET", WIKI + "?projectKey=DEMO&page=Licensed", null, null));
        // With failOnForbidden=false even an anonymous listing answers 200, carrying the same
        // licence error.
        assertEquals("200 " + licence + "}", call(null, "GET", WIKI + "?projectKey=DEMO&failOnForbidden=false", null, null));
        assertEquals("403 " + licence + "}", call("admin", "GET", WIKI + "/write?projectKey=DEMO", null, null));
        assertEquals("403 " + licence + "}", call("admin", "GET", WIKI + "/projects", null, null));
        // Search is refused the same way, yet its answer still names the project.
        String search = call("admin", "POST", WIKI + "/search", JSON, "{\"projectKey\":\"DEMO\",\"title\":\"Lic\"}");
        assertTrue(search, search.startsWith("403 " + licence) && search.contains("\"projectName\":\"DEMO\""));
    }

    @Test
    public void behindTheLicenceCheckPagesAreListedByWhatTheUserMayRead() throws Exception {
        // Runbook is unrestricted, while Keys is restricted to the jira-administrators group for
        // both READ and WRITE.
        call("admin", "POST", WIKI, JSON, page("OPS", "Runbook", "restart", ""));
        call("admin", "POST", WIKI, JSON, page("OPS", "Keys", "secret",
                ",\"groups\":[{\"id\":\"jira-administrators\",\"permissionLevel\":[\"READ\",\"WRITE\"]}]"));
        WikiService wikiService = component("wikiService", WikiService.class);
        // The services are called directly, past the licence check. carol is not in that group, so
        // she is listed only Runbook.
        logIn("carol");
        assertEquals("[Runbook]", names(wikiService.getPagesList("OPS", new PageQuery()).getPages()).toString());
        logIn("admin");
        // admin may read both pages.
        assertEquals(2, wikiService.getPagesList("OPS", new PageQuery()).getPages().size());
        logIn("dave");
        // dave may not browse OPS. Either exception type is accepted, and assertFalse(..., true)
        // fails the test if nothing is thrown.
        try {
            wikiService.getPagesList("OPS", new PageQuery());
            assertFalse("dave may not browse OPS", true);
        } catch (com.velvovan.simplewiki.WikiOperationException expected) {
            assertTrue(expected.getMessage(), expected instanceof com.velvovan.simplewiki.WikiPermissionException
                    || expected instanceof com.velvovan.simplewiki.WikiPageNotFoundException);
        }
    }

    /**
     * Keeps the order the pages were returned in, so a toString comparison like "[Runbook]" is
     * exact.
     */
    private static List<String> names(List<PageBean> pages) {
        List<String> names = new ArrayList<String>();
        for (PageBean page : pages) {
            names.add(page.getName());
        }
        return names;
    }

    @Test
    public void aTopicKeepsTheChildrenListedBeforeTheirParent() throws Exception {
        call("admin", "POST", WIKI, JSON, page("DEMO", "Manual", "intro", ""));
        call("admin", "POST", WIKI, JSON, page("DEMO", "Chapter", "text", ""));
        logIn("admin");
        WikiService wikiService = component("wikiService", WikiService.class);
        // The child link names its parent page. The parent link names only its own page, which
        // makes it a top-level entry.
        PageLink child = new PageLink();
        child.setPageId(wikiService.getPage("DEMO", "Chapter").getID());
        child.setParentPageId(wikiService.getPage("DEMO", "Manual").getID());
        PageLink parent = new PageLink();
        parent.setPageId(child.getParentPageId());
        TopicService topics = component("topicService", TopicService.class);
        int topic = topics.createTopic(new TopicBean()).getId();
        // The list gives the child before its parent, yet the topic's first top-level page must
        // still hold Chapter as its first child.
        component("pageNavigationPersistence", PageNavigationPersistence.class).updateTopicNavigation(topic, Arrays.asList(child, parent));
        assertEquals(child.getPageId(), topics.getTopicBean(topic).getPages().get(0).getChildren().get(0).getPageId());
    }
}
