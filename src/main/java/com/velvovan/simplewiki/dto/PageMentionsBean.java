package com.velvovan.simplewiki.dto;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * An object holds the issue keys and page names linked with a page for xml representation.
 */
@XmlRootElement(name = "mentions")
public class PageMentionsBean {
    /**
     * Both lists start empty and are filled through their getters.
     */
    private final List<String> issues = new ArrayList<String>();
    private final List<String> pages = new ArrayList<String>();

    @XmlElement
    public List<String> getIssues() {
        return issues;
    }

    @XmlElement
    public List<String> getPages() {
        return pages;
    }
}
