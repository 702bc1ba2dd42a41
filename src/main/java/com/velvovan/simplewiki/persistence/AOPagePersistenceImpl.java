/*
 * Stores wiki pages as ActiveObjects Page entities, addressed by project key plus page name. Most
 * single-page operations share one private lookup that filters on PROJECT_KEY and NAME and returns
 * the first match or null. Listing instead builds its query from a PageQuery through a builder
 * obtained from the injected factory. savePage creates a page on first save and otherwise updates
 * it in place, where a null argument leaves that field unchanged.
 */
package com.velvovan.simplewiki.persistence;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.velvovan.simplewiki.WikiOperationException;
import com.velvovan.simplewiki.dto.PageQuery;
import com.velvovan.simplewiki.model.Page;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.java.ao.Query;

import org.springframework.util.CollectionUtils;

/**
 * Implements the pagepersistence using active objects.
 */
public class AOPagePersistenceImpl implements PagePersistence {

    private ActiveObjects ao;
    private PageQueryBuilderFactory pageQueryBuilderFactory;

    public AOPagePersistenceImpl(ActiveObjects ao, PageQueryBuilderFactory pageQueryBuilderFactory) {
        this.ao = ao;
        this.pageQueryBuilderFactory = pageQueryBuilderFactory;
    }

    @Override
    public List<Page> listPages(String projectKey, PageQuery pageQuery) throws WikiOperationException {
        // A null query means listing the project's pages with a default PageQuery.
        if (pageQuery == null) {
            pageQuery = new PageQuery();
        }
        // The project key argument overwrites any key already on the query, so the caller's
        // PageQuery object is changed.
        pageQuery.setProjectKey(projectKey);
        // A new builder is taken from the factory on each call, so no builder state carries over
        // between listings.
        final PageQueryBuilder pageQueryBuilder = pageQueryBuilderFactory.getPageQueryBuilder().setPageQuery(pageQuery);
        Query query = pageQueryBuilder.getQuery();
        Page[] pages = ao.find(Page.class, query);
        return CollectionUtils.arrayToList(pages);
    }

    @Override
    public List<String> listPageNames(String projectKey) throws WikiOperationException {
        List<String> pageNames = new ArrayList<String>();
        for (Page page : listPages(projectKey, null)) {
            pageNames.add(page.getName());
        }
        return pageNames;
    }

    @Override
    public void deletePage(String projectKey, String pageName) throws WikiOperationException {
        final Page page = getPageByNameAndProjectKey(projectKey, pageName);
        ao.delete(page);
    }

    @Override
    public boolean exists(String projectKey, String pageName) throws WikiOperationException {
        Page page = getPageByNameAndProjectKey(projectKey, pageName);
        return page != null;
    }

    @Override
    public String loadPage(String projectKey, String pageName) throws WikiOperationException {
        Page page = getPageByNameAndProjectKey(projectKey, pageName);
        // A missing page yields an empty string rather than null, so callers must use exists to
        // tell a missing page from an empty body.
        return page == null ? "" : page.getBody();
    }

    /**
     * The query has no ordering, so if several rows match, which one comes first is left to the
     * database.
     */
    private Page getPageByNameAndProjectKey(String projectKey, String name) {
        Query query = Query.select()
                .where("PROJECT_KEY = ? AND NAME = ?", projectKey, name);
        Page[] pages = ao.find(Page.class, query);
        if (pages.length > 0) {
            return pages[0];
        }
        return null;
    }

    @Override
    public void savePage(String projectKey, String pageName, String content, String owner,
                         String author, String title, Boolean archived, Boolean allowAnonymous) throws WikiOperationException {
        Page page = getPageByNameAndProjectKey(projectKey, pageName);
        // One timestamp serves as created, modified and archived date, so these values are
        // identical when a page is first saved as archived.
        final Date modifiedDate = new Date();
        if (page == null) {
            page = ao.create(Page.class);
            page.setName(pageName);
            page.setProjectKey(projectKey);
            page.setCreatedDate(modifiedDate);
            // Only Boolean.TRUE archives a new page, and null counts as not archived.
            page.setArchived(Boolean.TRUE.equals(archived));
        }
        if (content != null) {
            page.setBody(content);
        }
        page.setModifiedDate(modifiedDate);
        if (title != null) {
            page.setTitle(title);
        }
        if (archived != null) {
            page.setArchived(archived);
            // Archiving stamps the archived date and unarchiving clears it. For example,
            // archived=false sets the flag false and the date null.
            page.setArchivedDate(archived ? modifiedDate : null);
        }
        if (allowAnonymous != null) {
            page.setAnonymousAllowed(allowAnonymous);
        }
        // Author and owner are written on every save, even when null.
        page.setModifiedUser(author);
        page.setOwner(owner);
        page.save();
    }

    @Override
    public Page getPage(String projectKey, String pageName) {
        return getPageByNameAndProjectKey(projectKey, pageName);
    }

    @Override
    public Page getById(int docId) {
        return ao.get(Page.class, docId);
    }

    @Override
    public void updateModification(String projectKey, String pageName, String name, Date date) {
        Page page = getPageByNameAndProjectKey(projectKey, pageName);
        page.setModifiedDate(date);
        page.setModifiedUser(name);
        page.save();
    }

    @Override
    public List<Page> getAllPages() {
        Page[] pages = ao.find(Page.class);
        return Arrays.asList(pages);
    }

    @Override
    public List<Page> listPagesUpdatedSince(Date time) {
        // The bound is inclusive, so a page modified exactly at the given time is included.
        return Arrays.asList(ao.find(Page.class, "MODIFIED_DATE >= ?", time));
    }

    @Override
    public void touch(Page page) {
        // Bumps only the modified date and leaves the modifying user as it was.
        page.setModifiedDate(new Date());
        page.save();
    }
}
