/*
 * Maps /user-settings HTTP calls straight onto UserSettingsService. The full settings map or a
 * single key can be read, entries are merged in with PUT, and one key or all keys can be deleted.
 * No state is kept in this class, so each request goes to the service.
 */
package com.velvovan.simplewiki.rest;

import com.velvovan.simplewiki.service.UserSettingsService;

import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("/user-settings")
@SuppressWarnings("unused")
public class UserSettingsResource {
    private final UserSettingsService userSettingsService;

    public UserSettingsResource(UserSettingsService userSettingsService) {
        this.userSettingsService = userSettingsService;
    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Map<String, Object> getUserSettings() {
        return userSettingsService.getUserSettings();
    }

    @GET
    @Path("/{key}")
    @Produces(MediaType.TEXT_PLAIN)
    public String getUserSetting(@PathParam("key") String key) {
        // Fetches the whole settings map and picks one key, returning its toString form; an absent
        // key gives null rather than an error.
        Object value = userSettingsService.getUserSettings().get(key);
        return (value == null) ? null : value.toString();
    }

    @PUT
    @Consumes(MediaType.APPLICATION_JSON)
    public void putUserSetting(Map<String, Object> values) {
        // The whole posted map goes to putAll in one call; how existing keys are treated is up to
        // the service.
        userSettingsService.putAll(values);
    }

    @DELETE
    public void deleteUserSettings() {
        userSettingsService.deleteAll();
    }

    @DELETE
    @Path("/{key}")
    public void deleteUserSetting(@PathParam("key") String key) {
        userSettingsService.deleteUserSetting(key);
    }

}
