/*
 * Mixin for entities tied to a page by integer id; the boxed Integer can also hold null.
 */
package com.velvovan.simplewiki.model;

public interface HasPageId {
    public Integer getPageId();

    public void setPageId(Integer pageId);
}
