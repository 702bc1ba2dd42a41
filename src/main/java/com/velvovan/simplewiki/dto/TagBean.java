/*
 * JAXB bean with root element "tag" that pairs a tag name with the number of pages counted for it.
 */
package com.velvovan.simplewiki.dto;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "tag")
public class TagBean {

    private String tagName;
    private Integer pageCount;

    public TagBean() {

    }

    @XmlElement
    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    @XmlElement
    public Integer getPageCount() {
        return pageCount;
    }

    public void setPageCount(Integer pageCount) {
        this.pageCount = pageCount;
    }

    /**
     * Treats a null count as 0 before incrementing, so the first call on a fresh bean yields 1.
     */
    public void addPageCount() {
        if (pageCount == null) {
            this.pageCount = 0;
        }
        this.pageCount++;
    }
}
