/* Stand-in for the host's UserProfileAccessor (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.streams.spi;

import com.atlassian.streams.api.UserProfile;

public interface UserProfileAccessor {

    UserProfile getUserProfile(String username);
}
