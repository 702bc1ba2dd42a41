package com.velvovan.simplewiki.dto;

import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * An object holds the tags of a project with their page counts for xml representation.
 */
@XmlRootElement(name = "tagStats")
public class TagStats extends ProjectBeanWrapper {
    private Set<TagBean> tags;

    @XmlElement
    public Set<TagBean> getTags() {
        return tags;
    }

    public void setTags(Set<TagBean> tags) {
        this.tags = tags;
    }
}
