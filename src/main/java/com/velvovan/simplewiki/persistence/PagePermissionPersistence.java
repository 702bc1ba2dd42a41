/*
 * Declares per-page permission storage, generic in K, the identifier of a security unit such as a
 * group name, and in M, the entity holding one permission row.
 */
package com.velvovan.simplewiki.persistence;

import com.velvovan.simplewiki.model.PermissionLevel;

import java.util.List;
import java.util.Set;

import net.java.ao.RawEntity;

public interface PagePermissionPersistence<K, M extends RawEntity> {
    Set<K> getPagePermission(Integer pageId);

    List<M> getPagePermissionLevels(Integer pageId);

    List<M> getPageWritePermission(Integer pageId);

    void addPagePermission(Integer pageId, K id, PermissionLevel permissionLevel);

    void deletePagePermission(Integer pageId, K id, PermissionLevel permissionLevel);

    void deletePagePermission(Integer pageId);

}
