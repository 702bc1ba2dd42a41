/*
 * One navigation entry within a Topic: it places a page under a parent page, and Topic lists these
 * rows through its one-to-many link.
 */
package com.velvovan.simplewiki.model;

import net.java.ao.Entity;
import net.java.ao.Preload;

@Preload
public interface TopicNavigation extends Entity {

    public Topic getTopic();

    public void setTopic(Topic topic);

    public Page getPage();

    public void setPage(Page page);

    public Page getParentPage();

    public void setParentPage(Page page);
}
