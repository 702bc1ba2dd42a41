/*
 * Serves an attachment's thumbnail for a path of the form /<id> or /<id>_<name>. getFile parses
 * the id, loads the attachment and asks the thumbnail manager for its thumbnail file.
 * setResponseHeaders always sends inline disposition. It takes both the header file name and the
 * content type from the URL's name part, not from the stored attachment.
 */
package com.velvovan.simplewiki.servlet;

import com.atlassian.jira.exception.AttachmentNotFoundException;
import com.velvovan.simplewiki.WikiOperationException;
import com.velvovan.simplewiki.attachment.AttachmentService;
import com.velvovan.simplewiki.attachment.WikiThumbnailManager;
import com.velvovan.simplewiki.model.Attachment;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class SimpleWikiThumbnailServlet extends SimpleWikiBaseFileServlet {

	// ~ Static fields/initializers
	// =================================================================================
	private static Logger log = Logger.getLogger(SimpleWikiAttachmentServlet.class);

	// ~ Instance fields
	// ================================================================================
	private final AttachmentService attachmentService;
	/**
	 * Maps a loaded attachment to the file actually streamed.
	 */
	private final WikiThumbnailManager wikiThumbnailManager;

	public SimpleWikiThumbnailServlet(AttachmentService attachmentService, WikiThumbnailManager wikiThumbnailManager) {
		super();
		this.attachmentService = attachmentService;
		this.wikiThumbnailManager = wikiThumbnailManager;
	}

	@Override
	protected void setResponseHeaders(HttpServletRequest request, HttpServletResponse response, File attachmentFile) throws WikiOperationException {
		super.setResponseHeaders(request, response, attachmentFile);
		String fileName = getFilename(request);
		// For "/42_pic.png" the header is inline; filename="_pic.png". The MIME type is looked up
		// by that same URL name, so the extension typed in the URL decides it. For "/42" the
		// lookup is done on "42".
		String contentDisposition = String.format("inline; filename=\"%s\"", quoteFilename(fileName));

		response.setHeader("content-disposition", contentDisposition);
		response.setContentType(attachmentService.getMimeTypeByFilename(fileName));
	}

	@Override
	protected File getFile(HttpServletRequest request) throws WikiOperationException {
		Integer id = getAttachmentId(request);
		// The attachment is loaded so the thumbnail manager receives the entity rather than the
		// bare id.
		Attachment attachment = attachmentService.getAttachment(id);
		return wikiThumbnailManager.getThumbnailFileForAttachment(attachment);
	}

	/**
	 * "/7_a_b.png" yields 7, because only the first underscore counts. Text that is not a number
	 * throws AttachmentNotFoundException with that text.
	 */
	private Integer getAttachmentId(HttpServletRequest request) {
		String path = request.getPathInfo();
		int filenameStart = path.indexOf("_");
		String id = filenameStart > -1 ? path.substring(1, filenameStart) : path.substring(1);
		try {
			return Integer.parseInt(id);
		} catch (NumberFormatException e) {
			throw new AttachmentNotFoundException(id);
		}
	}

	/**
	 * Removes characters below 0x20 and DEL, and escapes quotes and backslashes for the quoted
	 * header parameter. For example, a\b"c becomes a\\b\"c. Null stays null.
	 */
	private static String quoteFilename(String filename) {
		if (filename == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(filename.length());
		for (char c : filename.toCharArray()) {
			if (c < 0x20 || c == 0x7f) {
				continue;
			}
			if (c == '"' || c == '\\') {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * The underscore is kept, so "/42_pic.png" gives "_pic.png"; "/42" without a name gives "42".
	 */
	private String getFilename(HttpServletRequest request) {
		String path = request.getPathInfo();
		int filenameStart = path.indexOf("_");
		return filenameStart > -1 ? path.substring(filenameStart) : path.substring(1);
	}
}
