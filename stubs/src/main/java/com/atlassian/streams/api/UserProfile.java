/* Stand-in for the host's streams UserProfile (the host is not served by any registry): holds the user data the plug-in reads. */
package com.atlassian.streams.api;

import com.atlassian.streams.api.common.Option;

import java.net.URI;

public class UserProfile {

    private final String username;
    private final Option<URI> profilePageUri;

    public UserProfile(String username, Option<URI> profilePageUri) {
        this.username = username;
        this.profilePageUri = profilePageUri;
    }

    public String getUsername() {
        return username;
    }

    public Option<URI> getProfilePageUri() {
        return profilePageUri;
    }
}
