/*
 * Specialises the generic page-permission persistence for PagePermission rows whose security unit
 * is a role ID. It names the model class, reads and writes the role ID, and builds the lookup
 * query.
 */
package com.velvovan.simplewiki.persistence;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.velvovan.simplewiki.model.PagePermission;
import com.velvovan.simplewiki.model.PermissionLevel;

import net.java.ao.Query;

public class RolePermissionPersistence extends AbstractPagePermissionPersistence<Long, PagePermission> {

    public RolePermissionPersistence(ActiveObjects ao) {
        super(ao);
    }

    @Override
    protected Class<PagePermission> getModelClass() {
        return PagePermission.class;
    }

    @Override
    protected Long getSecurityUnitId(PagePermission role) {
        return role.getRoleId();
    }

    @Override
    protected void setSecurityUnitId(PagePermission role, Long id) {
        role.setRoleId(id);
    }

    /**
     * Matches one page, one role and one level. The level is compared by its enum name, so the
     * stored values must use the same names.
     */
    @Override
    protected Query buildQueryByIdPageIdAndPermissionLevel(Integer pageId, Long id, PermissionLevel permissionLevel) {
        return Query.select()
                .where(
                "PAGE_ID = ? AND ROLE_ID = ? AND PERMISSION_LEVEL = ?",
                pageId,
                id,
                permissionLevel.name());
    }
}
