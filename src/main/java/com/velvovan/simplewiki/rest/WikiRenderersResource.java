/*
 * Renders wiki markup to HTML for POST /render, and anonymous callers may use it. The markup,
 * project id and page name from a ContentToRender body are passed to WikiService.renderWiki. A
 * WikiOperationException is not turned into an error status: it is logged, and its message is
 * returned as the body with 200.
 */
package com.velvovan.simplewiki.rest;

import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.velvovan.simplewiki.WikiOperationException;
import com.velvovan.simplewiki.dto.ContentToRender;
import com.velvovan.simplewiki.service.WikiService;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.log4j.Logger;

@Path("render")
@AnonymousAllowed
@Consumes({MediaType.APPLICATION_JSON, MediaType.APPLICATION_FORM_URLENCODED})
@Produces(MediaType.TEXT_HTML)
public class WikiRenderersResource {
    private static Logger log = Logger.getLogger(WikiRenderersResource.class);
    private final WikiService wikiService;

    public WikiRenderersResource(WikiService wikiService) {
        this.wikiService = wikiService;
    }

    @POST
    @Consumes({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    public Response getRenderedContent(ContentToRender contentToRender) {
        String content;
        try {
            content = wikiService.renderWiki(contentToRender.getUnrenderedMarkup(), contentToRender.getProjectId(), contentToRender.getPagename());
        } catch (WikiOperationException ex) {
            // Because the status stays 200, a caller cannot tell a failed render from rendered
            // markup by status code; only the body differs.
            content = ex.getMessage();
            log.error("Can't render wiki page " + contentToRender.getUnrenderedMarkup(), ex);
        }
        return Response.ok(content).build();
    }
}
