package com.velvovan.simplewiki.persistence;

import com.velvovan.simplewiki.WikiOperationException;
import com.velvovan.simplewiki.dto.PageQuery;
import com.velvovan.simplewiki.model.Page;

import java.util.Date;
import java.util.List;

/**
 * Page storage. Most operations identify a page by its name, with a confluence page name alongside
 * for lookups.
 */
public interface PagePersistence {
    String loadPage(String pageName, String confluencePageName) throws WikiOperationException;

    /**
     * majorEdit and loadJson are boxed, so callers may pass null.
     */
    void savePage(String projectKey, String pageName, String text, String currentUser, String parent,
            String documentName, Boolean majorEdit, Boolean loadJson) throws WikiOperationException;

    void deletePage(String pageName, String user) throws WikiOperationException;

    List<String> listPageNames(String pageName) throws WikiOperationException;

    boolean exists(String pageName, String confluencePageName) throws WikiOperationException;

    public List<Page> listPages(String projectKey, PageQuery query) throws WikiOperationException;

    Page getPage(String pageName, String confluenceName);

    Page getById(int pageId);

    void updateModification(String pageName, String confluenceName, String modifiedUser, Date modifyDate);

    List<Page> getAllPages();

    List<Page> listPagesUpdatedSince(Date date);

    /**
     * Takes an already loaded Page entity rather than a name.
     */
    void touch(Page model);

}
