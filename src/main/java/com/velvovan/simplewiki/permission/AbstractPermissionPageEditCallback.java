/*
 * Brings a page's stored restrictions in line with the ones submitted in a PageBean after an edit.
 * afterPageEdit builds the submitted PermissionEntry set through subclass hooks, loads the stored
 * set, adds what is new and deletes what is no longer submitted. Subclasses supply the beans,
 * entry building and storage calls.
 */
package com.velvovan.simplewiki.permission;

import com.atlassian.jira.user.ApplicationUser;
import com.velvovan.simplewiki.WikiOperationException;
import com.velvovan.simplewiki.dto.PageBean;
import com.velvovan.simplewiki.model.Page;
import com.velvovan.simplewiki.model.PermissionLevel;
import com.velvovan.simplewiki.persistence.PagePersistence;
import com.velvovan.simplewiki.service.WikiService;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public abstract class AbstractPermissionPageEditCallback<T extends HasPermissionLevels> implements WikiService.AfterPageEditCallback {

    private final PagePersistence pagePersistence;

    public AbstractPermissionPageEditCallback(PagePersistence pagePersistence, WikiService wikiService) {
        this.pagePersistence = pagePersistence;
        // Each instance registers itself here, so building a subclass is enough for it to run
        // after page edits.
        wikiService.addAfterPageEditCallback(this);
    }
    
    protected abstract void addPagePermission(Integer pageID, PermissionEntry entry);

    protected abstract void deletePagePermission(Integer pageID, PermissionEntry entry);

    protected abstract Collection<T> getPermissionBeans ( PageBean pageBean);

    protected abstract PermissionEntry buildPermissionEntry(T element, PermissionLevel level);

    protected abstract Set<PermissionEntry> getSetFromPageDb (Page page);

    protected Set<PermissionEntry> getSetFromPageBean ( PageBean pageBean) {
        Set<PermissionEntry> pageRestrictions = new HashSet<PermissionEntry>();
        Collection<T> beans = getPermissionBeans(pageBean);

        // A null collection returns null, and afterPageEdit then leaves stored restrictions
        // untouched; an empty collection gives an empty set, which deletes them all.
        if (beans == null) {
            return null;
        }

        for (T bean : beans) {
            // A bean with READ and WRITE yields two entries; valueOf throws
            // IllegalArgumentException for an unknown name.
            for (String level : bean.getPermissionLevel()) {
                pageRestrictions.add(buildPermissionEntry(bean, PermissionLevel.valueOf(level)));
            }
        }

        return pageRestrictions;
    }

    @Override
    public void afterPageEdit(Page page, PageBean bean, ApplicationUser user) throws WikiOperationException {

        Set<PermissionEntry> pageRestrictions = getSetFromPageBean(bean);
        
        if (pageRestrictions == null) {
            return;
        }

        // A new page has no previous model; its restrictions go to the page just saved, looked up
        // without the read check that the restrictions stored before may already refuse.
        if (page == null) {
            page = pagePersistence.getPage(bean.getProject().getProjectKey(), bean.getName());
        }
        Set<PermissionEntry> dbRestrictions = getSetFromPageDb(page);

        for (PermissionEntry entry : pageRestrictions) {

            // Example: stored {a READ, b WRITE}, submitted {a READ, c READ}. Here a READ is
            // matched and dropped from the stored set, c READ is added, and b WRITE is deleted
            // below.
            if (dbRestrictions.contains(entry)) {
                dbRestrictions.remove(entry);
            } else {
                addPagePermission(page.getID(), entry);
            }
        }

        for (PermissionEntry entry : dbRestrictions) {
            deletePagePermission(page.getID(), entry);
        }

    }
}
