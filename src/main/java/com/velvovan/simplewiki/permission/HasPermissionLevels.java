/*
 * Implemented by submitted permission beans; each string in the set names one PermissionLevel
 * constant.
 */
package com.velvovan.simplewiki.permission;

import java.util.Set;

public interface HasPermissionLevels {
    public Set<String> getPermissionLevel();
    public void setPermissionLevel(Set<String> permissionLevel);
}
