/*
 * Fetches the plug-in's web resources from the host's download path and checks what their
 * transformers write from the saved settings. Each test first saves, through the admin form, the
 * settings it relies on, since they persist on the host between tests.
 */
package com.velvovan.simplewiki.transformer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvovan.simplewiki.HostTestCase;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/** The web resources as the host serves them through their transformers, over HTTP. */
public class WebResourcesTest extends HostTestCase {

    private static final String RESOURCES = "/download/resources/com.velvovan.simplewiki:";
    private static final String FORM = "application/x-www-form-urlencoded";

    /**
     * Every save also sends the cleanup interval of 20 days and requires the confirmation text, so
     * a failed save stops the test here.
     */
    private static void saveSettings(String form) throws Exception {
        assertTrue(call("admin", "POST", "/secure/SimpleWikiSettings.jspa", FORM, form + "&pageAccessLogCleanupIntervalInDays=20")
                .contains("The settings have been saved."));
    }

    @Test
    public void theSettingsScriptCarriesTheSavedSettings() throws Exception {
        saveSettings("jsErrorLogging=true&showRecentPages=true&numberOfProjectsToShow=2&numberOfPagesToShow=9");
        // Expected body of the settings object: the numbers and the interval come from the saved
        // form.
        String settings = "SimpleWiki.settings = {\n    jsErrorLogging: true,\n    showRecentProjects: false,\n    showRecentPages: true,\n"
                + "    disableAutocomplete: true,\n    showRelatedPages: false,\n    numberOfProjectsToShow: 2,\n    numberOfPagesToShow: 9,\n"
                + "    pageAccessLogCleanupIntervalInDays: 20,\n";
        String script = call("bob", "GET", RESOURCES + "wiki-resources/settings.js", null, null);
        // A logged-in user gets userSettings as an object, while an anonymous call gets null.
        assertTrue(script, script.startsWith("200 /*") && script.endsWith("var SimpleWiki = window.SimpleWiki || {};\n" + settings + "    userSettings: {}\n};\n"));
        assertTrue(call(null, "GET", RESOURCES + "wiki-resources/settings.js", null, null).endsWith(settings + "    userSettings: null\n};\n"));
    }

    @Test
    public void theErrorLoggingScriptIsEmptyWhenLoggingIsOffAndReachesTheLogWhenOn() throws Exception {
        // Saving without jsErrorLogging turns logging off, and the script is then served empty.
        saveSettings("numberOfProjectsToShow=5");
        assertEquals("200 ", call("bob", "GET", RESOURCES + "error-logging/error-logging.js", null, null));

        saveSettings("jsErrorLogging=true");
        String script = call("bob", "GET", RESOURCES + "error-logging/error-logging.js", null, null);
        assertTrue(script, script.contains("request.open(\"POST\", AJS.contextPath() + \"/rest/simplewiki/1.0/log\");"));
        // What the script sends for an error.
        assertEquals("204 ", call("bob", "POST", "/rest/simplewiki/1.0/log", FORM, "message=Script%20error&url=http%3A%2F%2Fx%2Fa.js&line=3&page=http%3A%2F%2Fx%2F"));
        String log = FileUtils.readFileToString(new File(HOME.getRoot(), "log/top-shelf-solutions.log"), "UTF-8");
        // The entry starts with ERROR and two spaces, followed by the fields as JSON.
        assertTrue(log, log.contains("ERROR  {\"line\":\"3\",\"page\":\"http://x/\",\"message\":\"Script error\",\"url\":\"http://x/a.js\"}"));
    }
}
