/*
 * Describes one project for output as a project element, pairing its key and name with URLs for
 * its avatar and its own screen, plus an optional page count. Callers fill only the members they
 * need; unset ones stay null and JAXB leaves them out.
 */
package com.velvovan.simplewiki.dto;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * An object holds project details for xml representation.
 */
@XmlRootElement(name = "project")
public class ProjectBean {
    private String projectKey;
    private String projectName;
    private String projectAvatarUrl;
    private String projectUrl;
    /**
     * Integer rather than int, so a count that was not computed stays null and is omitted.
     */
    private Integer pageCount;

    @XmlElement
    public String getProjectKey() {
        return projectKey;
    }

    public void setProjectKey(String projectKey) {
        this.projectKey = projectKey;
    }

    @XmlElement
    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    @XmlElement
    public String getProjectAvatarUrl() {
        return projectAvatarUrl;
    }

    public void setProjectAvatarUrl(String projectAvatarUrl) {
        this.projectAvatarUrl = projectAvatarUrl;
    }

    @XmlElement
    public String getProjectUrl() {
        return projectUrl;
    }

    public void setProjectUrl(String projectUrl) {
        this.projectUrl = projectUrl;
    }

    /**
     * Null means the count was not computed, while 0 means the project was counted and has no
     * pages.
     */
    @XmlElement
    public Integer getPageCount() {
        return pageCount;
    }

    public void setPageCount(Integer pageCount) {
        this.pageCount = pageCount;
    }
}
