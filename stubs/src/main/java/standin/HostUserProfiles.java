/* Stand-in for the host's streams UserProfileAccessor: the profiles of the host's users, with their profile page on the host. */
package standin;

import com.atlassian.jira.issue.fields.rest.json.beans.JiraBaseUrls;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.streams.api.UserProfile;
import com.atlassian.streams.api.common.Option;
import com.atlassian.streams.spi.UserProfileAccessor;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

public class HostUserProfiles implements UserProfileAccessor {

    private final HostServices users;
    private final JiraBaseUrls baseUrls;

    public HostUserProfiles(HostServices users, JiraBaseUrls baseUrls) {
        this.users = users;
        this.baseUrls = baseUrls;
    }

    /** A name the host does not know keeps the name as its full name. */
    @Override
    public UserProfile getUserProfile(String username) {
        ApplicationUser user = users.getUser(username);
        try {
            URI profile = URI.create(baseUrls.baseUrl() + "/secure/ViewProfile.jspa?name=" + URLEncoder.encode(username, "UTF-8"));
            return new UserProfile(username, user == null ? username : user.getDisplayName(), Option.some(profile));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
