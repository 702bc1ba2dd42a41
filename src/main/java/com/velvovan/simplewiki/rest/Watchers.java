/*
 * Serves /watchers for a wiki page that is identified by project key and page name. A GET asks
 * WatcherService for the watchers and hands them, together with the current user from
 * JiraAuthenticationContext, to BeanTransformationManager. That call builds the entries returned
 * in an EntriesListResponse. Adding and removing a watcher take form fields and reply with only a
 * success flag, so a caller that needs the updated list must send another GET.
 */
package com.velvovan.simplewiki.rest;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.velvovan.simplewiki.BeanTransformationManager;
import com.velvovan.simplewiki.WikiOperationException;
import com.velvovan.simplewiki.dto.EntriesListResponse;
import com.velvovan.simplewiki.service.WatcherService;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/watchers")
public class Watchers {

    private WatcherService watcherService;
    private BeanTransformationManager beanTransformationManager;
    private JiraAuthenticationContext authenticationContext;

    public Watchers(WatcherService watcherService, BeanTransformationManager beanTransformationManager, JiraAuthenticationContext authenticationContext) {
        this.watcherService = watcherService;
        this.beanTransformationManager = beanTransformationManager;
        this.authenticationContext = authenticationContext;
    }

    @GET
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    public Response getWatchers(@QueryParam("projectKey") String projectKey, @QueryParam("page") String page) throws WikiOperationException {
        EntriesListResponse watchers = new EntriesListResponse();
        // The raw watchers and the current user from the authentication context go to the
        // transformation together; what is built from the user is decided by
        // BeanTransformationManager.
        watchers.setEntries(beanTransformationManager.transformToWatcherBeans(watcherService.getWatchers(projectKey, page), authenticationContext.getUser()));
        watchers.setSuccess(true);
        return Response.ok(watchers).build();
    }

    @POST
    @Consumes("application/x-www-form-urlencoded")
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    public Response addWatcher(@FormParam("projectKey") String projectKey,
                               @FormParam("page") String page,
                               @FormParam("username") String username) throws WikiOperationException {
        // The response object is created before the service call but is only returned if that call
        // does not throw; on failure the exception propagates and no success body is sent.
        DefaultRestResponse response = new DefaultRestResponse();
        watcherService.addWatcher(projectKey, page, username);
        response.setSuccess(true);
        return Response.ok(response).build();
    }

    /**
     * DELETE reads its three parameters from a form-encoded body, so clients must send a body with
     * this method.
     */
    @DELETE
    @Consumes("application/x-www-form-urlencoded")
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    public Response deleteWatcher(@FormParam("projectKey") String projectKey,
                                  @FormParam("page") String page,
                                  @FormParam("username") String username) throws WikiOperationException {
        DefaultRestResponse response = new DefaultRestResponse();
        watcherService.deleteWatcher(projectKey, page, username);
        response.setSuccess(true);
        return Response.ok(response).build();
    }
    
}
