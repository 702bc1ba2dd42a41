/*
 * Two REST endpoints around wiki page security. One removes a page's permission setting through
 * WikiPermissionManager; the other lists a project's roles from WikiService. Both catch
 * WikiOperationException themselves and log it. They then put its message into a
 * DefaultRestResponse with success false instead of letting it propagate.
 */
package com.velvovan.simplewiki.rest;

import com.velvovan.simplewiki.WikiOperationException;
import com.velvovan.simplewiki.dto.SecurityEntities;
import com.velvovan.simplewiki.permission.WikiPermissionManager;
import com.velvovan.simplewiki.service.WikiService;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.log4j.Logger;

@Path("/pagepermission")
public class PagePermissionResourse {

	private final static Logger log = Logger.getLogger(PagePermissionResourse.class);

	private final WikiService wikiService;
	private final WikiPermissionManager wikiPermissionManager;

	public PagePermissionResourse(
			WikiService wikiService,
			WikiPermissionManager wikiPermissionManager) {
		this.wikiService = wikiService;
		this.wikiPermissionManager = wikiPermissionManager;
	}

	@DELETE
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
	public Response removePermission(
			@QueryParam("page") String page,
			@QueryParam("projectKey") String projectKey) {
		// page and projectKey come from the query string, not a form body. A failure still answers
		// 200, so clients must check success and error in the body.
		DefaultRestResponse result = new DefaultRestResponse();
		try {
			wikiPermissionManager.removePagePermission(projectKey, page);
			result.setSuccess(true);
		} catch (WikiOperationException ex) {
			result.setSuccess(false);
			result.setError(ex.getMessage());
			log.error("Can't change permission for page " + page, ex);
		}
		return Response.ok(result).build();
	}

	@GET
	@Path("{projectKey}/role")
	@Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
	public Response getProjectRoles(@PathParam("projectKey") String projectKey) {
		try {
			SecurityEntities entities = wikiService.getProjectRoles(projectKey);
			return Response.ok(entities).build();
		} catch (WikiOperationException ex) {
			DefaultRestResponse result = new DefaultRestResponse();
			result.setSuccess(false);
			result.setError(ex.getMessage());
			log.error("Can't get roles list for project " + projectKey, ex);
			// Unlike removePermission, a failure here is reported with status 500. Success returns
			// the SecurityEntities directly rather than a wrapped response.
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(result).build();
		}
	}
}
