/*
 * Exposes a wiki page's attachments over REST: listing, multipart upload and deletion. Each
 * request delegates storage to the injected AttachmentService and wraps the result in a response
 * bean with its success flag set. An upload copies each incoming file part into its own temporary
 * file, then hands that file to the service along with the project key and page text decoded from
 * the other form parts. The temporary file is removed once the service call returns or fails. An
 * empty file name, project or page surfaces as WikiOperationException rather than as a response
 * with success false.
 */
package com.velvovan.simplewiki.rest;

import com.atlassian.plugins.rest.common.multipart.FilePart;
import com.atlassian.plugins.rest.common.multipart.MultipartFormParam;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.velvovan.simplewiki.WikiOperationException;
import com.velvovan.simplewiki.attachment.AttachmentService;
import com.velvovan.simplewiki.dto.AttachmentBean;
import com.velvovan.simplewiki.dto.AttachmentBeanList;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * REST service that allows to manipulate attached files for the wiki page
 */
@Path("/attachments")
public class Attachments {

	/**
	 * Prefix and suffix for the temporary upload copies made by writeToTempFile, so each copy gets
	 * a name like simplewiki-attachment-<random digits>.tmp in the JVM's temp directory.
	 */
	public static String TEMP_ATTACHMENT_PREFIX = "simplewiki-attachment-";
	public static String TEMP_ATTACHMENT_POSTFIX = ".tmp";

	private AttachmentService attachmentService;

	public Attachments(AttachmentService attachmentService) {
		this.attachmentService = attachmentService;
	}

	@GET
	@AnonymousAllowed
	@Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
	public Response getAttachments(
			@QueryParam("projectKey") String projectKey,
			@QueryParam("page") String page) throws WikiOperationException {
		// Listing is open to anonymous callers; what comes back for an unknown project or page is
		// up to the service.
		AttachmentBeanList attachments = new AttachmentBeanList();
		attachments.setAttachments(attachmentService.getAttachmentsByPage(projectKey, page));
		attachments.setSuccess(true);
		return Response.ok(attachments).build();
	}

	@POST
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	public Response upload(
		   @MultipartFormParam("projectKey") FilePart projectKey,
		   @MultipartFormParam("page") FilePart page,
		   @MultipartFormParam("file") Collection<FilePart> fileParts,
		   @Context HttpServletRequest httpRequest
	) throws IOException, WikiOperationException {
		List<AttachmentBean> beans = new ArrayList<AttachmentBean>();
		// Used below to decode the projectKey and page parts; a null encoding makes IOUtils fall
		// back to the platform default charset.
		String encoding = httpRequest.getCharacterEncoding();
		for (FilePart filePart : fileParts) {
			// Files are handled one at a time, so a nameless part aborts the request after earlier
			// files have already been stored. An empty collection yields an empty list with
			// success true.
			if (StringUtils.isEmpty(filePart.getName())) {
				throw new WikiOperationException("File name is empty");
			}
			File tempFile = writeToTempFile(filePart);
			// Strips any client-side directory, so "C:\docs\a.png" or "/tmp/a.png" is stored as
			// "a.png".
			String filename = FilenameUtils.getName(filePart.getName());
			try {
				AttachmentBean bean = attachmentService.addAttachment(
						getStringValue(projectKey, encoding),
						getStringValue(page, encoding),
						filename, tempFile);
				beans.add(bean);
			} finally {
				// A stored file was moved away; one the service refused is removed here.
				tempFile.delete();
			}
		}

		AttachmentBeanList attachments = new AttachmentBeanList();
		attachments.setAttachments(beans);
		attachments.setSuccess(true);

		return Response.ok(attachments).build();
	}

	@DELETE
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
	public Response deleteAttachment(
			@FormParam("attachmentId") Integer attachmentId,
			@FormParam("projectKey") String projectKey,
			@FormParam("page") String page
	) throws WikiOperationException {
		DefaultRestResponse response = new DefaultRestResponse();
		if (StringUtils.isEmpty(projectKey)) {
			throw new WikiOperationException("Project is empty");
		}
		if (StringUtils.isEmpty(page)) {
			throw new WikiOperationException("Page name is empty");
		}
		// Without an id nothing is deleted and success is left unset, yet the answer is still 200.
		if (attachmentId != null) {
			attachmentService.deleteAttachment(attachmentId, projectKey, page);
			response.setSuccess(true);
		}
		return Response.ok(response).build();
	}

	private File writeToTempFile(FilePart filePart) throws IOException {
		File file = File.createTempFile(TEMP_ATTACHMENT_PREFIX, TEMP_ATTACHMENT_POSTFIX);
		// Files the upload leaves behind are removed when the JVM exits.
		file.deleteOnExit();
		filePart.write(file);
		return file;
	}

	private String getStringValue(FilePart filePart, String encoding) throws IOException {
		return IOUtils.toString(filePart.getInputStream(), encoding);
	}
}
