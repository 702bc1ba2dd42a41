/*
 * Drives the administrators' settings screen through HTTP calls and checks both the rendered form
 * and the WikiPluginProperties component fetched by name. Some tests seed that component and check
 * that a GET form reflects it. Others POST a url-encoded form and read the component back, so the
 * component must be the same store the screen reads and writes. A refused value has to leave the
 * stored value as it was, and the form echoes the rejected input with an error.
 */
package com.velvovan.simplewiki.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvovan.simplewiki.HostTestCase;
import com.velvovan.simplewiki.WikiPluginProperties;

import org.junit.Test;

/** The administrators' settings screen over HTTP: it loads the stored settings, saves new ones and refuses numbers out of range. */
public class SettingsScreenTest extends HostTestCase {

    /**
     * GET shows the screen and POST saves it; both go to this one action path and differ only by
     * method.
     */
    private static final String SETTINGS = "/secure/SimpleWikiSettings.jspa";
    private static final String FORM = "application/x-www-form-urlencoded";

    @Test
    public void onlyAdministratorsReachTheSettings() throws Exception {
        // An anonymous caller gets a bare redirect with no body, so the whole answer equals the
        // status prefix; a signed-in non-administrator gets 403 instead.
        assertEquals("302 ", call(null, "GET", SETTINGS, null, null));
        assertTrue(call("bob", "GET", SETTINGS, null, null).startsWith("403 "));
        // The admin reaches the screen even with no licence installed: the licence notice is
        // rendered inside the page rather than blocking it.
        assertContains(call("admin", "GET", SETTINGS, null, null), "<header>Host: Simple Wiki settings</header>",
                "<p>No licence for Simple Wiki is installed. Ask your administrator to install one.</p>");
    }

    @Test
    public void theScreenLoadsTheStoredSettings() throws Exception {
        WikiPluginProperties properties = component("wikiPluginProperties", WikiPluginProperties.class);
        properties.setShowRecentPages(false);
        properties.setEnablePublicPages(true);
        properties.setNumberOfProjectsToShow(6);
        // A box that is off renders with no checked attribute, so the space right after
        // value="true" marks showRecentPages as off and enablePublicPages as on.
        assertContains(call("admin", "GET", SETTINGS, null, null),
                "<input type=\"checkbox\" name=\"showRecentPages\" value=\"true\"> ",
                "<input type=\"checkbox\" name=\"enablePublicPages\" value=\"true\" checked> ",
                "<input type=\"text\" name=\"numberOfProjectsToShow\" value=\"6\">");
    }

    @Test
    public void savingStoresEachSettingUnderItsOwnKey() throws Exception {
        // showRecentProjects is not sent in this form and reads back false in the joined string
        // below.
        String saved = call("admin", "POST", SETTINGS, FORM, "showFavoritePages=true&numberOfProjectsToShow=2"
                + "&numberOfPagesToShow=4&numberOfFavoritePagesToShow=7&pageAccessLogCleanupIntervalInDays=30");
        assertContains(saved, "<p>The settings have been saved.</p>", "name=\"numberOfPagesToShow\" value=\"4\"", "name=\"numberOfFavoritePagesToShow\" value=\"7\"");
        WikiPluginProperties properties = component("wikiPluginProperties", WikiPluginProperties.class);
        // The order of the joined values is showFavoritePages, showRecentProjects, then the four
        // numbers 2, 4, 7 and 30, so one assertion checks all six stored values.
        assertEquals("true false 2 4 7 30", properties.getShowFavoritePages() + " " + properties.getShowRecentProjects() + " "
                + properties.getNumberOfProjectsToShow() + " " + properties.getNumberOfPagesToShow() + " "
                + properties.getNumberOfFavoritePagesToShow() + " " + properties.getPageAccessLogCleanupIntervalInDays());
        // A fresh GET shows that the saved numbers come from storage and not just from the POST's
        // echo.
        assertContains(call("admin", "GET", SETTINGS, null, null), "name=\"numberOfPagesToShow\" value=\"4\"", "name=\"numberOfFavoritePagesToShow\" value=\"7\"");
    }

    @Test
    public void countsOutsideOneToTenAndIntervalsOutsideAYearAreRefused() throws Exception {
        WikiPluginProperties properties = component("wikiPluginProperties", WikiPluginProperties.class);
        properties.setNumberOfPagesToShow(5);
        // 11 is one past the upper bound of 10; the error is placed right after the echoed input,
        // and the stored 5 stays.
        assertContains(call("admin", "POST", SETTINGS, FORM, "numberOfPagesToShow=11&pageAccessLogCleanupIntervalInDays=30"),
                "value=\"11\"></label>\n<span class=\"error\">Enter a number from 1 to 10.</span>");
        assertEquals(5, properties.getNumberOfPagesToShow());
        properties.setPageAccessLogCleanupIntervalInDays(10);
        // 366 is one past 365; the interval's range starts at 0, while the counts' range starts at
        // 1.
        assertContains(call("admin", "POST", SETTINGS, FORM, "pageAccessLogCleanupIntervalInDays=366"),
                "value=\"366\"></label>\n<span class=\"error\">Enter a number from 0 to 365.</span>");
        assertEquals(10, properties.getPageAccessLogCleanupIntervalInDays());
    }
}
