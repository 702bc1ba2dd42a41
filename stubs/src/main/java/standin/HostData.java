/* Stand-in for the host's database: the users, groups, roles, projects, permissions, issues and filters read from a JSON data file. */
package standin;

import com.atlassian.jira.avatar.Avatar;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.priority.Priority;
import com.atlassian.jira.security.roles.ProjectRole;
import com.atlassian.jira.user.ApplicationUser;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.ofbiz.core.entity.GenericValue;

public class HostData {

    // The fields below are the JSON file's shape, filled by gson.
    String baseUrl = "http://127.0.0.1:2990";
    String buildVersion = "7.13.0";
    List<User> users = new ArrayList<User>();
    List<Project> projects = new ArrayList<Project>();
    List<Role> roles = new ArrayList<Role>();
    List<Issue> issues = new ArrayList<Issue>();
    List<Filter> filters = new ArrayList<Filter>();

    private transient Map<String, User> usersByName;
    private transient Map<String, Project> projectsByKey;
    private transient Map<String, Issue> issuesByKey;

    public static HostData read(File file) {
        HostData data;
        try (Reader in = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(in, HostData.class);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the data file " + file, e);
        }
        data.link();
        return data;
    }

    /** Links the issues to their projects, users and constants; again after the host has edited them. */
    void link() {
        baseUrl = baseUrl.replaceAll("/+$", "");
        usersByName = new LinkedHashMap<String, User>();
        for (User user : users) {
            usersByName.put(user.name, user);
        }
        projectsByKey = new LinkedHashMap<String, Project>();
        for (Project project : projects) {
            projectsByKey.put(project.key, project);
        }
        issuesByKey = new LinkedHashMap<String, Issue>();
        for (Issue issue : issues) {
            issue.projectObject = projectsByKey.get(issue.project);
            if (issue.projectObject == null) {
                throw new IllegalStateException("Issue " + issue.key + ": no project " + issue.project);
            }
            issue.assigneeUser = knownUser(issue.assignee, issue.key);
            issue.reporterUser = knownUser(issue.reporter, issue.key);
            issue.statusObject = new IssueConstant(issue.status, baseUrl + "/images/icons/statuses/" + slug(issue.status) + ".png");
            issue.priorityObject = new IssueConstant(issue.priority, baseUrl + "/images/icons/priorities/" + slug(issue.priority) + ".svg");
            issue.resolutionObject = issue.resolution == null ? null : new IssueConstant(issue.resolution, null);
            issue.createdTime = timestamp(issue.created);
            issue.updatedTime = issue.updated == null ? issue.createdTime : timestamp(issue.updated);
            for (Comment comment : issue.comments) {
                knownUser(comment.author, issue.key);
                comment.createdTime = timestamp(comment.created);
            }
            issuesByKey.put(issue.key, issue);
        }
    }

    private User knownUser(String name, String issueKey) {
        if (name == null) {
            return null;
        }
        User user = usersByName.get(name);
        if (user == null) {
            throw new IllegalStateException("Issue " + issueKey + ": no user " + name);
        }
        return user;
    }

    private static Timestamp timestamp(String text) {
        return text == null ? null : Timestamp.from(OffsetDateTime.parse(text).toInstant());
    }

    private static String slug(String name) {
        return name == null ? "" : name.toLowerCase().replaceAll("[^a-z0-9]+", "");
    }

    User user(String name) {
        return name == null ? null : usersByName.get(name);
    }

    /** The stored user for any ApplicationUser the plug-in hands back, or null for anonymous. */
    User user(ApplicationUser user) {
        return user == null ? null : user(user.getName());
    }

    Project project(String key) {
        return key == null ? null : projectsByKey.get(key);
    }

    Project project(Long id) {
        for (Project project : projects) {
            if (project.id.equals(id)) {
                return project;
            }
        }
        return null;
    }

    Issue issue(String key) {
        return key == null ? null : issuesByKey.get(key);
    }

    Role role(Long id) {
        for (Role role : roles) {
            if (role.id.equals(id)) {
                return role;
            }
        }
        return null;
    }

    /** Every group that has a member, by name. */
    Collection<String> groups() {
        TreeSet<String> names = new TreeSet<String>();
        for (User user : users) {
            names.addAll(user.groups);
        }
        return names;
    }

    public static class User implements ApplicationUser, com.atlassian.crowd.embedded.api.User {
        String name;
        String fullName;
        String email;
        String password;
        String timeZone;
        List<String> groups = new ArrayList<String>();
        boolean admin;
        boolean active = true;

        @Override
        public String getKey() {
            return name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getDisplayName() {
            return fullName == null ? name : fullName;
        }

        @Override
        public String getEmailAddress() {
            return email;
        }

        @Override
        public com.atlassian.crowd.embedded.api.User getDirectoryUser() {
            return this;
        }

        @Override
        public boolean isActive() {
            return active;
        }

        @Override
        public String toString() {
            return getDisplayName();
        }
    }

    public static class Group implements com.atlassian.crowd.embedded.api.Group {
        private final String name;

        Group(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }
    }

    public static class Project implements com.atlassian.jira.project.Project {
        Long id;
        String key;
        String name;
        String lead;
        Long avatarId;
        /** Permission name (BROWSE, CREATE_ISSUE) -> grantees: "anyone", "group:NAME", "role:NAME", "user:NAME". */
        Map<String, List<String>> permissions = new HashMap<String, List<String>>();

        @Override
        public Long getId() {
            return id;
        }

        @Override
        public String getKey() {
            return key;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Avatar getAvatar() {
            if (avatarId == null) {
                return null;
            }
            return new Avatar() {
                @Override
                public Long getId() {
                    return avatarId;
                }
            };
        }

        @Override
        public GenericValue getGenericValue() {
            Map<String, Object> fields = new HashMap<String, Object>();
            fields.put("id", id);
            fields.put("key", key);
            fields.put("name", name);
            fields.put("lead", lead);
            fields.put("avatar", avatarId);
            return new GenericValue(fields);
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public static class Role implements ProjectRole {
        Long id;
        String name;
        /** Project key -> names of the users in this role there. */
        Map<String, List<String>> members = new HashMap<String, List<String>>();

        @Override
        public Long getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }
    }

    /** A status, priority or resolution: a name and an icon. */
    public static class IssueConstant implements Priority {
        private final String name;
        private final String iconUrl;

        IssueConstant(String name, String iconUrl) {
            this.name = name;
            this.iconUrl = iconUrl;
        }

        public String getName() {
            return name;
        }

        @Override
        public String getIconUrl() {
            return iconUrl;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** An issue; its getters are also the bean properties the plug-in's issue macros read by name. */
    public static class Issue implements MutableIssue {
        Long id;
        String key;
        String project;
        String summary;
        String description;
        String status;
        String priority;
        String resolution;
        String assignee;
        String reporter;
        String created;
        String updated;
        Long originalEstimate;
        Long estimate;
        Long timeSpent;
        List<String> labels = new ArrayList<String>();
        List<Comment> comments = new ArrayList<Comment>();
        List<RemoteLink> remoteLinks = new ArrayList<RemoteLink>();

        transient Project projectObject;
        transient User assigneeUser;
        transient User reporterUser;
        transient IssueConstant statusObject;
        transient IssueConstant priorityObject;
        transient IssueConstant resolutionObject;
        transient Timestamp createdTime;
        transient Timestamp updatedTime;

        public Long getId() {
            return id;
        }

        @Override
        public String getKey() {
            return key;
        }

        @Override
        public String getSummary() {
            return summary;
        }

        public String getDescription() {
            return description;
        }

        @Override
        public Project getProjectObject() {
            return projectObject;
        }

        public IssueConstant getStatusObject() {
            return statusObject;
        }

        @Override
        public IssueConstant getPriorityObject() {
            return priorityObject;
        }

        /** Null while the issue is unresolved. */
        @Override
        public IssueConstant getResolutionObject() {
            return resolutionObject;
        }

        public ApplicationUser getAssignee() {
            return assigneeUser;
        }

        public ApplicationUser getReporter() {
            return reporterUser;
        }

        /**
         * Always an empty list in this stub, whereas the host's issues return the components set
         * on them.
         */
        @Override
        public Collection<?> getComponentObjects() {
            return Collections.emptyList();
        }

        @Override
        public Timestamp getCreated() {
            return createdTime;
        }

        @Override
        public Timestamp getUpdated() {
            return updatedTime;
        }

        /** Seconds, or null when not set. */
        @Override
        public Long getOriginalEstimate() {
            return originalEstimate;
        }

        @Override
        public Long getEstimate() {
            return estimate;
        }

        @Override
        public Long getTimeSpent() {
            return timeSpent;
        }

        public List<String> getLabels() {
            return labels;
        }

        /** For the host's issue page. */
        public List<RemoteLink> getRemoteLinks() {
            return remoteLinks;
        }
    }

    public static class Comment implements com.atlassian.jira.issue.comments.Comment {
        Long id;
        String author;
        String body;
        String created;

        transient Timestamp createdTime;

        public String getAuthor() {
            return author;
        }

        @Override
        public String getBody() {
            return body;
        }

        public Timestamp getCreated() {
            return createdTime;
        }
    }

    /** A link from an issue to another application's page; the host hands it to that application's renderer as a RemoteIssueLink. */
    public static class RemoteLink {
        String application;
        String title;
        String url;

        public String getApplication() {
            return application;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class Filter {
        Long id;
        String name;
        String owner;
        String jql;
    }
}
