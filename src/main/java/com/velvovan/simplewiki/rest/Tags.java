/*
 * Exposes tag operations over REST under /tags: tag suggestions and per-project statistics are
 * read through TagService, and tags can be added to or removed from a page. The add and remove
 * handlers write through TagService and then reload the page from WikiService, so the reply
 * carries the page's modification date and user as they stand after the change. A
 * WikiOperationException from either service is not caught here and propagates to the JAX-RS
 * exception mapping.
 */
package com.velvovan.simplewiki.rest;

import com.velvovan.simplewiki.WikiOperationException;
import com.velvovan.simplewiki.dto.ModifiedBean;
import com.velvovan.simplewiki.dto.PageBean;
import com.velvovan.simplewiki.dto.TagStats;
import com.velvovan.simplewiki.service.TagService;
import com.velvovan.simplewiki.service.WikiService;

import java.util.Set;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.log4j.Logger;

@Path("/tags")
public class Tags {

    private static Logger log = Logger.getLogger(Tags.class);
    private TagService tagService;
    private WikiService wikiService;

    public Tags(TagService tagService, WikiService wikiService) {
        this.tagService = tagService;
        this.wikiService = wikiService;
    }

    /**
     * Wraps the suggested tag set in a TagsResponse marked successful; the three query parameters
     * go to TagService unchanged, so a parameter that is not sent arrives there as null.
     */
    @GET
    @Path("suggest")
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    public Response getTags(@QueryParam("projectKey") String projectKey, @QueryParam("page") String page, @QueryParam(value = "token") String token) throws WikiOperationException {
        TagsResponse response = new TagsResponse();
        response.setTags(tagService.getSuggestions(projectKey, page, token));
        response.setSuccess(true);
        return Response.ok(response).build();
    }

    @GET
    @Path("stats")
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    public Response getTagStats(@QueryParam("projectKey") String projectKey) throws WikiOperationException {
        // The TagStats object is returned as TagService builds it; only the success flag is set
        // here.
        TagStats response = tagService.getTagStats(projectKey);
        response.setSuccess(true);
        return Response.ok(response).build();
    }

    /**
     * Adds the tags listed in the posted PageBean to the page named by its name and project key;
     * the body must carry a project, because its key is read before anything else.
     */
    @POST
    @Consumes({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    public Response addPageTags(PageBean page) throws WikiOperationException {
        tagService.addPageTag(page.getProject().getProjectKey(), page.getName(), page.getTags());
        // Reloading after the write is what makes the returned modification data reflect the tag
        // change rather than whatever the request body held.
        PageBean redefinedBean = wikiService.getPageBean(page.getProject().getProjectKey(), page.getName());
        return Response.ok(toModifiedBean(redefinedBean)).build();
    }


    /**
     * Counterpart of addPageTags: removes the listed tags, then reloads the page so the reply
     * shows the new modification data.
     */
    @DELETE
    @Consumes({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    public Response removePageTags(PageBean page) throws WikiOperationException {
        tagService.removePageTag(page.getProject().getProjectKey(), page.getName(), page.getTags());
        PageBean redefinedBean = wikiService.getPageBean(page.getProject().getProjectKey(), page.getName());
        return Response.ok(toModifiedBean(redefinedBean)).build();
    }

    /**
     * Keeps only the modification date and user from the reloaded page, so the client gets a small
     * confirmation instead of the whole page bean.
     */
    private ModifiedBean toModifiedBean(PageBean pageBean) {
        ModifiedBean modifiedBean = new ModifiedBean();
        modifiedBean.setModifiedDate(pageBean.getModifiedDate());
        modifiedBean.setModifiedUser(pageBean.getModifiedUser());
        modifiedBean.setSuccess(true);
        return modifiedBean;
    }

    /**
     * Serialised with the root element name tag; the success flag it carries is inherited from
     * DefaultRestResponse.
     */
    @XmlRootElement(name = "tag")
    private static class TagsResponse extends DefaultRestResponse {
        private Set<String> tags;

        @XmlElement
        public Set<String> getTags() {
            return tags;
        }

        public void setTags(Set<String> tags) {
            this.tags = tags;
        }
    }
}
