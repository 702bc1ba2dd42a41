/* Stand-in for the host's service registry: creates the plain host services over a data file, for the container to hand to the plug-in. */
package standin;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.database.DatabaseConfigurationManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.JiraDurationUtils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class HostServices {

    private final HostUsers users;
    private final Map<String, Object> services = new LinkedHashMap<String, Object>();

    public HostServices(File dataFile, File home) {
        HostData data = HostData.read(dataFile);
        users = new HostUsers(data);
        HostProjects projects = new HostProjects(data);
        HostSettings settings = new HostSettings(data, home);
        services.put("hostUsers", users);
        services.put("hostProjects", projects);
        HostSearch search = new HostSearch(data, projects);
        services.put("hostIssues", new HostIssues(data, projects, search));
        services.put("hostSearch", search);
        services.put("hostSettings", settings);
        ComponentAccessor.register(JiraAuthenticationContext.class, users);
        ComponentAccessor.register(PermissionManager.class, projects);
        ComponentAccessor.register(DatabaseConfigurationManager.class, settings);
        ComponentAccessor.register(JiraDurationUtils.class, settings);
    }

    /** Bean name -> service; each host service interface is implemented by exactly one of them. */
    public Map<String, Object> getServices() {
        return services;
    }

    /** The active user with that name and password, or null. */
    public ApplicationUser login(String name, String password) {
        return users.login(name, password);
    }

    /** The user of the current request thread; null for anonymous. */
    public void setCurrentUser(ApplicationUser user) {
        users.setCurrentUser(user);
    }

    public ApplicationUser getUser(String name) {
        return users.getUserByKey(name);
    }
}
