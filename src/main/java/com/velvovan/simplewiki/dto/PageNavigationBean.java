/*
 * Recursive navigation tree node: a page id plus child nodes of the same type, bound to XML
 * through annotated getters.
 */
package com.velvovan.simplewiki.dto;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class PageNavigationBean {
    private int pageId;
    private List<PageNavigationBean> children;

    /**
     * JAXB needs this no-argument constructor to create nodes while unmarshalling.
     */
    public PageNavigationBean() {
    }

    public PageNavigationBean(int pageId) {
        this.pageId = pageId;
    }

    @XmlElement
    public int getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    @XmlElement
    public List<PageNavigationBean> getChildren() {
        return children;
    }

    public void setChildren(List<PageNavigationBean> children) {
        this.children = children;
    }

    public void addChild(PageNavigationBean bean) {
        // The list is created only on the first addChild, so a leaf keeps children null and has no
        // children element when written.
        if (children == null) {
            children = new ArrayList<PageNavigationBean>();
        }
        children.add(bean);
    }
}
