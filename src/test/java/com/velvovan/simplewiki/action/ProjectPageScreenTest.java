/*
 * Drives the wiki page screen over HTTP against the started host. Two DEMO pages are created once,
 * one open to anonymous users and one not, and each test then fetches a screen and checks its
 * markup. Every screen carries the licence error, so these tests cover rendering and login
 * handling, not licensed content.
 */
package com.velvovan.simplewiki.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvovan.simplewiki.HostTestCase;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.BeforeClass;
import org.junit.Test;

/** The page screen behind the pretty URLs, decorated by SiteMesh, and its default command, over HTTP. */
public class ProjectPageScreenTest extends HostTestCase {

    /**
     * The licensing message, wrapped in a paragraph as the screen renders it.
     */
    private static final String LICENCE_ERROR = "<p>No licence for Simple Wiki is installed. Ask your administrator to install one.</p>";

    @BeforeClass
    public static void createPages() throws Exception {
        String wiki = "/rest/simplewiki/1.0/wiki";
        // anonymousAllowed makes this the page an anonymous user can read through the public URL.
        call("admin", "POST", wiki, "application/json", "{\"name\":\"Open house\",\"body\":\"x\",\"project\":{\"projectKey\":\"DEMO\"},\"anonymousAllowed\":true}");
        // Without anonymousAllowed this page stays private, which the anonymous tests rely on.
        call("admin", "POST", wiki, "application/json", "{\"name\":\"Closed\",\"body\":\"x\",\"project\":{\"projectKey\":\"DEMO\"}}");
    }

    @Test
    public void aLoggedInUserSeesTheLicenceErrorOnTheDecoratedScreen() throws Exception {
        String screen = call("bob", "GET", "/wiki/p/DEMO/view/Closed", null, null);
        // The prefix pins the decorator's head and header, so the check fails if the screen is
        // served undecorated.
        assertTrue(screen, screen.startsWith("200 <!DOCTYPE html>\n<html><head><title>Wiki</title></head>\n<body><header>Host: Wiki</header>"));
        assertContains(screen, "<span class=\"simplewiki-project-key\">DEMO</span>", "<span class=\"simplewiki-page-name\">Closed</span>",
                LICENCE_ERROR, "<p class=\"simplewiki-logged-in\">You are logged in.</p>");
    }

    @Test
    public void anAnonymousUserGetsALoginLinkOnAPrivatePage() throws Exception {
        // The login link carries this screen's own path, URL-encoded, as os_destination.
        assertContains(call(null, "GET", "/wiki/p/DEMO/view/Closed", null, null), LICENCE_ERROR,
                "<a href=\"/login.jsp?os_destination=%2Fwiki%2Fp%2FDEMO%2Fview%2FClosed\">Log in to see this page.</a>");
    }

    @Test
    public void anAnonymousUserSeesAPublicPage() throws Exception {
        String screen = call(null, "GET", "/wiki/public/DEMO/view/Open%20house", null, null);
        assertContains(screen, "<span class=\"simplewiki-page-name\">Open house</span>", LICENCE_ERROR,
                "<p class=\"simplewiki-anonymous\">You are viewing a public page without logging in.</p>");
        // A public page shows no login link.
        assertTrue(screen, !screen.contains("login.jsp"));
    }

    @Test
    public void theDefaultCommandSendsAnonymousUsersToTheLogin() throws Exception {
        // Opened directly rather than through connect, so the request carries no credentials and
        // no Accept header.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + host.getPort() + "/secure/wiki!default.jspa").openConnection();
        connection.setInstanceFollowRedirects(false);
        // Redirects are not followed, so the 302 and its Location header stay visible.
        assertEquals(302, connection.getResponseCode());
        assertEquals("http://127.0.0.1:" + host.getPort() + "/login.jsp?os_destination=%2Fsecure%2Fwiki%21default.jspa", connection.getHeaderField("Location"));
    }
}
