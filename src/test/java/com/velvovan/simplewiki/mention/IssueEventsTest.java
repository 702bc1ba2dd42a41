/*
 * Creates the page Setup in DEMO, then creates, edits and comments on issues through the host's
 * issue endpoint. After each step it reads the page's referers over REST. The referer list follows
 * the current text of each issue: adding a [!Setup] link adds the issue, and removing the link
 * drops it again.
 */
package com.velvovan.simplewiki.mention;

import static org.junit.Assert.assertEquals;

import com.velvovan.simplewiki.HostTestCase;

import org.junit.Test;

/** The host publishes an IssueEvent when an issue is created, edited or commented, and the plug-in's listener updates the pages it mentions. */
public class IssueEventsTest extends HostTestCase {

    private static final String FORM = "application/x-www-form-urlencoded";
    private static final String REFERERS = "/rest/simplewiki/1.0/mentions/page-referers/DEMO/Setup";

    @Test
    public void issuesThatGainAPageLinkAreListedAsItsReferers() throws Exception {
        call("admin", "POST", "/rest/simplewiki/1.0/wiki", "application/json",
                "{\"name\":\"Setup\",\"title\":\"Setup\",\"body\":\"Install it.\",\"project\":{\"projectKey\":\"DEMO\"}}");
        // The description now links to Setup, so DEMO-3 becomes the only referer.
        assertEquals("200 DEMO-3", call("bob", "POST", "/rest/host/issue/DEMO-3", FORM, "description=Steps+are+on+[!Setup]."));
        assertEquals("200 {\"issues\":[\"DEMO-3\"],\"pages\":[]}", call("bob", "GET", REFERERS, null, null));

        assertEquals("201 DEMO-4", call("admin", "POST", "/rest/host/issue", FORM, "project=DEMO&summary=Document+it&description=See+[!Setup]"));
        assertEquals("200 DEMO-2", call("carol", "POST", "/rest/host/issue/DEMO-2", FORM, "comment=Also+in+[!Setup]"));
        // Rewriting DEMO-3's description without the link removes DEMO-3. The new DEMO-4 and the
        // comment on DEMO-2 keep theirs, listed in that order.
        assertEquals("200 DEMO-3", call("bob", "POST", "/rest/host/issue/DEMO-3", FORM, "description=No+steps."));
        assertEquals("200 {\"issues\":[\"DEMO-4\",\"DEMO-2\"],\"pages\":[]}", call("bob", "GET", REFERERS, null, null));
    }
}
