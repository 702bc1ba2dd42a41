/* Stand-in for the host's project services over the data file: projects, roles, permissions, avatars and each user's recently visited projects. */
package standin;

import com.atlassian.jira.avatar.Avatar;
import com.atlassian.jira.avatar.AvatarService;
import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.project.ProjectAction;
import com.atlassian.jira.bc.project.ProjectService;
import com.atlassian.jira.bc.projectroles.ProjectRoleService;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.permission.ProjectPermissionKey;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.Permissions;
import com.atlassian.jira.security.roles.ProjectRole;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.UserProjectHistoryManager;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class HostProjects implements PermissionManager, ProjectManager, ProjectService, ProjectRoleManager, ProjectRoleService,
        UserProjectHistoryManager, AvatarService {

    /** The plug-in's literal project permission ids, by the names the data file grants. */
    private static final Map<Integer, String> PERMISSION_NAMES = new HashMap<Integer, String>();

    static {
        PERMISSION_NAMES.put(Permissions.BROWSE, "BROWSE");
        PERMISSION_NAMES.put(11, "CREATE_ISSUE");
    }

    private final HostData data;
    /** User name -> visited projects, the most recent first. */
    private final Map<String, LinkedList<Project>> history = new HashMap<String, LinkedList<Project>>();

    HostProjects(HostData data) {
        this.data = data;
    }

    /** The host calls this when a logged-in user opens one of a project's pages. */
    public synchronized void addProjectToHistory(ApplicationUser user, Project project) {
        if (user == null || project == null) {
            return;
        }
        LinkedList<Project> projects = history.get(user.getName());
        if (projects == null) {
            projects = new LinkedList<Project>();
            history.put(user.getName(), projects);
        }
        projects.remove(project);
        projects.addFirst(project);
    }

    boolean canBrowse(Project project, ApplicationUser user) {
        return isGranted(project, "BROWSE", user);
    }

    private boolean isGranted(Project project, String permission, ApplicationUser applicationUser) {
        HostData.Project stored = project == null ? null : data.project(project.getKey());
        if (stored == null || stored.permissions.get(permission) == null) {
            return false;
        }
        HostData.User user = data.user(applicationUser);
        for (String grantee : stored.permissions.get(permission)) {
            if (grantee.equals("anyone")) {
                return true;
            }
            if (user == null) {
                continue;
            }
            String name = grantee.substring(grantee.indexOf(':') + 1);
            if (grantee.startsWith("user:") && name.equals(user.name)
                    || grantee.startsWith("group:") && user.groups.contains(name)
                    || grantee.startsWith("role:") && isInRole(user, name, stored)) {
                return true;
            }
        }
        return false;
    }

    private boolean isInRole(HostData.User user, String roleName, HostData.Project project) {
        for (HostData.Role role : data.roles) {
            if (role.name.equals(roleName)) {
                List<String> members = role.members.get(project.key);
                return members != null && members.contains(user.name);
            }
        }
        return false;
    }

    @Override
    public boolean hasPermission(int permission, ApplicationUser user) {
        HostData.User stored = data.user(user);
        // Only ADMINISTER is answered here, from the data file's admin flag, and every other
        // global permission gives false, unlike Jira, which looks each one up in its global
        // permission settings.
        return permission == Permissions.ADMINISTER && stored != null && stored.admin;
    }

    @Override
    public boolean hasPermission(int permission, Project project, ApplicationUser user) {
        String name = PERMISSION_NAMES.get(permission);
        // A permission id missing from the map gives false here, unlike Jira, which checks any
        // project permission against the project's permission scheme.
        return name != null && isGranted(project, name, user);
    }

    @Override
    public boolean hasPermission(ProjectPermissionKey permission, Issue issue, ApplicationUser user) {
        // Issue security levels are not applied, so the issue's project alone decides, while Jira
        // also hides an issue whose security level the user is not in.
        String name = permission == ProjectPermissions.BROWSE_PROJECTS ? "BROWSE" : permission.toString();
        return issue != null && isGranted(issue.getProjectObject(), name, user);
    }

    @Override
    public List<Project> getProjectObjects() {
        return new ArrayList<Project>(data.projects);
    }

    @Override
    public Project getProjectObjByKey(String key) {
        return data.project(key);
    }

    @Override
    public ServiceOutcome<List<Project>> getAllProjects(ApplicationUser user) {
        final List<Project> projects = new ArrayList<Project>();
        for (Project project : data.projects) {
            if (canBrowse(project, user)) {
                projects.add(project);
            }
        }
        return new ServiceOutcome<List<Project>>() {
            @Override
            public List<Project> getReturnedValue() {
                return projects;
            }
        };
    }

    @Override
    public GetProjectResult getProjectById(ApplicationUser user, Long id) {
        return result(data.project(id), user, "id '" + id + "'");
    }

    @Override
    public GetProjectResult getProjectByKey(ApplicationUser user, String key) {
        return result(data.project(key), user, "key '" + key + "'");
    }

    /** A project the user may not browse is reported as missing, as an unknown one is. */
    private GetProjectResult result(Project project, ApplicationUser user, String what) {
        ErrorCollection errors = new SimpleErrorCollection();
        if (project == null || !canBrowse(project, user)) {
            errors.addErrorMessage("No project could be found with " + what + ".");
            return new GetProjectResult(errors, null);
        }
        return new GetProjectResult(errors, project);
    }

    @Override
    public ProjectRole getProjectRole(Long id) {
        return data.role(id);
    }

    @Override
    public boolean isUserInProjectRole(ApplicationUser user, ProjectRole projectRole, Project project) {
        HostData.User stored = data.user(user);
        HostData.Project storedProject = project == null ? null : data.project(project.getKey());
        return stored != null && projectRole != null && storedProject != null
                && isInRole(stored, projectRole.getName(), storedProject);
    }

    @Override
    public Collection<ProjectRole> getProjectRoles(ErrorCollection errorCollection) {
        return new ArrayList<ProjectRole>(data.roles);
    }

    /** Only VIEW_ISSUES exists: the visited projects the user may still browse. */
    @Override
    public synchronized List<Project> getProjectHistoryWithPermissionChecks(ProjectAction projectAction, ApplicationUser user) {
        List<Project> projects = new ArrayList<Project>();
        if (user != null && history.containsKey(user.getName())) {
            for (Project project : history.get(user.getName())) {
                if (canBrowse(project, user)) {
                    projects.add(project);
                }
            }
        }
        return projects;
    }

    /** The most recently visited project in which the user has the permission, or null. */
    @Override
    public synchronized Project getCurrentProject(int permission, ApplicationUser user) {
        if (user != null && history.containsKey(user.getName())) {
            for (Project project : history.get(user.getName())) {
                if (hasPermission(permission, project, user)) {
                    return project;
                }
            }
        }
        return null;
    }

    @Override
    public URI getAvatarUrlNoPermCheck(String userKey, Avatar.Size size) {
        // No user (an anonymous page view) gets the default avatar.
        String owner = userKey == null || userKey.isEmpty() ? "" : "ownerId=" + encode(userKey) + "&";
        return URI.create(data.baseUrl + "/secure/useravatar?" + owner + "size=" + sizeName(size));
    }

    @Override
    public URI getProjectAvatarURL(Project project, Avatar.Size size) {
        Avatar avatar = project.getAvatar();
        return URI.create(data.baseUrl + "/secure/projectavatar?pid=" + project.getId()
                + (avatar == null ? "" : "&avatarId=" + avatar.getId()) + "&size=" + sizeName(size));
    }

    @Override
    public URI getProjectAvatarAbsoluteURL(Project project, Avatar.Size size) {
        return getProjectAvatarURL(project, size);
    }

    private static String sizeName(Avatar.Size size) {
        return size.name().toLowerCase();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
