/*
 * Serves a stored attachment file for a request path of the form /<id> or /<id>_<name>. The class
 * overrides two hooks of the base file servlet. getFile parses the id and looks the attachment up,
 * then builds the disk path from the id alone through the path manager. setResponseHeaders parses
 * the id again and takes the header file name from the stored attachment. It chooses download or
 * inline display by checking whether the name or MIME type is executable.
 */
package com.velvovan.simplewiki.servlet;

import com.atlassian.jira.exception.AttachmentNotFoundException;
import com.velvovan.simplewiki.WikiOperationException;
import com.velvovan.simplewiki.attachment.AttachmentHelper;
import com.velvovan.simplewiki.attachment.AttachmentPathManager;
import com.velvovan.simplewiki.attachment.AttachmentService;
import com.velvovan.simplewiki.model.Attachment;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class SimpleWikiAttachmentServlet extends SimpleWikiBaseFileServlet {

	// ~ Static fields/initializers
	// =================================================================================
	private static Logger log = Logger.getLogger(SimpleWikiAttachmentServlet.class);

	private static final String CONTENT_DISPOSITION_ATTACHMENT = "attachment";
	private static final String CONTENT_DISPOSITION_INLINE = "inline";

	private final AttachmentService attachmentService;
	private final AttachmentPathManager attachmentPathManager;

	/**
	 * Created in the constructor rather than injected, so each servlet instance has its own
	 * helper.
	 */
	private AttachmentHelper attachmentHelper;

	public SimpleWikiAttachmentServlet(AttachmentService attachmentService, AttachmentPathManager attachmentPathManager) {
		super();
		this.attachmentService = attachmentService;
		this.attachmentHelper = new AttachmentHelper();
		this.attachmentPathManager = attachmentPathManager;
	}

	@Override
	protected void setResponseHeaders(HttpServletRequest request, HttpServletResponse response, File attachmentFile) throws WikiOperationException {
		super.setResponseHeaders(request, response, attachmentFile);
		// The id is parsed from the path again, not passed down from getFile. The file name in the
		// header comes from the stored attachment, not from the URL.
		Integer id = getAttachmentId(request);
		Attachment attachment = attachmentService.getAttachment(id);
		// A stored name of a"b.png that is not executable gives: inline; filename="a\"b.png".
		String contentDisposition = String.format("%s; filename=\"%s\"", getContentDisposition(attachment), quoteFilename(attachment.getFilename()));

		response.setHeader("Content-disposition", contentDisposition);
		response.setContentType(attachmentService.getMimeTypeByAttachment(id));
	}

	@Override
	protected File getFile(HttpServletRequest request) throws WikiOperationException {
		Integer id = getAttachmentId(request);
		// The lookup result is not used; only the id goes into the path.
		attachmentService.getAttachment(id);
		String path = attachmentPathManager.buildAttachmentPath(id);
		return new File(path);
	}

	/**
	 * Path info "/42_report.pdf" yields 42, the text between the leading slash and the first
	 * underscore, and "/42" also yields 42. "/abc" or "/" throws AttachmentNotFoundException
	 * carrying "abc" or the empty text.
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
	 * Drops control characters below 0x20 and DEL, and puts a backslash before each quote or
	 * backslash, so the name stays inside the quoted filename parameter. For example, my "x".txt
	 * becomes my \"x\".txt. A null name returns null, which String.format then prints as null.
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
	 * When the file name or the MIME type is flagged executable, the result is attachment, which
	 * tells the browser to download the file instead of rendering it. Every other file is served
	 * inline.
	 */
	private String getContentDisposition(Attachment attachment) throws WikiOperationException {
		final String mimeType = attachmentService.getMimeTypeByAttachment(attachment.getID());
		final String filename = attachment.getFilename();

		if (attachmentHelper.isExecutableFileExtension(filename) || attachmentHelper.isExecutableContentType(mimeType)) {
			return CONTENT_DISPOSITION_ATTACHMENT;
		} else {
			return CONTENT_DISPOSITION_INLINE;
		}
	}

}
