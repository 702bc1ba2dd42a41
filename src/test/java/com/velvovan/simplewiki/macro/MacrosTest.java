/*
 * Exercises the plug-in's macros on the started host in two ways: through /render as different
 * users, and by calling doExecute on each macro module directly. Direct calls use the context
 * built by context(), which carries the DEMO project and the Macros page. Tests that log in first
 * depend on the current user, for time zones, issue visibility and filters. Parameter errors are
 * turned into the HTML a page would show by passing the IncorrectParamException to the
 * macro-error.vm template. The Macros page is created once for the whole class, before any test
 * runs.
 */
package com.velvovan.simplewiki.macro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.atlassian.jira.issue.fields.renderer.IssueRenderContext;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.v2.macro.MacroException;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.velvovan.simplewiki.HostTestCase;
import com.velvovan.simplewiki.IncorrectParamException;
import com.velvovan.simplewiki.service.WikiService;

import java.io.StringWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The macros on the started host: the licence template and {private} through /render, and the work
 * behind the licence check through doExecute with the context WikiServiceImpl.renderWiki builds.
 */
public class MacrosTest extends HostTestCase {

    /**
     * anonymousAllowed is true, so an anonymous /render of this page is accepted and {private} can
     * be checked with no user.
     */
    static final String PAGE = "{\"name\":\"Macros\",\"title\":\"Macros\",\"body\":\"x\",\"anonymousAllowed\":true,\"project\":{\"projectKey\":\"DEMO\"}}";

    /**
     * Runs once before all tests of the class; every test reads the Macros page it creates.
     */
    @BeforeClass
    public static void createPage() throws Exception {
        assertTrue(call("admin", "POST", "/rest/simplewiki/1.0/wiki", "application/json", PAGE).startsWith("200 "));
    }

    /**
     * markup goes into the JSON unescaped, so callers write line breaks as "\\n" and must avoid
     * raw quotes.
     */
    static String render(String user, String markup) throws Exception {
        return call(user, "POST", "/rest/simplewiki/1.0/render", "application/json",
                "{\"unrenderedMarkup\":\"" + markup + "\",\"projectId\":\"DEMO\",\"pagename\":\"Macros\"}");
    }

    /**
     * The page is looked up after createPage has run, so getPage finds it.
     */
    static RenderContext context() throws Exception {
        RenderContext context = new IssueRenderContext(null);
        context.addParam("simplewiki-project", component("hostProjects", ProjectManager.class).getProjectObjByKey("DEMO"));
        context.addParam("simplewiki-page", component("wikiService", WikiService.class).getPage("DEMO", "Macros"));
        return context;
    }

    /**
     * Takes alternating names and values, for example params("value", "40") gives {value=40}. An
     * odd count makes namesAndValues[i + 1] run past the end and throw.
     */
    static Map<String, Object> params(String... namesAndValues) {
        Map<String, Object> params = new HashMap<String, Object>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            params.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return params;
    }

    /** The macro-error.vm that AbstractMacro.execute shows for the IncorrectParamException of doExecute. */
    static String error(AbstractMacro macro, Map<String, Object> params, String body) throws Exception {
        try {
            // Only IncorrectParamException is caught; any other MacroException propagates and
            // fails the test.
            macro.doExecute(params, body, context());
        } catch (IncorrectParamException e) {
            StringWriter html = new StringWriter();
            // The exception is passed under the key "exception", which the template reads for its
            // message.
            component("templateRenderer", TemplateRenderer.class).render("qs/macro/macro-error.vm",
                    Collections.<String, Object>singletonMap("exception", e), html);
            return html.toString();
        }
        // Reached only when doExecute returned normally, so a missing parameter check fails
        // loudly.
        throw new AssertionError("no parameter error");
    }

    @Test
    public void theLicenceTemplateShowsFromTheStart() throws Exception {
        // "<" in plain text is escaped to "&lt;". {lozenge} renders the licence error block in
        // place of its content. The unknown {nosuch} stays as literal text.
        assertEquals("200 a &lt; b<br/>\n<div class=\"aui-message aui-message-error\"><p>No licence for Simple Wiki is installed."
                + " Ask your administrator to install one.</p></div>\n<br/>\n{nosuch}",
                render("admin", "a < b\\n{lozenge}Done{lozenge}\\n{nosuch}"));
    }

    @Test
    public void privateShowsItsRenderedBodyToUsersOnly() throws Exception {
        // A logged-in user sees the body rendered and escaped. An anonymous request (null user)
        // gets nothing between "Hi " and "!".
        assertEquals("200 Hi a &lt; b!", render("bob", "Hi {private}a < b{private}!"));
        assertEquals("200 Hi !", render(null, "Hi {private}a < b{private}!"));
    }

    @Test
    public void dateShowsInTheUsersZone() throws Exception {
        logIn("admin");
        DateMacro date = module(DateMacro.class);
        // The same 10:00 UTC instant shows as 11:00 CET for admin and as 05:00 EST for bob, so the
        // output follows each user's zone. Seconds in the input are optional.
        assertEquals("<span class=\"date\">Fri, 2 Jan 2026 11:00 CET</span>\n", date.doExecute(params(), "2026-01-02 10:00 UTC", context()));
        logIn("bob");
        assertEquals("<span class=\"date\">Fri, 2 Jan 2026 05:00 EST</span>\n", date.doExecute(params(), "2026-01-02 10:00:00 UTC", context()));
        // An unparsable body is reported as a parameter error, so the message appears in the error
        // template.
        assertEquals("<div class=\"aui-message aui-message-error\">Can not parse date: 2 January</div>\n", error(date, params(), "2 January"));
    }

    @Test
    public void expanderWrapsItsBodyUnderAnIdPerContext() throws Exception {
        ExpanderMacro expander = module(ExpanderMacro.class);
        RenderContext context = context();
        // The id joins "expander-", the identity hash of the context and a counter. The first call
        // in a context ends in 0 and the second in 1, so the counter runs per context.
        String id = "expander-" + System.identityHashCode(context);
        assertEquals("<details id=\"" + id + "0\" class=\"expander\"><summary>Show more</summary><b>one</b></details>\n",
                expander.doExecute(params(), "<b>one</b>", context));
        assertTrue(expander.doExecute(params(), "two", context).startsWith("<details id=\"" + id + "1\""));
    }

    @Test
    public void fancyTableAndLayoutWrapTheirBodyAndProgressRendersFromItsParams() throws Exception {
        // The fancy table passes its body through unchanged. The layout escapes its body, turning
        // "&" into "&amp;". Progress ignores its body and writes the value both as the attribute
        // and as the label "40%".
        assertEquals("<div class=\"aui-fancytable\">||a||b||\n|1|2|</div>\n", module(FancyTableMacro.class).doExecute(params(), "||a||b||\n|1|2|", context()));
        assertEquals("<div class=\"aui-layout\">Left &amp; right</div>\n", module(LayoutMacro.class).doExecute(params(), "Left & right", context()));
        assertEquals("<progress class=\"aui-progress-indicator\" value=\"40\" max=\"100\">40%</progress>\n",
                module(ProgressMacro.class).doExecute(params("value", "40"), "ignored", context()));
    }

    @Test
    public void iconNeedsItsType() throws Exception {
        IconMacro icon = module(IconMacro.class);
        assertEquals("<span class=\"aui-icon aui-icon-small aui-iconfont-add\">add</span>\n", icon.doExecute(params("icontype", "add"), "", context()));
        try {
            // A missing icontype throws MacroException directly rather than
            // IncorrectParamException, so it is caught here instead of through error().
            icon.doExecute(params(), "", context());
            fail();
        } catch (MacroException e) {
            assertEquals("No icontype parameter specified", e.getMessage());
        }
    }

    @Test
    public void issueShowsABrowsableIssueByKey() throws Exception {
        logIn("admin");
        IssueMacro issue = module(IssueMacro.class);
        // The lower-case key "demo-2" resolves to DEMO-2. The fields list may hold spaces after
        // its commas. timeRemaining is formatted as "3h 30m".
        assertEquals("<span class=\"issue\"><a href=\"http://127.0.0.1:2990/browse/DEMO-2\">DEMO-2</a> <span class=\"summary\">Add export to CSV</span>"
                + " <span class=\"status\">In Progress</span> <span class=\"estimate\">3h 30m</span></span>\n",
                issue.doExecute(params("key", "demo-2", "fields", "summary, status, timeRemaining"), "", context()));
        // DEMO-3 is wrapped in <del>, so its link shows struck through.
        assertTrue(issue.doExecute(params("key", "DEMO-3"), "", context()).contains("<del><a href=\"http://127.0.0.1:2990/browse/DEMO-3\">DEMO-3</a></del>"));
        // Without a key the message has nothing after "Invalid issue key". With an unknown key,
        // the key is appended.
        assertEquals("<div class=\"aui-message aui-message-error\">Invalid issue key</div>\n", error(issue, params(), ""));
        assertEquals("<div class=\"aui-message aui-message-error\">Invalid issue key DEMO-9</div>\n", error(issue, params("key", "DEMO-9"), ""));
        logIn("dave");
        // As dave, OPS-1 gives the same message as a key that does not exist.
        assertEquals("<div class=\"aui-message aui-message-error\">Invalid issue key OPS-1</div>\n", error(issue, params("key", "OPS-1"), ""));
    }

    @Test
    public void issueListSearchesByJqlAndByFilter() throws Exception {
        logIn("admin");
        IssueListMacro list = module(IssueListMacro.class);
        // Key order comes from the query's ORDER BY key DESC. Each requested field follows the key
        // link in a span named after the field.
        String demo = list.doExecute(params("jql", "project = DEMO ORDER BY key DESC", "fields", "assignee"), "", context());
        assertEquals("<ul class=\"issue-list\">\n"
                + "<li class=\"issue\"><del><a href=\"http://127.0.0.1:2990/browse/DEMO-3\">DEMO-3</a></del> <span class=\"assignee\">Bob Builder</span></li>\n"
                + "<li class=\"issue\"><a href=\"http://127.0.0.1:2990/browse/DEMO-2\">DEMO-2</a> <span class=\"assignee\">Alice Admin</span></li>\n"
                + "<li class=\"issue\"><a href=\"http://127.0.0.1:2990/browse/DEMO-1\">DEMO-1</a> <span class=\"assignee\">Bob Builder</span></li>\n</ul>\n", demo);
        assertEquals("<ul class=\"issue-list\">\n<li class=\"issue\"><a href=\"http://127.0.0.1:2990/browse/OPS-2\">OPS-2</a></li>\n"
                + "<li class=\"issue\"><a href=\"http://127.0.0.1:2990/browse/DEMO-2\">DEMO-2</a></li>\n</ul>\n", list.doExecute(params("filter", "10400"), "", context()));
        // "-key" shows each issue's own summary in place of its key.
        assertEquals("<ul class=\"issue-list\">\n<li class=\"issue\"><a href=\"http://127.0.0.1:2990/browse/OPS-2\">Renew the TLS certificate</a></li>\n"
                + "<li class=\"issue\"><a href=\"http://127.0.0.1:2990/browse/DEMO-2\">Add export to CSV</a></li>\n</ul>\n",
                list.doExecute(params("filter", "10400", "fields", "-key"), "", context()));
        // A quoted filter name and the value -1 give the same list as filter id 10400 for admin.
        assertEquals(list.doExecute(params("filter", "10400"), "", context()), list.doExecute(params("filter", "\"My open issues\""), "", context()));
        assertEquals(list.doExecute(params("filter", "10400"), "", context()), list.doExecute(params("filter", "-1"), "", context()));
        assertEquals("<div class=\"aui-message aui-message-error\">no jql or filter specified</div>\n", error(list, params(), ""));
        assertEquals("<div class=\"aui-message aui-message-error\">can not set filter and jql at the same time</div>\n",
                error(list, params("jql", "key = DEMO-1", "filter", "10400"), ""));
        // Filter 10401 is rejected for admin, yet bob's table below reads it, so which filter ids
        // are accepted depends on the current user. The negative id -3 is rejected even though -1
        // is accepted.
        assertEquals("<div class=\"aui-message aui-message-error\">Invalid filter id: 10401</div>\n", error(list, params("filter", "10401"), ""));
        assertEquals("<div class=\"aui-message aui-message-error\">Invalid filter id: -3</div>\n", error(list, params("filter", "-3"), ""));
        assertEquals("<div class=\"aui-message aui-message-error\">Invalid filter name: Nope</div>\n", error(list, params("filter", "Nope"), ""));
        // An unusable JQL query is echoed back in the message.
        assertEquals("<div class=\"aui-message aui-message-error\">Invalid jql: component = Web</div>\n", error(list, params("jql", "component = Web"), ""));
    }

    @Test
    public void issueTableHasAHeaderAndARowPerIssue() throws Exception {
        logIn("bob");
        // Run as bob, who can use filter 10401.
        String table = module(IssueTableMacro.class).doExecute(params("filter", "10401", "fields", "summary,priority,timeSpent"), "", context());
        // The table id carries a varying number, so the whole output is matched as a regex. The
        // Key column always comes first, then the fields in the order given. An issue with no time
        // spent gets an empty cell.
        assertTrue(table, table.matches("<table id=\"issuetable-\\d+\" class=\"aui issue-table\">\n<thead><tr><th class=\"key\">Key</th>\n"
                + "<th class=\"summary\">Summary</th><th class=\"priority\">Priority</th><th class=\"timeSpent\">Time spent</th></tr>\n</thead>\n<tbody>\n"
                + "<tr><td class=\"key\"><a href=\"http://127.0.0.1:2990/browse/DEMO-1\">DEMO-1</a></td>\n"
                + "<td class=\"summary\">Login page shows a blank screen</td><td class=\"priority\">Major</td><td class=\"timeSpent\"></td></tr>\n"
                + "<tr><td class=\"key\"><a href=\"http://127.0.0.1:2990/browse/DEMO-2\">DEMO-2</a></td>\n"
                + "<td class=\"summary\">Add export to CSV</td><td class=\"priority\">Minor</td><td class=\"timeSpent\">1h 30m</td></tr>\n"
                + "<tr><td class=\"key\"><del><a href=\"http://127.0.0.1:2990/browse/DEMO-3\">DEMO-3</a></del></td>\n"
                + "<td class=\"summary\">Typo in the welcome message</td><td class=\"priority\">Trivial</td><td class=\"timeSpent\"></td></tr>\n"
                + "</tbody>\n</table>\n"));
    }

    @Test
    public void lozengeIsSolidUnlessSaidOtherwise() throws Exception {
        LozengeMacro lozenge = module(LozengeMacro.class);
        // Surrounding spaces of the body are trimmed. Without a solid parameter the lozenge has no
        // subtle class.
        assertEquals("<span class=\"aui-lozenge\">Done</span>\n", lozenge.doExecute(params(), " Done ", context()));
        assertEquals("<span class=\"aui-lozenge aui-lozenge-subtle\">Done</span>\n", lozenge.doExecute(params("solid", "false"), "Done", context()));
    }

    @Test
    public void messageWrapsItsRenderedBody() throws Exception {
        // Unlike the layout, the message leaves its body unescaped, so "<b>" stays a tag.
        assertEquals("<div class=\"aui-message\"><b>Note</b></div>\n", module(MessageMacro.class).doExecute(params(), "<b>Note</b>", context()));
    }
}
