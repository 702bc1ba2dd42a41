/* Stand-in for the host's user services over the data file: the logged-in user of each request thread, users, groups, crowd and time zones. */
package standin;

import com.atlassian.crowd.embedded.api.CrowdService;
import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.timezone.TimeZoneManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TimeZone;

public class HostUsers implements JiraAuthenticationContext, com.atlassian.jira.user.util.UserManager,
        com.atlassian.sal.api.user.UserManager, UserUtil, CrowdService, GroupManager, TimeZoneManager {

    private final HostData data;
    private final ThreadLocal<HostData.User> currentUser = new ThreadLocal<HostData.User>();

    HostUsers(HostData data) {
        this.data = data;
    }

    /** The active user with that name and password, or null. */
    HostData.User login(String name, String password) {
        HostData.User user = data.user(name);
        if (user == null || !user.active || user.password == null || !user.password.equals(password)) {
            return null;
        }
        return user;
    }

    /** Null for anonymous. */
    void setCurrentUser(ApplicationUser user) {
        currentUser.set(data.user(user));
    }

    @Override
    public ApplicationUser getUser() {
        return currentUser.get();
    }

    @Override
    public boolean isLoggedInUser() {
        return currentUser.get() != null;
    }

    @Override
    public Collection<ApplicationUser> getAllApplicationUsers() {
        return new ArrayList<ApplicationUser>(data.users);
    }

    @Override
    public ApplicationUser getUserByKey(String userKey) {
        return data.user(userKey);
    }

    @Override
    public ApplicationUser getUserByName(String userName) {
        return data.user(userName);
    }

    @Override
    public boolean isSystemAdmin(String username) {
        HostData.User user = data.user(username);
        return user != null && user.admin;
    }

    @Override
    public com.atlassian.crowd.embedded.api.User getUser(String name) {
        return data.user(name);
    }

    @Override
    public Collection<Group> getAllGroups() {
        List<Group> groups = new ArrayList<Group>();
        for (String name : data.groups()) {
            groups.add(new HostData.Group(name));
        }
        return groups;
    }

    @Override
    public boolean groupExists(String groupName) {
        return data.groups().contains(groupName);
    }

    @Override
    public boolean isUserInGroup(String userName, String groupName) {
        HostData.User user = data.user(userName);
        return user != null && user.groups.contains(groupName);
    }

    @Override
    public TimeZone getLoggedInUserTimeZone() {
        HostData.User user = currentUser.get();
        if (user == null || user.timeZone == null) {
            // A user without a time zone gets the JVM's default here, whereas the host falls back
            // to the default time zone set in its own configuration.
            return TimeZone.getDefault();
        }
        return TimeZone.getTimeZone(user.timeZone);
    }
}
