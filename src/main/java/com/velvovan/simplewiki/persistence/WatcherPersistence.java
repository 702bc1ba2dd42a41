/*
 * Maintains the users watching each page as PageWatcher rows, each holding a page id and a watcher
 * name. Lookup, removal and insertion each query by page id.
 */
package com.velvovan.simplewiki.persistence;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.velvovan.simplewiki.model.PageWatcher;

import java.util.ArrayList;
import java.util.List;

import net.java.ao.Query;

public class WatcherPersistence {
    private ActiveObjects ao;

    public WatcherPersistence(ActiveObjects ao) {
        this.ao = ao;
    }

    public List<String> getPageWatchers(int pageId) {
        List<String> result = new ArrayList<String>();
        Query query = Query.select().where("PAGE_ID = ?", pageId);
        PageWatcher[] watchers = ao.find(PageWatcher.class, query);

        for (PageWatcher watcher : watchers) {
            result.add(watcher.getWatcher());
        }

        return result;
    }

    /**
     * Removes every row for the page and watcher, duplicates included. When nothing matches,
     * nothing is deleted.
     */
    public void removePageWatcher(int pageId, String watcher) {
        Query query = Query.select().where("PAGE_ID = ? AND WATCHER = ?", pageId, watcher);
        PageWatcher[] watchers  = ao.find(PageWatcher.class, query);

        ao.delete(watchers);
    }
    
    /**
     * Queries first and creates a row only when none exists, so adding the same watcher twice
     * stores one row.
     */
    public void addPageWatcher(int pageId, String watcher){
    	Query query = Query.select().where("PAGE_ID = ? AND WATCHER = ?", pageId, watcher);
        PageWatcher[] watchers  = ao.find(PageWatcher.class, query);
        
        if (watchers.length == 0){
        	PageWatcher pageWatcher = ao.create(PageWatcher.class);
        	pageWatcher.setPageId(pageId);
        	pageWatcher.setWatcher(watcher);
        	pageWatcher.save();
        }
    }
}
