/* Stand-in for the host's streams UserProfile (the host is not served by any registry): holds the user data the plug-in reads and the stream shows. */
package com.atlassian.streams.api;

import com.atlassian.streams.api.common.Option;

import java.net.URI;

public class UserProfile {

    private final String username;
    private final String fullName;
    private final Option<URI> profilePageUri;

    public UserProfile(String username, String fullName, Option<URI> profilePageUri) {
        this.username = username;
        this.fullName = fullName;
        this.profilePageUri = profilePageUri;
    }

    public String getUsername() {
        return username;
    }

    public String getFullName() {
        return fullName;
    }

    public Option<URI> getProfilePageUri() {
        return profilePageUri;
    }
}
