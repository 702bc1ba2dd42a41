/*
 * Group version of the permission callback. Restrictions come from PageBean.getGroups and are
 * stored through the persistence service qualified as groupPersistenceService. A GroupBean's id is
 * compared against a PageGroup's groupName, so both must hold the same text for a submitted entry
 * to match a stored row.
 */
package com.velvovan.simplewiki.permission;

import com.velvovan.simplewiki.dto.GroupBean;
import com.velvovan.simplewiki.dto.PageBean;
import com.velvovan.simplewiki.model.Page;
import com.velvovan.simplewiki.model.PageGroup;
import com.velvovan.simplewiki.model.PermissionLevel;
import com.velvovan.simplewiki.persistence.PagePermissionPersistence;
import com.velvovan.simplewiki.persistence.PagePersistence;
import com.velvovan.simplewiki.service.WikiService;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Qualifier;

public class GroupPermissionPageEditCallback extends AbstractPermissionPageEditCallback<GroupBean> {

    private final PagePermissionPersistence groupPermissionPersistence;

    /**
     * The qualifiers pick the group permission store and the wiki page store, since several
     * services share these interface types.
     */
    public GroupPermissionPageEditCallback(@Qualifier("groupPersistenceService") PagePermissionPersistence groupPermissionPersistence,
            @Qualifier("wikiPersistenceService") PagePersistence pagePersistence, WikiService wikiService) {
        super(pagePersistence, wikiService);
        this.groupPermissionPersistence = groupPermissionPersistence;
    }

    @Override
    protected void addPagePermission(Integer pageID,PermissionEntry entry) {
        // The entry id is passed on unchanged as the group identifier, unlike the role version,
        // which parses it to a number.
        groupPermissionPersistence.addPagePermission(pageID, entry.getId(), entry.getPermissionLevel());
    }

    @Override
    protected void deletePagePermission( Integer pageID, PermissionEntry entry ) {
        groupPermissionPersistence.deletePagePermission(pageID, entry.getId(), entry.getPermissionLevel());
    }

    @Override
    protected Set<PermissionEntry> getSetFromPageDb( Page page ) {
        Set<PermissionEntry> dbRestrictions = new HashSet<PermissionEntry>();
        // With a null page the stored set stays empty, so every submitted entry gets added and
        // none are deleted.
        if (page != null) {
            List<PageGroup> groups = groupPermissionPersistence.getPagePermissionLevels(page.getID());

            for (PageGroup group : groups) {
                // Each stored row becomes a name and level pair, which compares equal to a
                // submitted entry when both the group name and the level match.
                dbRestrictions.add(new PermissionEntry(group.getGroupName(), group.getPermissionLevel()));
            }
        }

        return dbRestrictions;
    }

    @Override
    protected Collection<GroupBean> getPermissionBeans( PageBean pageBean ) {
        return pageBean.getGroups();
    }

    @Override
    protected PermissionEntry buildPermissionEntry( GroupBean element, PermissionLevel level ) {
       // The bean's id becomes the entry id, so it has to carry the group name as stored in
       // PageGroup.
       return new PermissionEntry(element.getId(), level);
    }

}
