/*
 * Records that a named user watches a page, one row per watcher and page id.
 */
package com.velvovan.simplewiki.model;

import net.java.ao.Entity;
import net.java.ao.Preload;

@Preload
public interface PageWatcher extends Entity, HasPageId {

    public String getWatcher();

    public void setWatcher(String watcher);

}
