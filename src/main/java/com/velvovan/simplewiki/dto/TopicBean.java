/*
 * Describes a topic as a JAXB bean: id, title, description, an anonymous flag, a home page, a
 * navigation position and a list of page navigation nodes that nest through their children. The
 * static EXAMPLE shows a populated instance with a project-keyed home page and a two-level page
 * tree.
 */
package com.velvovan.simplewiki.dto;

import com.google.common.collect.Lists;
import com.velvovan.simplewiki.model.NavigationPosition;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TopicBean {

    static final TopicBean EXAMPLE;

    static {
        EXAMPLE = new TopicBean();
        EXAMPLE.setId(11);
        EXAMPLE.setTitle("my topic");
        EXAMPLE.setDescription("Some description");
        // The home page must be set before getHomePage() is dereferenced on the next lines,
        // otherwise they would throw NullPointerException.
        EXAMPLE.setHomePage(new PageBean());
        EXAMPLE.getHomePage().setName("my-home");
        ProjectBean project = new ProjectBean();
        project.setProjectKey("ABC");

        // The same project object is attached, so later changes to it show through the home page.
        EXAMPLE.getHomePage().setProject(project);

        EXAMPLE.setAnonymous(true);
        EXAMPLE.setNavigationPosition(NavigationPosition.NONE);
        PageNavigationBean parent = new PageNavigationBean();
        parent.setPageId(1);
        PageNavigationBean child = new PageNavigationBean();
        child.setPageId(2);
        // Builds a tree of one parent, page id 1, whose single child is page id 2; only the parent
        // goes into the top-level list.
        parent.setChildren(Lists.newArrayList(child));
        EXAMPLE.setPages(Lists.newArrayList(parent));
    }

    private Integer id;
    private String title;
    private String description;
    /**
     * Primitive boolean, unlike the other fields, so it reads false rather than null when never
     * set.
     */
    private boolean anonymous;
    private PageBean homePage;
    private NavigationPosition navigationPosition;

    private List<PageNavigationBean> pages;

    public TopicBean() {

    }

    @XmlElement
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @XmlElement
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @XmlElement
    public List<PageNavigationBean> getPages() {
        return pages;
    }

    public void setPages(List<PageNavigationBean> pages) {
        this.pages = pages;
    }

    @XmlElement
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    @XmlElement
    public boolean isAnonymous() {
        return anonymous;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    @XmlElement
    public PageBean getHomePage() {
        return homePage;
    }

    public void setHomePage(PageBean homePage) {
        this.homePage = homePage;
    }

    @XmlElement
    public NavigationPosition getNavigationPosition() {
        return navigationPosition;
    }

    public void setNavigationPosition(NavigationPosition navigationPosition) {
        this.navigationPosition = navigationPosition;
    }
}
