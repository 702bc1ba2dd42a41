/*
 * Main XML representation of a wiki page in REST payloads, extending DefaultRestResponse. Every
 * field is annotated for binding and exposed through plain getters and setters, with no checks in
 * them. hasSecurityAssigned is the only derived value: it reports whether any roles or groups are
 * attached. Three package-visible sample instances show the shapes used for tagging, creating and
 * updating a page.
 */
package com.velvovan.simplewiki.dto;

import com.google.common.collect.Sets;
import com.velvovan.simplewiki.rest.DefaultRestResponse;

import java.util.Collection;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * An object hold page for xml representation.
 */
@XmlRootElement(name = "page")
public class PageBean extends DefaultRestResponse {
    /**
     * Tag sample: only the page id 11, project key "TEST", name and tags are set, and every other
     * field stays null.
     */
    static final PageBean EXAMPLE_FOR_TAGS = new PageBean();

    static {
        EXAMPLE_FOR_TAGS.pageId = 11;
        EXAMPLE_FOR_TAGS.project = new ProjectBean();
        EXAMPLE_FOR_TAGS.project.setProjectKey("TEST");
        EXAMPLE_FOR_TAGS.name = "Page Name";
        // Sets.newHashSet returns a mutable HashSet, so the three tags come out in no fixed order.
        EXAMPLE_FOR_TAGS.tags = Sets.newHashSet("apple", "banana", "orange");
    }

    /**
     * Create sample: it has no pageId and no owner, whereas the update sample below sets pageId 11
     * and an owner named "owner".
     */
    static final PageBean EXAMPLE_FOR_WIKI_CREATE = new PageBean();

    static {
        EXAMPLE_FOR_WIKI_CREATE.project = new ProjectBean();
        EXAMPLE_FOR_WIKI_CREATE.project.setProjectKey("TEST");
        EXAMPLE_FOR_WIKI_CREATE.name = "Page Name";
        EXAMPLE_FOR_WIKI_CREATE.archived = false;
        EXAMPLE_FOR_WIKI_CREATE.body = "*The page content*";
        EXAMPLE_FOR_WIKI_CREATE.title = "The Page Title";
    }

    static final PageBean EXAMPLE_FOR_WIKI_UPDATE = new PageBean();

    static {
        EXAMPLE_FOR_WIKI_UPDATE.pageId = 11;
        EXAMPLE_FOR_WIKI_UPDATE.project = new ProjectBean();
        EXAMPLE_FOR_WIKI_UPDATE.project.setProjectKey("TEST");
        EXAMPLE_FOR_WIKI_UPDATE.name = "Page Name";
        EXAMPLE_FOR_WIKI_UPDATE.archived = false;
        EXAMPLE_FOR_WIKI_UPDATE.body = "*The page content*";
        EXAMPLE_FOR_WIKI_UPDATE.title = "The Page Title";
        EXAMPLE_FOR_WIKI_UPDATE.owner = new UserBean();
        EXAMPLE_FOR_WIKI_UPDATE.owner.setUsername("owner");
    }

    @XmlElement
    private Integer pageId;
    /**
     * Every date here is a preformatted String; this bean neither parses nor compares dates.
     */
    @XmlElement
    private String modifiedDate;
    @XmlElement
    private String archivedDate;
    @XmlElement
    private String createdDate;
    @XmlElement
    private String lastViewedDate;
    /**
     * Boolean wrappers give three states: null means not supplied, which is distinct from false,
     * so callers that unbox one must check for null first.
     */
    @XmlElement
    private Boolean secured;
    @XmlElement
    private Boolean favorite;
    @XmlElement
    private Boolean archived;
    @XmlElement
    private Boolean anonymousAllowed;
    @XmlElement
    private String name;
    @XmlElement
    private UserBean owner;
    @XmlElement
    private UserBean modifiedUser;
    @XmlElement
    private String title;
    @XmlElement
    private String body;
    @XmlElement
    private ProjectBean project;
    @XmlElement
    private String pageUrl;
    /**
     * roles and groups together decide hasSecurityAssigned.
     */
    @XmlElement
    private Collection<RoleBean> roles;
    @XmlElement
    private Collection<GroupBean> groups;
    @XmlElement
    private String html;
    /**
     * A Set, so a repeated tag collapses to one entry.
     */
    @XmlElement
    private Set<String> tags;
    /**
     * Duplicate watchers are judged by UserBean's equals and hashCode.
     */
    @XmlElement
    private Set<UserBean> watchers;
    @XmlElement
    private Boolean watched;
    @XmlElement
    private Boolean canWrite;
    /**
     * Nullable Integer, absent unless a caller sets it.
     */
    @XmlElement
    private Integer changeId;

    public String getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }


    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public Collection<GroupBean> getGroups() {
        return groups;
    }

    public void setGroups(Collection<GroupBean> groups) {
        this.groups = groups;
    }

    public UserBean getOwner() {
        return owner;
    }

    public void setOwner(UserBean owner) {
        this.owner = owner;
    }

    public UserBean getModifiedUser() {
        return modifiedUser;
    }

    public void setModifiedUser(UserBean modifiedUser) {
        this.modifiedUser = modifiedUser;
    }

    public ProjectBean getProject() {
        return project;
    }

    public void setProject(ProjectBean project) {
        this.project = project;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }


    public Boolean getSecured() {
        return secured;
    }

    public void setSecured(Boolean secured) {
        this.secured = secured;
    }

    public Boolean getFavorite() {
        return favorite;
    }

    public void setFavorite(Boolean favorite) {
        this.favorite = favorite;
    }

    public Boolean getArchived() {
        return archived;
    }

    public void setArchived(Boolean archived) {
        this.archived = archived;
    }

    public boolean hasSecurityAssigned() {
        // Reads through the getters, so an override of getRoles or getGroups changes the result.
        // Example: roles null and groups holding one GroupBean gives true; both null, or both
        // empty, gives false.
        return (getRoles() != null && !getRoles().isEmpty()) || (getGroups() != null && !getGroups().isEmpty());

    }

    public Set<String> getTags() {
        return tags;
    }

    public void setTags(Set<String> tags) {
        this.tags = tags;
    }

    public Set<UserBean> getWatchers() {
        return watchers;
    }

    public void setWatchers(Set<UserBean> watchers) {
        this.watchers = watchers;
    }

    /**
     * Named with "is" though it returns a Boolean, so it can return null; a caller that unboxes
     * the result must check for null first.
     */
    public Boolean isWatched() {
        return watched;
    }

    public void setWatched(Boolean watched) {
        this.watched = watched;
    }

    public Collection<RoleBean> getRoles() {
        return roles;
    }

    public void setRoles(Collection<RoleBean> roles) {
        this.roles = roles;
    }

    public Boolean getCanWrite() {
        return canWrite;
    }

    public void setCanWrite(Boolean canWrite) {
        this.canWrite = canWrite;
    }

    public Integer getPageId() {
        return pageId;
    }

    public void setPageId(Integer pageId) {
        this.pageId = pageId;
    }

    public Integer getChangeId() {
        return changeId;
    }

    public void setChangeId(Integer changeId) {
        this.changeId = changeId;
    }


    public Boolean isAnonymousAllowed() {
        return anonymousAllowed;
    }

    public void setAnonymousAllowed(Boolean anonymousAllowed) {
        this.anonymousAllowed = anonymousAllowed;
    }

    public String getArchivedDate() {
        return archivedDate;
    }

    public void setArchivedDate(String archivedDate) {
        this.archivedDate = archivedDate;
    }

    public String getLastViewedDate() {
        return lastViewedDate;
    }

    public void setLastViewedDate(String lastViewedDate) {
        this.lastViewedDate = lastViewedDate;
    }
}
