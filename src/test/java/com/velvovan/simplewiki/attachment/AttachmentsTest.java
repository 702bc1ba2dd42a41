/*
 * Exercises file attachments end to end against a running host. Pages are created through the wiki
 * REST resource, files are posted as hand-built multipart forms, and results are read back from
 * the attachments listing as JSON. Each test creates its own page, so every listing starts empty
 * and its indexes follow upload order. Download and thumbnail checks follow the URLs given in the
 * listing entries, while the image macro is invoked by reflection on the host's module instance.
 */
package com.velvovan.simplewiki.attachment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.atlassian.jira.issue.fields.renderer.IssueRenderContext;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.renderer.RenderContext;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.velvovan.simplewiki.HostTestCase;
import com.velvovan.simplewiki.SimpleWikiUrlManager;
import com.velvovan.simplewiki.links.WikiImageMacro;
import com.velvovan.simplewiki.macro.AbstractMacro;
import com.velvovan.simplewiki.persistence.AttachmentPersistence;
import com.velvovan.simplewiki.service.WikiService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

/** The attachment jobs over HTTP: the /attachments resource and the two servlets under /plugins/servlet/. */
public class AttachmentsTest extends HostTestCase {

    /**
     * Upload (multipart POST), listing (GET with projectKey and page in the query) and delete
     * (url-encoded DELETE) all share this resource path.
     */
    private static final String ATTACHMENTS = "/rest/simplewiki/1.0/attachments";
    /**
     * Two lines of UTF-8 text, 24 bytes in all (14 plus 10); the listing's fileSize for the text
     * file is compared with this array's length.
     */
    private static final byte[] TEXT = "Meeting notes\nversion 1\n".getBytes(StandardCharsets.UTF_8);

    @Test
    public void uploadsAnImageAndATextFile() throws Exception {
        createPage("Upload");
        // The files argument alternates name and bytes, so this sends two files in one form. Each
        // part is sent as application/octet-stream, so the image/png and text/plain in the answer
        // come from the server, not from the request.
        String uploaded = upload("admin", "Upload", "diagram.png", png(640, 480), "notes.txt", TEXT);
        assertTrue(uploaded, uploaded.startsWith("200 {\"success\":true"));
        assertTrue(uploaded, uploaded.contains("\"fileName\":\"diagram.png\"") && uploaded.contains("\"mimeType\":\"image/png\""));
        assertTrue(uploaded, uploaded.contains("\"fileName\":\"notes.txt\"") && uploaded.contains("\"mimeType\":\"text/plain\""));
    }

    @Test
    public void listsTheFilesOfAPage() throws Exception {
        createPage("List");
        upload("admin", "List", "diagram.png", png(640, 480), "notes.txt", TEXT);
        JsonArray files = list("List");
        // Index 0 is the image and index 1 is the text file, matching the upload order.
        assertEquals(2, files.size());
        assertEquals("diagram.png", files.get(0).getAsJsonObject().get("fileName").getAsString());
        assertEquals(TEXT.length, files.get(1).getAsJsonObject().get("fileSize").getAsInt());
        assertTrue(files.get(1).getAsJsonObject().get("lastVersion").getAsBoolean());
    }

    @Test
    public void downloadsEachFileAsUploadedExecutableOnesAsAttachment() throws Exception {
        createPage("Download");
        byte[] image = png(640, 480);
        // A third file whose bytes are a script, used to check that such content is served as a
        // download rather than inline.
        byte[] html = "<script>alert(1)</script>".getBytes(StandardCharsets.UTF_8);
        upload("admin", "Download", "diagram.png", image, "notes.txt", TEXT, "page.html", html);
        JsonArray files = list("Download");

        // The files were uploaded by admin and are fetched here by bob, another user who can read
        // the page.
        HttpURLConnection imageFile = get("bob", url(files, 0));
        assertArrayEquals(image, IOUtils.toByteArray(imageFile.getInputStream()));
        assertEquals("image/png", imageFile.getContentType());
        assertEquals("inline; filename=\"diagram.png\"", imageFile.getHeaderField("Content-Disposition"));
        HttpURLConnection textFile = get("bob", url(files, 1));
        assertArrayEquals(TEXT, IOUtils.toByteArray(textFile.getInputStream()));
        assertEquals("inline; filename=\"notes.txt\"", textFile.getHeaderField("Content-Disposition"));
        HttpURLConnection htmlFile = get("bob", url(files, 2));
        assertArrayEquals(html, IOUtils.toByteArray(htmlFile.getInputStream()));
        // The HTML comes back byte for byte but with attachment disposition, so a browser saves it
        // instead of rendering its script, while the image and the text stay inline.
        assertEquals("attachment; filename=\"page.html\"", htmlFile.getHeaderField("Content-Disposition"));
    }

    @Test
    public void theThumbnailOfAnImageIsASmallerPng() throws Exception {
        createPage("Thumbnail");
        upload("admin", "Thumbnail", "diagram.png", png(640, 480));
        int id = list("Thumbnail").get(0).getAsJsonObject().get("id").getAsInt();
        // The listing has no thumbnail URL, so it is built from the stored attachment record
        // fetched by the listed id.
        String url = component("simpleWikiUrlManager", SimpleWikiUrlManager.class)
                .getThumbnailUrl(component("attachmentPersistence", AttachmentPersistence.class).getAttachment(id));
        HttpURLConnection thumbnail = get("bob", url);
        assertEquals("image/png", thumbnail.getContentType());
        BufferedImage scaled = ImageIO.read(new ByteArrayInputStream(IOUtils.toByteArray(thumbnail.getInputStream())));
        // The host's thumbnails are at most 200 x 200; the ratio stays.
        assertEquals(200, scaled.getWidth());
        // 640 x 480 is scaled by 640 / 200 = 3.2 on both sides, which gives 200 x 480 / 3.2 = 150.
        assertEquals(150, scaled.getHeight());
    }

    @Test
    public void aNewVersionOfAFileNameBecomesTheLastVersion() throws Exception {
        createPage("Versions");
        upload("admin", "Versions", "notes.txt", TEXT);
        // The same file name uploaded again, by another user, adds a second version instead of
        // replacing the first, so the listing grows to two entries.
        upload("bob", "Versions", "notes.txt", "version 2".getBytes(StandardCharsets.UTF_8));
        JsonArray files = list("Versions");
        assertEquals(2, files.size());
        assertEquals(false, files.get(0).getAsJsonObject().get("lastVersion").getAsBoolean());
        assertEquals(true, files.get(1).getAsJsonObject().get("lastVersion").getAsBoolean());
        // The URL of the newer entry serves the new content.
        assertEquals("version 2", IOUtils.toString(get("bob", url(files, 1)).getInputStream(), StandardCharsets.UTF_8));
    }

    @Test
    public void deletesAFile() throws Exception {
        createPage("Delete");
        upload("admin", "Delete", "diagram.png", png(640, 480), "notes.txt", TEXT);
        JsonArray files = list("Delete");
        // The id of the text file, the second listed entry, is the one deleted.
        String id = files.get(1).getAsJsonObject().get("id").getAsString();
        assertEquals("200 {\"success\":true}", call("bob", "DELETE", ATTACHMENTS, "application/x-www-form-urlencoded",
                "attachmentId=" + id + "&projectKey=DEMO&page=Delete"));
        assertEquals(1, list("Delete").size());
        // A file no page links to any more is nobody's to read; its upload stays in the stream.
        assertEquals(403, get("bob", url(files, 1)).getResponseCode());
        String stream = call("bob", "GET", "/plugins/servlet/streams?key=DEMO", null, null);
        assertTrue(stream, stream.startsWith("200 ") && stream.contains("attached a file to page"));
    }

    @Test
    public void aReaderWithoutWriteAccessIsRefused() throws Exception {
        // carol may read this page through her group, but not write it.
        call("admin", "POST", "/rest/simplewiki/1.0/wiki", "application/json", "{\"name\":\"Board\",\"title\":\"Board\",\"body\":\"\","
                + "\"project\":{\"projectKey\":\"DEMO\"},\"groups\":[{\"id\":\"support\",\"permissionLevel\":[\"READ\"]}]}");
        upload("admin", "Board", "notes.txt", TEXT);
        String id = list("Board").get(0).getAsJsonObject().get("id").getAsString();
        String upload = upload("carol", "Board", "other.txt", TEXT);
        // A refused upload comes back as a 500 with a JSON error, and the refused delete below as
        // a 403; in both cases the one file stays.
        assertTrue(upload, upload.startsWith("500 ") && upload.contains("\"error\":\"Invalid page permission\""));
        String delete = call("carol", "DELETE", ATTACHMENTS, "application/x-www-form-urlencoded", "attachmentId=" + id + "&projectKey=DEMO&page=Board");
        assertTrue(delete, delete.startsWith("403 "));
        assertEquals(1, list("Board").size());
    }

    @Test
    public void anEmptyFileNameIsRefused() throws Exception {
        createPage("Nameless");
        // An empty name gives filename="" in the part header, and nothing is stored.
        String refused = upload("admin", "Nameless", "", TEXT);
        assertTrue(refused, refused.startsWith("500 ") && refused.contains("\"error\":\"File name is empty\""));
        assertEquals(0, list("Nameless").size());
    }

    @Test
    public void attachmentLinksGoToTheFileOrSayItIsMissing() throws Exception {
        createPage("Links");
        upload("admin", "Links", "notes.txt", TEXT);
        String id = list("Links").get(0).getAsJsonObject().get("id").getAsString();
        // The existing file links to its servlet URL, whose last segment is the id, an underscore
        // and the name; the missing file links to the page view with a not-found text.
        assertEquals("200 <a href=\"http://127.0.0.1:2990/plugins/servlet/page-attachment/" + id + "_notes.txt\" target=\"_blank\">notes.txt</a>"
                + " <a href=\"http://127.0.0.1:2990/wiki/p/DEMO/view/Links\" target=\"_blank\">File (gone.txt) not found</a>",
                call("bob", "POST", "/rest/simplewiki/1.0/render", "application/json",
                        "{\"unrenderedMarkup\":\"[^notes.txt] [^gone.txt]\",\"projectId\":\"DEMO\",\"pagename\":\"Links\"}"));
    }

    @Test
    public void theImageMacroShowsTheImageOrItsThumbnail() throws Exception {
        createPage("Images");
        upload("admin", "Images", "diagram.png", png(640, 480));
        int id = list("Images").get(0).getAsJsonObject().get("id").getAsInt();
        String base = "http://127.0.0.1:2990/plugins/servlet/";
        // With only a filename, the macro emits a plain img tag for the full file, carrying the
        // attachment id.
        assertEquals("<img src=\"" + base + "page-attachment/" + id + "_diagram.png\" data-attachment-id=\"" + id + "\"/>\n",
                image("filename", "diagram.png"));
        // Adding thumbnail 1 wraps a thumbnail img in a link to the full file that opens in a new
        // window.
        assertEquals("<a href=\"" + base + "page-attachment/" + id + "_diagram.png\" target=\"_blank\"><img src=\"" + base + "page-thumbnail/"
                + id + "_diagram.png\" data-attachment-id=\"" + id + "\"/></a>\n", image("filename", "diagram.png", "1", "thumbnail"));
    }

    /** WikiImageMacro's work behind the licence check, in the render context WikiServiceImpl.renderWiki builds for the page. */
    private static String image(String... params) throws Exception {
        Map<String, Object> macroParams = new HashMap<String, Object>();
        // Parameters come as key, value pairs, so the number of arguments must be even.
        for (int i = 0; i < params.length; i += 2) {
            macroParams.put(params[i], params[i + 1]);
        }
        // The macro runs as the signed-in user, so bob is logged in before it is called.
        logIn("bob");
        // The context always names project DEMO and page Images, so this helper only fits images
        // uploaded to that page.
        RenderContext context = new IssueRenderContext(null);
        context.addParam("simplewiki-project", component("hostProjects", ProjectManager.class).getProjectObjByKey("DEMO"));
        context.addParam("simplewiki-page", component("wikiService", WikiService.class).getPage("DEMO", "Images"));
        // doExecute is looked up on AbstractMacro, where it is declared, made accessible, and then
        // invoked with an empty body on the macro instance the host holds.
        Method doExecute = AbstractMacro.class.getDeclaredMethod("doExecute", Map.class, String.class, RenderContext.class);
        doExecute.setAccessible(true);
        return (String) doExecute.invoke(module(WikiImageMacro.class), macroParams, "", context);
    }

    private static void createPage(String name) throws IOException {
        call("admin", "POST", "/rest/simplewiki/1.0/wiki", "application/json",
                "{\"name\":\"" + name + "\",\"title\":\"" + name + "\",\"body\":\"\",\"project\":{\"projectKey\":\"DEMO\"}}");
    }

    private static JsonArray list(String page) throws IOException {
        String listed = call("admin", "GET", ATTACHMENTS + "?projectKey=DEMO&page=" + page, null, null);
        // The answer starts with a three-digit status and a space, so substring(4) leaves the JSON
        // body, whose attachments array is returned.
        return new JsonParser().parse(listed.substring(4)).getAsJsonObject().getAsJsonArray("attachments");
    }

    /** The URL SimpleWikiUrlManager gave for the file at that index. */
    private static String url(JsonArray files, int index) {
        return files.get(index).getAsJsonObject().get("url").getAsString();
    }

    /** Opens a URL of the host's base URL on the started host, as the user. */
    private static HttpURLConnection get(String user, String url) throws IOException {
        // Only the path of the absolute URL is kept; connect opens that path on the started host.
        return connect(user, "GET", new URL(url).getPath());
    }

    /** POSTs a multipart form of projectKey DEMO, the page and the files (name, bytes, name, bytes...), as the user. */
    private static String upload(String user, String page, Object... files) throws IOException {
        // Each part starts with -- and this boundary, and the form ends with the boundary followed
        // by --.
        String boundary = "----attachments-test";
        ByteArrayOutputStream form = new ByteArrayOutputStream();
        form.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"projectKey\"\r\n\r\nDEMO\r\n").getBytes(StandardCharsets.UTF_8));
        form.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"page\"\r\n\r\n" + page + "\r\n").getBytes(StandardCharsets.UTF_8));
        for (int i = 0; i < files.length; i += 2) {
            // Each file becomes a part named file, so several files share one field name.
            form.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + files[i] + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            // The object after each name is cast to byte[]; any other type there throws
            // ClassCastException.
            form.write((byte[]) files[i + 1]);
            form.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        form.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));

        // The whole form is built in memory first and then written to the connection in one go.
        HttpURLConnection connection = connect(user, "POST", ATTACHMENTS);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            form.writeTo(out);
        }
        return answer(connection);
    }

    private static byte[] png(int width, int height) throws IOException {
        // A black RGB image with a single red diagonal, so the result is a small but real PNG that
        // ImageIO can read back.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            // Multiplying before dividing keeps the row exact in integers; for 640 x 480, x = 320
            // gives y = 240, and the last column, 639, gives 479, still inside the image.
            image.setRGB(x, x * height / width, 0xff0000);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
