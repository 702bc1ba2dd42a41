/*
 * Lets the caller add a wiki page to favorites with POST or remove it with DELETE, passing the
 * form's project key and page straight to FavoriteService. Both methods return void, so JAX-RS
 * answers 204 No Content on success, and errors surface as WikiOperationException.
 */
package com.velvovan.simplewiki.rest;

import com.velvovan.simplewiki.WikiOperationException;
import com.velvovan.simplewiki.service.FavoriteService;

import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;

@Path("favorites")
public class Favorites {

    private final FavoriteService favoriteService;

    public Favorites(FavoriteService favoriteService) {
        this.favoriteService = favoriteService;
    }

    @POST
    public void add(
            @FormParam("projectKey") String projectKey,
            @FormParam("page") String page) throws WikiOperationException {
        favoriteService.addPageToFavorites(projectKey, page);
    }

    @DELETE
    public void remove(
            @FormParam("projectKey") String projectKey,
            @FormParam("page") String page) throws WikiOperationException {
        favoriteService.removePageFromFavorites(projectKey, page);
    }
}
