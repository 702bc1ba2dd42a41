/*
 * One edge of a page tree, linking a page id to its parent's id.
 */
package com.velvovan.simplewiki.dto;

/**
 * Tree link.
 */
public class PageLink {
    /**
     * The parent is a nullable Integer, while pageId is a primitive int that defaults to 0.
     */
    private Integer parentPageId;
    private int pageId;

    public Integer getParentPageId() {
        return parentPageId;
    }

    public void setParentPageId(Integer parentPageId) {
        this.parentPageId = parentPageId;
    }

    public int getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }
}
