/*
 * Checks the HTML fragments the plug-in adds to the host's project and issue pages by fetching
 * those pages over HTTP as different users. Two pages are created in a class-level setup: one in
 * DEMO whose body mentions DEMO-1, and one in TEAM. Tests then record views and favourites through
 * the services or the persistence layer, set limits on the properties component, and look for the
 * expected links by their ids.
 */
package com.velvovan.simplewiki.links;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velvovan.simplewiki.HostTestCase;
import com.velvovan.simplewiki.WikiPluginProperties;
import com.velvovan.simplewiki.persistence.PageViewPersistence;
import com.velvovan.simplewiki.service.PageViewService;

import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

/** The plug-in's menus, panels, tab and remote link renderer on the host's project and issue pages, over HTTP. */
public class HostPageFragmentsTest extends HostTestCase {

    /**
     * The base URL the host puts into links; OldHostVersionFragmentsTest imports it as well.
     */
    static final String BASE = "http://127.0.0.1:2990";

    @BeforeClass
    public static void createPages() throws Exception {
        call("admin", "POST", "/rest/simplewiki/1.0/wiki", "application/json", "{\"name\":\"Login troubleshooting\",\"title\":\"Login help\","
                + "\"body\":\"Steps for DEMO-1\",\"project\":{\"projectKey\":\"DEMO\"}}");
        call("admin", "POST", "/rest/simplewiki/1.0/wiki", "application/json", "{\"name\":\"Release plan\",\"title\":\"Spring release\","
                + "\"body\":\"Dates\",\"project\":{\"projectKey\":\"TEAM\"}}");
    }

    @Test
    public void theMenusOfAThirdProjectShowRecentProjectsRecentPagesAndFavourites() throws Exception {
        PageViewService views = component("pageViewService", PageViewService.class);
        // The service's logView takes no user name, so bob is logged in first; the persistence
        // call in a later test passes the user name and time itself.
        logIn("bob");
        views.logView("Login troubleshooting", "DEMO", "10.0.0.1");
        views.logView("Release plan", "TEAM", "10.0.0.1");
        call("bob", "POST", "/rest/simplewiki/1.0/favorites", "application/x-www-form-urlencoded", "projectKey=TEAM&page=Release%20plan");
        // Browsing an issue in DEMO and then the TEAM project makes TEAM the more recent project,
        // which is why TEAM's link comes before DEMO's below.
        call("bob", "GET", "/browse/DEMO-1", null, null);
        call("bob", "GET", "/browse/TEAM", null, null);

        String page = call("bob", "GET", "/browse/OPS", null, null);
        assertContains(page, "200 ",
                "<a id=\"proj_lnk_10001\" href=\"" + BASE + "/wiki/p/TEAM/view\" title=\"Browse project Team space\">",
                "<a id=\"proj_lnk_10000\" href=\"" + BASE + "/wiki/p/DEMO/view\"",
                "<a id=\"page_lnk_TEAM_Release plan\" href=\"" + BASE + "/wiki/p/TEAM/view/Release%20plan\"",
                "Spring release (TEAM)</a>",
                "<a id=\"page_lnk_DEMO_Login troubleshooting\" href=\"" + BASE + "/wiki/p/DEMO/view/Login%20troubleshooting\"",
                "<a id=\"fav_page_lnk_TEAM_Release plan\" href=\"" + BASE + "/wiki/p/TEAM/view/Release%20plan\"");
        assertFalse(page, page.contains("proj_lnk_10002"));
        // carol has no favourites, so no favourite links appear for her.
        assertFalse(page, call("carol", "GET", "/browse/OPS", null, null).contains("fav_page_lnk_"));
    }

    @Test
    public void recentPagesListTheLimitOfPagesTheUserMayRead() throws Exception {
        call("admin", "POST", "/rest/simplewiki/1.0/wiki", "application/json", page("DEMO", "Roadmap", "Later", ""));
        call("admin", "POST", "/rest/simplewiki/1.0/wiki", "application/json", page("DEMO", "Board notes", "Closed",
                ",\"groups\":[{\"id\":\"jira-administrators\",\"permissionLevel\":[\"READ\"]}]"));
        // With a limit of 2, views from newest to oldest are Board notes (unreadable for carol),
        // Release plan, Login troubleshooting and Roadmap; skipping Board notes leaves the next
        // two, so Roadmap is cut off.
        component("wikiPluginProperties", WikiPluginProperties.class).setNumberOfPagesToShow(2);
        PageViewPersistence views = component("pageViewPersistence", PageViewPersistence.class);
        long now = System.currentTimeMillis();
        // The views are back-dated a second apart, so their order is fixed no matter when the test
        // runs.
        views.logView("Roadmap", "DEMO", "carol", "10.0.0.1", new Date(now - 4000));
        views.logView("Login troubleshooting", "DEMO", "carol", "10.0.0.1", new Date(now - 3000));
        views.logView("Release plan", "TEAM", "carol", "10.0.0.1", new Date(now - 2000));
        views.logView("Board notes", "DEMO", "carol", "10.0.0.1", new Date(now - 1000));

        String page = call("carol", "GET", "/browse/DEMO", null, null);
        assertContains(page, "id=\"page_lnk_TEAM_Release plan\"", "id=\"page_lnk_DEMO_Login troubleshooting\"");
        assertFalse(page, page.contains("page_lnk_DEMO_Board notes") || page.contains("page_lnk_DEMO_Roadmap"));
    }

    @Test
    public void anIssueShowsTheWikiPagesThatMentionIt() throws Exception {
        assertContains(call("carol", "GET", "/browse/DEMO-1", null, null), "<div class=\"web-panel\" id=\"related-pages\"><h2>Wiki pages</h2>",
                "<a href=\"" + BASE + "/wiki/p/DEMO/view/Login%20troubleshooting\">Login help</a> (DEMO)");
        // No page body mentions DEMO-2, so the panel shows its empty text.
        assertContains(call("carol", "GET", "/browse/DEMO-2", null, null), "No wiki page mentions this issue.");
    }

    @Test
    public void aRemoteLinkToAWikiPageShowsItsTitleAndUrl() throws Exception {
        assertContains(call("bob", "GET", "/browse/DEMO-1", null, null),
                "<li><a class=\"simplewiki-remote-link\" href=\"" + BASE + "/wiki/p/DEMO/view/Login%20troubleshooting\">Login troubleshooting</a>");
    }

    @Test
    public void fromVersion64TheProjectPageLinksToTheWikiInsteadOfShowingTheTab() throws Exception {
        String page = call("bob", "GET", "/browse/TEAM", null, null);
        assertContains(page, "<a id=\"project-wiki-link\" href=\"" + BASE + "/wiki/p/TEAM/view\">Wiki</a>");
        // On this host build the project page gets a Wiki link and no tab;
        // OldHostVersionFragmentsTest checks the reverse.
        assertFalse(page, page.contains("project-tab"));
    }

    @Test
    public void anAnonymousVisitorGetsThePages() throws Exception {
        // An anonymous visitor sees the recent projects menu and the wiki link but no recent or
        // favourite pages, and TEAM's project page answers 404.
        String project = call(null, "GET", "/browse/DEMO", null, null);
        assertContains(project, "200 ", "<div class=\"web-section\" id=\"wiki-menu/wiki-recent-projects\">", "id=\"project-wiki-link\"");
        assertFalse(project, project.contains("wiki-recent-pages") || project.contains("wiki-favorite-pages"));
        assertContains(call(null, "GET", "/browse/DEMO-1", null, null), "200 ", "id=\"related-pages\"", "class=\"simplewiki-remote-link\"");
        assertContains(call(null, "GET", "/browse/TEAM", null, null), "404 ");
    }
}
