/*
 * Main REST surface under /wiki for pages and projects: it creates, saves, loads, lists, searches,
 * clones and deletes pages and lists projects, delegating the work to WikiService. Loading,
 * project listing and search first check the licence through LicensingUtils and, when unlicensed,
 * answer with its error list instead of data. A single-page load can instead fetch a stored
 * revision from HistoryRegistrationService and, on request, record a view with the client's
 * address through PageViewService. Of the /write variants, only the GET checks write permission
 * here; the others forward to the plain handlers.
 */
package com.velvovan.simplewiki.rest;

import com.atlassian.jira.util.collect.MapBuilder;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.velvovan.jira.licensing.LicensingUtils;
import com.velvovan.simplewiki.WikiOperationException;
import com.velvovan.simplewiki.WikiPermissionException;
import com.velvovan.simplewiki.dto.PageBean;
import com.velvovan.simplewiki.dto.PageBeanList;
import com.velvovan.simplewiki.dto.PageQuery;
import com.velvovan.simplewiki.dto.ProjectBean;
import com.velvovan.simplewiki.dto.ProjectBeanList;
import com.velvovan.simplewiki.history.HistoryRegistrationService;
import com.velvovan.simplewiki.permission.WikiPermissionManager;
import com.velvovan.simplewiki.service.PageViewService;
import com.velvovan.simplewiki.service.WikiService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

@Path("/wiki")
public class WikiResource {
    private static Logger log = Logger.getLogger(WikiResource.class);
    private final LicensingUtils licensingUtils;
    private final WikiService wikiService;
    private final PageViewService pageViewService;
    private final WikiPermissionManager wikiPermissionManager;
    private final HistoryRegistrationService historyRegistrationService;

    public WikiResource(LicensingUtils licensingUtils, WikiService wikiService, PageViewService pageViewService, WikiPermissionManager wikiPermissionManager, HistoryRegistrationService historyRegistrationService) {
        this.licensingUtils = licensingUtils;
        this.wikiService = wikiService;
        this.pageViewService = pageViewService;
        this.wikiPermissionManager = wikiPermissionManager;

        this.historyRegistrationService = historyRegistrationService;
    }

    @POST
    @Consumes({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    public Response createPage(PageBean page) throws WikiOperationException {
        // The bean that WikiService returns, not the request body, is sent back flagged as
        // successful, so fields the service fills in reach the client.
        PageBean bean = wikiService.createPage(page);
        bean.setSuccess(true);
        return Response.ok(bean).build();
    }

    @PUT
    @Consumes({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    public Response savePage(PageBean page) throws WikiOperationException {
        // As with createPage, the reply is the bean WikiService returns after saving.
        PageBean bean = wikiService.savePage(page);
        bean.setSuccess(true);
        return Response.ok(bean).build();
    }

    /**
     * One GET serves both page lists and single pages. With no page name it lists pages, filtered
     * by any tag parameters, by project key when one is given and otherwise by project id. With a
     * page name it loads that page, by id when no key is given. With a key, a changeId selects a
     * stored revision; otherwise the current page is loaded and, if trackUsage is set, a view is
     * logged. Anonymous callers are admitted.
     */
    @GET
    @Consumes({MediaType.APPLICATION_FORM_URLENCODED})
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    @AnonymousAllowed
    public Response loadPage(@QueryParam("page") String page,
                             @QueryParam("projectKey") String projectKey,
                             @QueryParam("projectId") Long projectId,
                             @QueryParam("changeId") Integer changeId,
                             @QueryParam("trackUsage") boolean trackUsage,
                             @QueryParam("tag") Set<String> tag,
                             @QueryParam("failOnForbidden") @DefaultValue("true") boolean failOnForbidden,
                             @Context HttpServletRequest request) throws WikiOperationException {
        if (!licensingUtils.isLicensed()) {
            // When unlicensed, the licence errors are returned under the key errors, with 403 by
            // default or with 200 when failOnForbidden=false is sent.
            Map<String, List<String>> response = Collections.singletonMap("errors", licensingUtils.getLicenseErrors());
            return Response.status(failOnForbidden ? Response.Status.FORBIDDEN : Response.Status.OK).entity(response).build();
        }
        DefaultRestResponse result;
        if (StringUtils.isEmpty(page)) {
            PageQuery pageQuery = new PageQuery();
            // Tags are set only when at least one tag parameter was sent; JAX-RS supplies an empty
            // set for an absent collection parameter, so an untagged query leaves the filter
            // unset.
            if (!tag.isEmpty()) {
                pageQuery.setTags(tag);
            }
            // The key wins over the id: projectId is used only when projectKey is null or empty,
            // so key="" with id=10000 lists the pages of project 10000.
            if (StringUtils.isEmpty(projectKey)) {
                result = wikiService.getPagesList(projectId, pageQuery);
            } else {
                result = wikiService.getPagesList(projectKey, pageQuery);
            }
        } else {
            if (StringUtils.isEmpty(projectKey)) {
                result = wikiService.getPageBean(projectId, page);
            } else {
                // changeId is only honoured on the project-key path; on the id path it is ignored,
                // as is trackUsage, and revision loads never log a view.
                if (changeId != null) {
                    result = historyRegistrationService.getPageBeanForChangeId(projectKey, page, changeId);
                } else {
                    result = wikiService.getPageBean(projectKey, page);
                    if (trackUsage) {
                        // Views are logged only for current-page loads by key, with the address
                        // picked by getClientIpAddress.
                        pageViewService.logView(page, projectKey, getClientIpAddress(request));
                    }
                }
            }
        }
        // Each branch above assigns result, so one success flag and one reply cover lists, pages
        // and revisions alike.
        result.setSuccess(true);
        return Response.ok(result).build();
    }


    /**
     * Takes the same parameters as loadPage except failOnForbidden, which is fixed to true, so an
     * unlicensed instance always answers 403 here. Write access is checked only when a page name
     * is given, using the project key; list requests pass straight through.
     */
    @GET
    @Consumes({MediaType.APPLICATION_FORM_URLENCODED})
    @Path("write")
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    public Response loadPageWithWritePermissionCheck(@QueryParam("page") String page,
                                                     @QueryParam("projectKey") String projectKey,
                                                     @QueryParam("projectId") Long projectId,
                                                     @QueryParam("changeId") Integer changeId,
                                                     @QueryParam("trackUsage") boolean trackUsage,
                                                     @QueryParam("tag") Set<String> tags,
                                                     @Context HttpServletRequest request) throws WikiOperationException {
        if (StringUtils.isNotEmpty(page)) {
            if (!wikiPermissionManager.hasWriteAccessToPage(projectKey, page)) {
                // WikiExceptionMapper turns this exception into 403, and it is thrown before any
                // page is loaded.
                throw new WikiPermissionException("Invalid write permissions");
            }
        }
        return loadPage(page, projectKey, projectId, changeId, trackUsage, tags, true, request);
    }


    @POST
    @Path("write")
    @Consumes({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    public Response createPageW(PageBean page) throws WikiOperationException {
        // Forwards unchanged to createPage; this class adds no permission check on this path.
        return createPage(page);
    }


    @PUT
    @Path("write")
    public Response savePageW(PageBean page) throws WikiOperationException {
        return savePage(page);
    }

    @DELETE
    @Path("write")
    public Response deletePageW(@FormParam("page") String page,
                                @FormParam("projectKey") String projectKey) {
        // Forwards the form fields to deletePage, which handles its own failures.
        return deletePage(page, projectKey);
    }


    @DELETE
    @Consumes({MediaType.APPLICATION_FORM_URLENCODED})
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    public Response deletePage(@FormParam("page") String page,
                               @FormParam("projectKey") String projectKey
    ) {
        DefaultRestResponse result = new DefaultRestResponse();
        try {
            wikiService.deletePage(projectKey, page);
            result.setSuccess(true);
        } catch (WikiOperationException ex) {
            result.setSuccess(false);
            result.setError(ex.getMessage());
            log.error("Can't load wiki page " + page, ex);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(result).build();
        }
        return Response.ok(result).build();
    }

    @GET
    @Path("/projects")
    @Consumes({MediaType.APPLICATION_FORM_URLENCODED})
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    public Response loadProjects(@QueryParam("projectKey") String projectKey) throws WikiOperationException {
        // Unlicensed here always yields 403, because this endpoint has no failOnForbidden switch.
        // With a key the result holds that single project; otherwise it holds every project
        // WikiService returns.
        if (!licensingUtils.isLicensed()) {
            Map<String, List<String>> response = Collections.singletonMap("errors", licensingUtils.getLicenseErrors());
            return Response.status(Response.Status.FORBIDDEN).entity(response).build();
        }
        ProjectBeanList result = new ProjectBeanList();
        if (StringUtils.isEmpty(projectKey)) {
            List<ProjectBean> projects = wikiService.getProjects();
            result.setProjects(projects);
        } else {
            ProjectBean bean = wikiService.getProject(projectKey);
            result.setProjects(Collections.singletonList(bean));
        }
        return Response.ok(result).build();
    }


    @POST
    @Path("/search")
    @Consumes({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    public Response searchPages(PageQuery pageQuery,
                                @QueryParam("failOnForbidden") @DefaultValue("true") boolean failOnForbidden
    ) throws WikiOperationException {
        if (!licensingUtils.isLicensed()) {
            // The unlicensed reply also echoes the query's project key as projectName next to the
            // errors.
            Map<String, Object> response = MapBuilder.build(
                    "errors", licensingUtils.getLicenseErrors(),
                    "projectName", pageQuery.getProjectKey()
            );
            return Response.status(failOnForbidden ? Response.Status.FORBIDDEN : Response.Status.OK).entity(response).build();
        }
        // start and limit are read before the search because paging is applied here, in memory, to
        // the full list WikiService returns.
        Integer limit = pageQuery.getLimit();
        Integer start = pageQuery.getStart();

        PageBeanList pageBeanList = wikiService.getPagesList(pageQuery);

        // Paging is applied only when at least one of start and limit was sent; a missing limit
        // means the rest of the list and a missing start means 0.
        if (limit != null || start != null) {
            List<PageBean> found = pageBeanList.getPages();
            if (limit == null) limit = found.size();
            if (start == null) start = 0;
            int from = Math.max(start, 0);
            // The sum is done in long so a large start plus limit cannot overflow int; for 25
            // pages with start 20 and limit 10, from is 20 and to is 25, giving five pages. A
            // negative start clamps from to 0 while to is still start plus limit.
            int to = (int) Math.min((long) start + limit, found.size());
            // When start lies past the end, to is below from; the max keeps the capacity from
            // going negative, the loop adds nothing, and an empty page is returned.
            List<PageBean> result = new ArrayList<PageBean>(Math.max(to - from, 0));
            for (int i = from; i < to; i++) {
                result.add(found.get(i));
            }
            pageBeanList.setPages(result);
        }
        pageBeanList.setSuccess(true);
        return Response.ok(pageBeanList).build();
    }

    @POST
    @Path("/clone")
    @Consumes({MediaType.APPLICATION_FORM_URLENCODED})
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    public Response clonePage(@FormParam("srcPage") String srcPage,
                              @FormParam("srcProjectKey") String srcProjectKey,
                              @FormParam("dstPage") String dstPage,
                              @FormParam("title") String title,
                              @DefaultValue("true") @FormParam("includeTags") Boolean includeTags,
                              @DefaultValue("true") @FormParam("includeFiles") Boolean includeFiles
    ) throws WikiOperationException {
        // includeTags and includeFiles default to true when absent and go to WikiService.clonePage
        // with the source, destination and title exactly as received.
        PageBean bean = wikiService.clonePage(srcProjectKey, srcPage, dstPage, title, includeTags, includeFiles);
        bean.setSuccess(true);
        return Response.ok(bean).build();
    }

    /**
     * Headers are tried in this order and the first usable value wins, so X-Forwarded-For takes
     * precedence. The value is returned as sent, so a multi-hop X-Forwarded-For list comes back
     * whole.
     */
    private static final String[] IP_ADDRESS_HEADERS = {
            "X-Forwarded-For", "Proxy-Client-IP", "WL-Proxy-Client-IP", "HTTP_X_FORWARDED_FOR",
            "HTTP_X_FORWARDED", "HTTP_X_CLUSTER_CLIENT_IP", "HTTP_CLIENT_IP", "HTTP_FORWARDED_FOR",
            "HTTP_FORWARDED", "HTTP_VIA", "REMOTE_ADDR"};

    // First usable proxy header value, otherwise the request's remote address
    private String getClientIpAddress(HttpServletRequest request) {
        for (String header : IP_ADDRESS_HEADERS) {
            String ip = request.getHeader(header);
            // A missing or empty value, or the literal unknown in any case, is skipped; for
            // example "Unknown" in X-Forwarded-For moves the search on to Proxy-Client-IP.
            if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
                continue;
            }
            return ip;
        }
        return request.getRemoteAddr();
    }
}
