/*
 * Binds the generic page permission storage to PageGroup rows, using the group name as the
 * identifier of the security unit through the hooks that the base class declares.
 */
package com.velvovan.simplewiki.persistence;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.velvovan.simplewiki.model.PageGroup;
import com.velvovan.simplewiki.model.PermissionLevel;

import net.java.ao.Query;

public class GroupPermissionPersistence extends AbstractPagePermissionPersistence<String, PageGroup> {
    public GroupPermissionPersistence(ActiveObjects ao) {
        super(ao);
    }

    @Override
    protected Class<PageGroup> getModelClass() {
        return PageGroup.class;
    }

    @Override
    protected String getSecurityUnitId(PageGroup pageGroup) {
        return pageGroup.getGroupName();
    }

    @Override
    protected void setSecurityUnitId(PageGroup pageGroup, String id) {
        pageGroup.setGroupName(id);
    }

    @Override
    protected Query buildQueryByIdPageIdAndPermissionLevel(Integer pageId, String id, PermissionLevel permissionLevel) {
        // The level is compared by its enum constant name, so the PERMISSION_LEVEL column must
        // hold those names for a row to match.
        return Query
                .select()
                .where("PAGE_ID = ? AND GROUP_NAME = ? AND PERMISSION_LEVEL = ?", pageId, id, permissionLevel.name());
    }
}
