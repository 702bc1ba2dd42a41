/*
 * Serves page-view records as JSON: every view by one user, or the views of one page. Page views
 * can be narrowed by an optional date range, user and IP address. Date filters arrive as
 * yyyy-MM-dd text and are parsed with a per-thread formatter before PageViewService is queried.
 * The list the service returns is then handed, with start and limit, to
 * PaginationUtils.doPagination.
 */
package com.velvovan.simplewiki.rest;

import com.velvovan.simplewiki.PaginationUtils;
import com.velvovan.simplewiki.dto.PageViewBean;
import com.velvovan.simplewiki.service.PageViewService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang.StringUtils;

@Path("/views")
public class PageViewResource {

    /**
     * SimpleDateFormat is not thread-safe, so each request thread gets its own instance instead of
     * sharing one across concurrent calls.
     */
    private final ThreadLocal<SimpleDateFormat> format = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            // Fixed to GMT so that a date parses to midnight GMT of that day, whatever the
            // server's own time zone.
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            return format;
        }
    };

    private final PageViewService pageViewService;

    public PageViewResource(PageViewService pageViewService) {
        this.pageViewService = pageViewService;
    }

    @GET
    @Path("/by-user/{user}")
    @Produces({MediaType.APPLICATION_JSON})
    public List<PageViewBean> getViewsForUser(@PathParam("user") String user) {
        return pageViewService.getViewsForUser(user);
    }

    @GET
    @Path("/by-page/{project}/{page}")
    @Produces({MediaType.APPLICATION_JSON})
    public PaginationUtils.PaginatedResponse<PageViewBean> getViewsByPage(
            @PathParam("project") String project, @PathParam("page") String page,
            @QueryParam("beginDate") String beginDateString,
            @QueryParam("endDate") String endDateString,
            @QueryParam("user") String user, @QueryParam("ip") String ipAddress,
            @QueryParam("start") Integer start, @QueryParam("limit") Integer limit
    ) throws Exception {
        final DateFormat dateFormat = format.get();
        // An empty or missing bound becomes null. Text that does not match the pattern throws
        // ParseException, which leaves this method because it declares Exception.
        final Date beginDate = StringUtils.isEmpty(beginDateString) ? null : dateFormat.parse(beginDateString);
        final Date endDate = StringUtils.isEmpty(endDateString) ? null : dateFormat.parse(endDateString);

        return PaginationUtils.doPagination(pageViewService.getViewsForPage(
                project, page, user, ipAddress, beginDate, endDate), start, limit);
    }
}
