/*
 * Manages a wiki page's comments over REST: anonymous listing by project and page, plus form-based
 * create, update and delete, all delegated to CommentService. Create and update wrap the single
 * returned comment in a one-element entries list, so every answer has the same list shape as the
 * listing. Service failures propagate as WikiOperationException instead of becoming a response
 * with success false.
 */
package com.velvovan.simplewiki.rest;

import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.velvovan.simplewiki.WikiOperationException;
import com.velvovan.simplewiki.dto.CommentBean;
import com.velvovan.simplewiki.dto.EntriesListResponse;
import com.velvovan.simplewiki.service.CommentService;

import java.io.IOException;
import java.util.Collections;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/comments")
public class PageComments {

	private final CommentService commentService;

	public PageComments(CommentService commentService) {
		this.commentService = commentService;
	}

	@GET
	@AnonymousAllowed
	@Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
	public Response getComments(
			@QueryParam("projectKey") String projectKey,
			@QueryParam("page") String page
	) throws WikiOperationException {
		// Anonymous callers may read comments; whatever list the service returns becomes the
		// entries.
		final EntriesListResponse<CommentBean> comments = new EntriesListResponse<CommentBean>();
		comments.setEntries(commentService.getCommentsByPage(projectKey, page));
		comments.setSuccess(true);
		return Response.ok(comments).build();
	}

	@POST
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
	public Response createComment(
			@FormParam("projectKey") String projectKey,
			@FormParam("page") String page,
			@FormParam("text") String text
	) throws WikiOperationException {
		final EntriesListResponse<CommentBean> response = new EntriesListResponse<CommentBean>();
		// No checks on project, page or text happen here; any validation is left to the service.
		CommentBean comment = commentService.createComment(projectKey, page, text);
		response.setEntries(Collections.singletonList(comment));
		response.setSuccess(true);
		return Response.ok(response).build();
	}

	@PUT
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
	public Response updateComment(
			@FormParam("commentId") Integer commentId,
			@FormParam("text") String text
	) throws IOException, WikiOperationException {
		EntriesListResponse<CommentBean> response = new EntriesListResponse<CommentBean>();
		// Only the comment id and new text are sent; the page is not named, so the id alone picks
		// the comment.
		CommentBean comment = commentService.updateComment(commentId, text);
		response.setEntries(Collections.singletonList(comment));
		response.setSuccess(true);
		return Response.ok(response).build();
	}

	@DELETE
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
	public Response deleteComment(
			@FormParam("commentId") Integer commentId
	) throws WikiOperationException {
		DefaultRestResponse response = new DefaultRestResponse();
		// A missing commentId deletes nothing and leaves success unset, yet still answers 200.
		if (commentId != null) {
			commentService.deleteComment(commentId);
			response.setSuccess(true);
		}
		return Response.ok(response).build();
	}
}
