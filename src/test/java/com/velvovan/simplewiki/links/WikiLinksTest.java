/*
 * Creates wiki pages in project DEMO through the started host's REST API, then checks how bracket
 * link markup renders through /render and what the image macro returns when it is called directly.
 * Each test saves its pages before using them. The render request names the project and the
 * current page in its JSON body. The image test first stores an attachment through the attachment
 * service. It then hands the macro a render context that carries the project and page objects
 * under the simplewiki keys.
 */
package com.velvovan.simplewiki.links;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.atlassian.jira.issue.fields.renderer.IssueRenderContext;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.v2.macro.MacroException;
import com.velvovan.simplewiki.HostTestCase;
import com.velvovan.simplewiki.attachment.AttachmentService;
import com.velvovan.simplewiki.service.WikiService;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** Wiki links through /render on the started host, and the image macro behind the licence check. */
public class WikiLinksTest extends HostTestCase {

    /**
     * Builds the JSON body for saving a page in DEMO with body "x". Name and title are pasted in
     * unescaped, so they must not contain quotes or backslashes.
     */
    static String page(String name, String title) {
        return "{\"name\":\"" + name + "\",\"title\":\"" + title + "\",\"body\":\"x\",\"project\":{\"projectKey\":\"DEMO\"}}";
    }

    @Test
    public void linksGoToPagesOfTheSameProject() throws Exception {
        String json = "application/json";
        // Both saves must answer with status 200 before rendering; otherwise the expected labels
        // below would not match.
        assertTrue(call("admin", "POST", "/rest/simplewiki/1.0/wiki", json, page("Start", "Start")).startsWith("200 "));
        assertTrue(call("admin", "POST", "/rest/simplewiki/1.0/wiki", json, page("Release plan", "Plan & dates")).startsWith("200 "));
        // The Java "\\n" becomes a JSON \n escape, so each one is a real line break in the markup,
        // and every break comes back as "<br/>\n". "[label!page]" takes the given label. "[!page]"
        // takes the stored title, so "Release plan" shows as "Plan & dates". "[no link]" has no
        // "!" and stays literal. A page that was never saved, such as Missing, still gets a full
        // link that shows its name.
        String markup = "See [the plan!Release plan]\\n[!Release plan]\\n[!Missing]\\n[no link]\\n[a!Start] or [b!Missing] !logo.png!";
        // The space in "Release plan" becomes %20 in the href, and the "&" of the title is escaped
        // to "&amp;". "!logo.png!" yields the licence error block rather than an image.
        assertEquals("200 See <a href=\"http://127.0.0.1:2990/wiki/p/DEMO/view/Release%20plan\" class=\"wiki-link page-hover\""
                + " rel=\"Release plan\" data-project=\"DEMO\" data-page=\"Release plan\">the plan</a><br/>\n"
                + "<a href=\"http://127.0.0.1:2990/wiki/p/DEMO/view/Release%20plan\" class=\"wiki-link page-hover\""
                + " rel=\"Release plan\" data-project=\"DEMO\" data-page=\"Release plan\">Plan &amp; dates</a><br/>\n"
                + "<a href=\"http://127.0.0.1:2990/wiki/p/DEMO/view/Missing\" class=\"wiki-link page-hover\""
                + " rel=\"Missing\" data-project=\"DEMO\" data-page=\"Missing\">Missing</a><br/>\n[no link]<br/>\n"
                + "<a href=\"http://127.0.0.1:2990/wiki/p/DEMO/view/Start\" class=\"wiki-link page-hover\""
                + " rel=\"Start\" data-project=\"DEMO\" data-page=\"Start\">a</a> or "
                + "<a href=\"http://127.0.0.1:2990/wiki/p/DEMO/view/Missing\" class=\"wiki-link page-hover\""
                + " rel=\"Missing\" data-project=\"DEMO\" data-page=\"Missing\">b</a> "
                + "<div class=\"aui-message aui-message-error\"><p>No licence for Simple Wiki is installed. Ask your administrator to install one.</p></div>\n",
                call("bob", "POST", "/rest/simplewiki/1.0/render", json,
                        "{\"unrenderedMarkup\":\"" + markup + "\",\"projectId\":\"DEMO\",\"pagename\":\"Start\"}"));
    }

    @Test
    public void wikiImageShowsAnAttachmentOfThePage() throws Exception {
        assertTrue(call("admin", "POST", "/rest/simplewiki/1.0/wiki", "application/json", page("Pictures", "Pictures")).startsWith("200 "));
        // The direct service and macro calls below run as admin.
        logIn("admin");
        File file = HOME.newFile();
        Files.write(file.toPath(), "text".getBytes("UTF-8"));
        // The file name contains a space so that the URL encoding is exercised; the returned id
        // becomes part of the expected URL.
        int id = component("attachmentService", AttachmentService.class).addAttachment("DEMO", "Pictures", "a b.txt", file).getId();
        // No issue is attached to the context; only the two parameters added next carry the
        // project and the page.
        RenderContext context = new IssueRenderContext(null);
        context.addParam("simplewiki-project", component("hostProjects", ProjectManager.class).getProjectObjByKey("DEMO"));
        context.addParam("simplewiki-page", component("wikiService", WikiService.class).getPage("DEMO", "Pictures"));
        WikiImageMacro image = module(WikiImageMacro.class);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("filename", "a b.txt");
        // The attachment URL is the id, an underscore and the encoded name, for example id 5 gives
        // ".../page-attachment/5_a%20b.txt".
        String url = "http://127.0.0.1:2990/plugins/servlet/page-attachment/" + id + "_a%20b.txt";
        assertEquals("<img src=\"" + url + "\" data-attachment-id=\"" + id + "\"/>\n", image.doExecute(params, "", context));
        // Positional parameter "0" set to "thumbnail" wraps a thumbnail image in a link to the
        // full file that opens in a new tab. Only the prefix is compared, since the rest of the
        // thumbnail URL is not fixed here.
        params.put("0", "thumbnail");
        assertTrue(image.doExecute(params, "", context).startsWith("<a href=\"" + url + "\" target=\"_blank\"><img src=\"http://127.0.0.1:2990/plugins/servlet/page-thumbnail/"));
        // A file name with no attachment on the page makes doExecute throw instead of returning
        // markup.
        params.put("filename", "missing.png");
        try {
            image.doExecute(params, "", context);
            fail();
        } catch (MacroException e) {
            assertEquals("File not found: missing.png", e.getMessage());
        }
    }
}
