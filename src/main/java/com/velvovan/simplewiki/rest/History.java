/*
 * Serves a wiki's change history over REST: a simple GET listing, a POST search driven by a
 * HistoryQuery body, a page's version list, and restoring a page to an earlier change. Reads go
 * through HistoryRegistrationService.getLastHistoryEntries or getPageVersions. When a project key
 * is given, WikiService adds that project's details to the response. The two listing methods share
 * one call shape: a single project key or user becomes a one-entry map with value true, or null
 * when blank. Only the search variant supplies dates, users and a holder for the total count.
 */
package com.velvovan.simplewiki.rest;

import com.velvovan.simplewiki.WikiOperationException;
import com.velvovan.simplewiki.dto.ChangeBean;
import com.velvovan.simplewiki.dto.EntriesListResponse;
import com.velvovan.simplewiki.dto.HistoryBean;
import com.velvovan.simplewiki.dto.HistoryQuery;
import com.velvovan.simplewiki.dto.PageBean;
import com.velvovan.simplewiki.dto.ProjectBean;
import com.velvovan.simplewiki.history.HistoryRegistrationService;
import com.velvovan.simplewiki.service.WikiService;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.mutable.MutableLong;
import org.apache.log4j.Logger;

@Path("/history")
public class History {
	private static Logger log = Logger.getLogger(History.class);

	private HistoryRegistrationService historyRegistrationService;
	private WikiService wikiService;

	public History(HistoryRegistrationService historyRegistrationService, WikiService wikiService) {
		this.historyRegistrationService = historyRegistrationService;
		this.wikiService = wikiService;
	}

	@GET
	@Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
	public Response getHistory(
			@QueryParam("projectKey") String projectKey,
			@QueryParam("page") String page,
			@QueryParam("start") Integer start,
			@QueryParam("maxCount") Integer maxCount) throws WikiOperationException {
		HistoryBean response = new HistoryBean();
		// Project key "ABC" becomes {ABC=true}, and an empty or missing key passes null; the same
		// key is also passed separately as the project argument.
		Map<String, Boolean> keys = StringUtils.isEmpty(projectKey) ? null :
				Collections.singletonMap(projectKey, Boolean.TRUE);
		// start and maxCount are null when absent from the query. The date, user and total
		// arguments are all null here, so this listing reports no total.
		List<ChangeBean> changes = historyRegistrationService.getLastHistoryEntries(
				start, maxCount, keys, page, projectKey, null, null, null);
		response.setChanges(changes);

		if (StringUtils.isNotEmpty(projectKey)) {
			ProjectBean projectBean = wikiService.getProject(projectKey);
			response.setProjectBean(projectBean);
		}
		response.setSuccess(true);
		return Response.ok(response).build();
	}

	@GET
	@Path("versions")
	@Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
	public Response getVersions(
			@QueryParam("projectKey") String projectKey,
			@QueryParam("page") String page,
			@DefaultValue("false") @QueryParam("showValues") Boolean showValues
	) throws WikiOperationException {
		EntriesListResponse<ChangeBean> response = new EntriesListResponse<ChangeBean>();
		// showValues is false unless the query asks otherwise and is passed to the service
		// unchanged.
		List<ChangeBean> changes = historyRegistrationService.getPageVersions(page, projectKey, showValues);
		response.setEntries(changes);
		response.setSuccess(true);
		return Response.ok(response).build();
	}

	@PUT
	@Path("versions")
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
	public Response restoreVersion(
			@FormParam("projectKey") String projectKey,
			@FormParam("page") String page,
			@FormParam("changeId") Integer changeId
	) throws WikiOperationException {
		// The restored page comes back as the response body, flagged successful; a failed restore
		// throws instead.
		PageBean bean = historyRegistrationService.restorePage(page, projectKey, changeId);
		bean.setSuccess(true);
		return Response.ok(bean).build();
	}

	@POST
	@Path("search")
	@Consumes({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
	@Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
	public Response getHistory(HistoryQuery query) throws WikiOperationException {
		HistoryBean response = new HistoryBean();
		String projectKey = query.getProjectKey();
        Map<String, Boolean> keys = null;
		if (StringUtils.isNotEmpty(projectKey)) {
            keys = Collections.singletonMap(projectKey, true);
        }
		Map<String, Boolean> users = null;
		if (StringUtils.isNotEmpty(query.getUser())) {
            users = Collections.singletonMap(query.getUser(), true);
        }
		// Starts at 0 and is handed to the service, which may store the overall match count in it.
		// That value goes into the response as total, next to the possibly shorter list of
		// changes.
		MutableLong total = new MutableLong();
        List<ChangeBean> changes = historyRegistrationService.getLastHistoryEntries(query.getStart(), query.getMaxCount(),
                keys, query.getPage(), projectKey, query.getUpdateDates(), users, total);
        response.setChanges(changes);

		if (StringUtils.isNotEmpty(projectKey)) {
			ProjectBean projectBean = wikiService.getProject(projectKey);
			response.setProjectBean(projectBean);
		}
		response.setTotal(total.toLong());
		response.setSuccess(true);
		return Response.ok(response).build();
	}
}
