/*
 * Starts its own host from a copy of the sample data in which only the build version string is
 * changed, then fetches the TEAM project page as bob and checks the older layout. The host field
 * inherited from HostTestCase is set here, so the inherited call helper talks to this host.
 */
package com.velvovan.simplewiki.links;

import static com.velvovan.simplewiki.links.HostPageFragmentsTest.BASE;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velvovan.simplewiki.HostTestCase;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.Host;

/** Before host version 6.4 the project page shows the wiki tab and not the wiki link. */
public class OldHostVersionFragmentsTest extends HostTestCase {

    /** Shadows HostTestCase.startHost: the sample data with buildVersion 6.3.0. */
    @BeforeClass
    public static void startHost() throws Exception {
        // The copy is written under HOME, so the shared sample file stays unchanged for the other
        // test classes.
        File data = HOME.newFile("data-6.3.json");
        String sample = FileUtils.readFileToString(new File("stubs/sample-data.json"), StandardCharsets.UTF_8);
        // replace needs the exact text, including the space after the colon; if the sample's
        // version string were written differently, the copy would keep 7.13.0 and the page would
        // show the newer layout.
        FileUtils.writeStringToFile(data, sample.replace("\"buildVersion\": \"7.13.0\"", "\"buildVersion\": \"6.3.0\""), StandardCharsets.UTF_8);
        host = new Host(data, HOME.newFolder("home"), 0);
        // The host must be started before any call, since every test here goes over HTTP.
        host.start();
    }

    @Test
    public void beforeVersion64TheProjectPageShowsTheWikiTabInsteadOfTheLink() throws Exception {
        String page = call("bob", "GET", "/browse/TEAM", null, null);
        assertTrue(page, page.contains("<div class=\"project-tab\" id=\"wiki-project-tab\"><h2>Wiki</h2>\n"
                + "<p><a class=\"simplewiki-project-wiki\" href=\"" + BASE + "/wiki/p/TEAM/view\">Wiki of Team space</a></p>"));
        assertFalse(page, page.contains("project-wiki-link"));
    }
}
