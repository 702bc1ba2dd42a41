/*
 * Mixin for entities that store one PermissionLevel, READ or WRITE, such as PageGroup and
 * PagePermission.
 */
package com.velvovan.simplewiki.model;

public interface HasPermissionLevel {
    public PermissionLevel getPermissionLevel();

    public void setPermissionLevel(PermissionLevel permissionLevel);
}
