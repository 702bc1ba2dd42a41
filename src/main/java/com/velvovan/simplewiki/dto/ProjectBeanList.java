/*
 * Adds the project list beside the inherited success and error. The field carries the annotation
 * because the parent binds only annotated members.
 */
package com.velvovan.simplewiki.dto;

import com.velvovan.simplewiki.rest.DefaultRestResponse;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * An rest object holds list of {@link ProjectBean}'s.
 */
@XmlRootElement
public class ProjectBeanList extends DefaultRestResponse {
    @XmlElement
    private List<ProjectBean> projects;

    public List<ProjectBean> getProjects() {
        return projects;
    }

    public void setProjects(List<ProjectBean> projects) {
        this.projects = projects;
    }
}
