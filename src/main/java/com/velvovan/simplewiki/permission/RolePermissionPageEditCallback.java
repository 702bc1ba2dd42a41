/*
 * Role version of the permission callback. Restrictions come from PageBean.getRoles and are stored
 * through the service qualified as rolePersistenceService. Role ids travel as text inside
 * PermissionEntry and are converted back to long only when rows are added or deleted.
 */
package com.velvovan.simplewiki.permission;

import com.velvovan.simplewiki.dto.PageBean;
import com.velvovan.simplewiki.dto.RoleBean;
import com.velvovan.simplewiki.model.Page;
import com.velvovan.simplewiki.model.PagePermission;
import com.velvovan.simplewiki.model.PermissionLevel;
import com.velvovan.simplewiki.persistence.PagePermissionPersistence;
import com.velvovan.simplewiki.persistence.PagePersistence;
import com.velvovan.simplewiki.service.WikiService;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Qualifier;

public class RolePermissionPageEditCallback extends AbstractPermissionPageEditCallback<RoleBean> {

    private final PagePermissionPersistence rolePermissionPersistence;

    public RolePermissionPageEditCallback(@Qualifier("rolePersistenceService") PagePermissionPersistence rolePermissionPersistence,
            @Qualifier("wikiPersistenceService") PagePersistence pagePersistence, WikiService wikiService) {
        super(pagePersistence, wikiService);
        this.rolePermissionPersistence = rolePermissionPersistence;
    }

    @Override
    protected void addPagePermission( Integer pageID, PermissionEntry entry ) {
        // Parsing the text id back to long throws NumberFormatException if the id is not numeric.
        rolePermissionPersistence.addPagePermission(pageID, Long.parseLong(entry.getId()), entry.getPermissionLevel());
    }

    @Override
    protected void deletePagePermission( Integer pageID, PermissionEntry entry ) {
        // Deletes use the same parsed id and level as adds, so a stored row is removed only when
        // both of them match.
        rolePermissionPersistence.deletePagePermission(pageID, Long.parseLong(entry.getId()), entry.getPermissionLevel());
    }

    @Override
    protected Set<PermissionEntry> getSetFromPageDb( Page page ) {
        Set<PermissionEntry> dbRestrictions = new HashSet<PermissionEntry>();
        // With a null page the stored set stays empty, so every submitted role entry is added.
        if (page != null) {
            List<PagePermission> roles = rolePermissionPersistence.getPagePermissionLevels(page.getID());

            for (PagePermission role : roles) {
                // The Long's text form must equal the text form of RoleBean's id, for example
                // 10100 on both sides, for the entries to match.
                dbRestrictions.add(new PermissionEntry(role.getRoleId().toString(), role.getPermissionLevel()));
            }
        }

        return dbRestrictions;
    }

    @Override
    protected Collection<RoleBean> getPermissionBeans( PageBean pageBean ) {
        return pageBean.getRoles();
    }

    @Override
    protected PermissionEntry buildPermissionEntry( RoleBean element, PermissionLevel level ) {
        // toString here and in getSetFromPageDb keeps both sides as decimal text, so equal role
        // ids compare equal.
        return new PermissionEntry(element.getId().toString(), level);
    }
    
  

}
