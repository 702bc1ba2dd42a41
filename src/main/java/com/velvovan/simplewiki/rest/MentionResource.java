/*
 * Read-only REST lookups of mentions between wiki pages and issues. Each is a GET whose path
 * segments go unchanged to MentionService, and whose result is returned as JSON. The page lookups
 * take a project key and a page key and return a PageMentionsBean; the issue lookup returns a list
 * of strings.
 */
package com.velvovan.simplewiki.rest;

import com.velvovan.simplewiki.dto.PageMentionsBean;
import com.velvovan.simplewiki.service.MentionService;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("/mentions")
public class MentionResource {
    private final MentionService mentionService;

    public MentionResource(MentionService mentionService) {
        this.mentionService = mentionService;
    }

    @GET
    @Path("/page-referers/{projectKey}/{pageKey}")
    @Produces({MediaType.APPLICATION_JSON})
    public PageMentionsBean getPageReferers(
            @PathParam("projectKey") String projectKey, @PathParam("pageKey") String pageKey) {
        return mentionService.getPageReferers(projectKey, pageKey);
    }

    @GET
    @Path("/issue-referers/{issueKey}")
    @Produces({MediaType.APPLICATION_JSON})
    public List<String> getIssueReferers(@PathParam("issueKey") String issueKey) {
        // The issue key is taken from the path segment exactly as given, with no case change or
        // check.
        return mentionService.getIssueReferers(issueKey);
    }

    @GET
    @Path("/page-references/{projectKey}/{pageKey}")
    @Produces({MediaType.APPLICATION_JSON})
    public PageMentionsBean getPageReferences(
            @PathParam("projectKey") String projectKey, @PathParam("pageKey") String pageKey) {
        return mentionService.getPageReferences(projectKey, pageKey);
    }
}
