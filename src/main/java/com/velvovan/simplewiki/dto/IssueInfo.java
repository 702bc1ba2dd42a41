package com.velvovan.simplewiki.dto;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * An object holds issue details for the issue picker for xml representation.
 */
@XmlRootElement(name = "issue")
public class IssueInfo {
    private String key;
    private String summary;
    /**
     * Url of the issue's icon.
     */
    private String img;

    @XmlElement
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @XmlElement
    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    @XmlElement
    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
