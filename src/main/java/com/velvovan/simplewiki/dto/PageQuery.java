/*
 * Holds the criteria of a page search as a JAXB bean bound to the root element "query", with one
 * nullable property per filter and per paging or count setting. Every field is a boxed type or a
 * reference, so an unset criterion stays null rather than taking a default like false or 0. The
 * package-private EXAMPLE instance is filled once in the static initializer and shows what a
 * populated query looks like.
 */
package com.velvovan.simplewiki.dto;

import com.google.common.collect.Sets;

import java.util.Date;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "query")
public class PageQuery {
    /**
     * Shared sample instance; it is mutable, so any code that calls its setters changes it for
     * every later reader.
     */
    static final PageQuery EXAMPLE;

    static {
        EXAMPLE = new PageQuery();
        EXAMPLE.setFavorite(false);
        EXAMPLE.setText("Some body or title tokens");
        EXAMPLE.setArchive(true);
        EXAMPLE.setProjectKey("PRJCT");
        EXAMPLE.setPageKey("The Page Name");
        EXAMPLE.setTitle("The Title");
        EXAMPLE.setOwner("someuser");
        // The two timestamps differ by 70,000 ms, so the sample newerThan is 70 seconds earlier
        // than olderThan.
        EXAMPLE.setNewerThan(new Date(1427120600616l));
        EXAMPLE.setOlderThan(new Date(1427120670616l));
        // Guava builds a HashSet here, so the three tags keep no insertion order when iterated or
        // serialized.
        EXAMPLE.setTags(Sets.newHashSet("apple", "orange", "banana"));
        // Start, limit, anonymousAllowed and recentPagesCount are left null in the sample.
        EXAMPLE.setBody("Some body tokens");
    }

    private Boolean favorite;
    private Boolean archive;
    private Boolean anonymousAllowed;
    private String projectKey;
    private String pageKey;
    private String title;
    private String owner;
    private String body;
    private String text;
    private Date newerThan;
    private Date olderThan;
    /**
     * Start and limit are plain Integer properties with no range check in this class; any bound or
     * default comes from the code that reads them.
     */
    private Integer start;
    private Integer limit;
    private Integer recentPagesCount;
    private Set<String> tags;

    public PageQuery() {

    }

    @XmlElement
    public Boolean getFavorite() {
        return favorite;
    }

    public void setFavorite(Boolean favorite) {
        this.favorite = favorite;
    }

    @XmlElement
    public Set<String> getTags() {
        return tags;
    }

    public void setTags(Set<String> tags) {
        this.tags = tags;
    }

    @XmlElement
    public Boolean getArchive() {
        return archive;
    }

    public void setArchive(Boolean archive) {
        this.archive = archive;
    }

    @XmlElement
    public String getPageKey() {
        return pageKey;
    }

    public void setPageKey(String pageKey) {
        this.pageKey = pageKey;
    }

    @XmlElement
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @XmlElement
    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    @XmlElement
    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    @XmlElement
    public Date getNewerThan() {
        return newerThan;
    }

    public void setNewerThan(Date newerThan) {
        this.newerThan = newerThan;
    }

    @XmlElement
    public Date getOlderThan() {
        return olderThan;
    }

    public void setOlderThan(Date olderThan) {
        this.olderThan = olderThan;
    }

    public String getProjectKey() {
        return projectKey;
    }

    public void setProjectKey(String projectKey) {
        this.projectKey = projectKey;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Integer getStart() {
        return start;
    }

    public void setStart(Integer start) {
        this.start = start;
    }

    public Integer getLimit() {
        return limit;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public Boolean getAnonymousAllowed() {
        return anonymousAllowed;
    }

    public void setAnonymousAllowed(Boolean anonymousAllowed) {
        this.anonymousAllowed = anonymousAllowed;
    }

    @XmlElement
    public Integer getRecentPagesCount() {
        return recentPagesCount;
    }

    public void setRecentPagesCount(Integer recentPagesCount) {
        this.recentPagesCount = recentPagesCount;
    }
}
