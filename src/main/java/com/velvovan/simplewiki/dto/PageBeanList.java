/*
 * REST response listing pages of one project together with that project's name, key, avatar URL
 * and a total count, all bound through annotated fields.
 */
package com.velvovan.simplewiki.dto;

import com.velvovan.simplewiki.rest.DefaultRestResponse;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * An rest object holds list of {@link PageBean}'s and project details.
 */
@XmlRootElement
public class PageBeanList extends DefaultRestResponse {
    @XmlElement
    private String projectName;
    @XmlElement
    private String projectKey;
    @XmlElement
    private String projectAvatarUrl;
    /**
     * total is stored separately and nothing here ties it to pages.size(); it is an Integer,
     * whereas HistoryBean uses a Long total.
     */
    @XmlElement
    private Integer total;
    /**
     * Each PageBean is written as a nested element; a null list leaves the element out entirely.
     */
    @XmlElement
    private List<PageBean> pages;

    public List<PageBean> getPages() {
        return pages;
    }

    public void setPages(List<PageBean> pages) {
        this.pages = pages;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getProjectAvatarUrl() {
        return projectAvatarUrl;
    }

    public void setProjectAvatarUrl(String projectAvatarUrl) {
        this.projectAvatarUrl = projectAvatarUrl;
    }


    public String getProjectKey() {
        return projectKey;
    }

    public void setProjectKey(String projectKey) {
        this.projectKey = projectKey;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }
}
