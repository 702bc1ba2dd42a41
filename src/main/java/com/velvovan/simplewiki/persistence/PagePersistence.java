/*
 * Declares page storage. It covers string-level operations on a named page within a project, which
 * may throw WikiOperationException, alongside lookups that return Page entities by name or numeric
 * id, full and since-date listings, and methods that record who last changed a page and when.
 */
package com.velvovan.simplewiki.persistence;

import com.velvovan.simplewiki.WikiOperationException;
import com.velvovan.simplewiki.dto.PageQuery;
import com.velvovan.simplewiki.model.Page;

import java.util.Date;
import java.util.List;

/**
 * Page storage. Most operations identify a page by its project key and name.
 */
public interface PagePersistence {
    String loadPage(String projectKey, String pageName) throws WikiOperationException;

    /**
     * archived and allowAnonymous are boxed, so callers may pass null.
     */
    void savePage(String projectKey, String pageName, String content, String owner, String author,
            String title, Boolean archived, Boolean allowAnonymous) throws WikiOperationException;

    void deletePage(String projectKey, String pageName) throws WikiOperationException;

    List<String> listPageNames(String projectKey) throws WikiOperationException;

    boolean exists(String projectKey, String pageName) throws WikiOperationException;

    public List<Page> listPages(String projectKey, PageQuery query) throws WikiOperationException;

    Page getPage(String projectKey, String pageName);

    Page getById(int pageId);

    /**
     * Unlike the operations above, this declares no checked exception.
     */
    void updateModification(String projectKey, String pageName, String modifiedUser, Date modifiedDate);

    List<Page> getAllPages();

    List<Page> listPagesUpdatedSince(Date date);

    void touch(Page model);

}
