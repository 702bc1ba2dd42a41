/*
 * Gives a role, by its numeric id, a permission level on a page.
 */
package com.velvovan.simplewiki.model;

import net.java.ao.Entity;
import net.java.ao.Preload;

@Preload
public interface PagePermission extends Entity, HasPageId, HasPermissionLevel {

    public Long getRoleId();

    public void setRoleId(Long roleId);

}
