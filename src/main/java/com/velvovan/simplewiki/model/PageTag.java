/*
 * One tag string attached to one page, so a page with several tags needs one row per tag.
 */
package com.velvovan.simplewiki.model;

import net.java.ao.Entity;
import net.java.ao.Preload;

@Preload
public interface PageTag extends HasPageId, Entity {

    public String getTag();

    public void setTag(String tag);

}
