/*
 * Gives a group a permission level on a page; the permission callback reads groupName, not the
 * deprecated group accessors.
 */
package com.velvovan.simplewiki.model;

import net.java.ao.Entity;
import net.java.ao.Preload;

@Preload
public interface PageGroup extends Entity, HasPageId, HasPermissionLevel {
    @Deprecated
    public String getGroup();

    @Deprecated
    public void setGroup(String group);

    public String getGroupName();

    public void setGroupName(String groupName);

}
