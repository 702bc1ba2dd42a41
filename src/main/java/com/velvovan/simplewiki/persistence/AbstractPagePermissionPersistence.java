/*
 * Keeps page permission links as ActiveObjects entities of type M, each holding a page id, a
 * permission level and a security unit id of type K. Subclasses supply the entity class, read and
 * write the unit id, and build the query that matches page, unit and level together. This class
 * builds the page-only and page-plus-level queries itself. Every M must also implement HasPageId
 * and HasPermissionLevel, since link creation casts to both.
 */
package com.velvovan.simplewiki.persistence;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.velvovan.simplewiki.model.HasPageId;
import com.velvovan.simplewiki.model.HasPermissionLevel;
import com.velvovan.simplewiki.model.PermissionLevel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.java.ao.Query;
import net.java.ao.RawEntity;

/**
 * Abstract implementation of the PagePermissionPersistence.
 * To support more then one security type (like user/group),
 * class extends this one and implements methods prefixed with 'set', 'build' and 'get'.
 * @param <K> type of ID ({@link String} or {@link Integer})
 * @param <M> linking model
 */
public abstract class AbstractPagePermissionPersistence<K,M extends RawEntity> implements PagePermissionPersistence<K,M> {
    private final ActiveObjects ao;

    /**
     * The entity class returned here is used for every find, create and delete in this class.
     */
    protected abstract Class<M> getModelClass();

    protected abstract K getSecurityUnitId(M unit);

    protected abstract void setSecurityUnitId(M unit, K id);


    /**
     * Only the three-argument delete uses this query, which must match page, unit id and level
     * together.
     */
    protected abstract Query buildQueryByIdPageIdAndPermissionLevel(Integer pageId, K id, PermissionLevel permissionlevel);

    public AbstractPagePermissionPersistence(ActiveObjects ao) {
        this.ao = ao;
    }

    private Query buildQueryByPageId(Integer pageId) {
        return Query.select()
                .where("PAGE_ID = ?", pageId);
    }

    private Query buildQueryByPageIdAndWriteLevel(Integer pageId) {
        return buildQueryByPageIdAndPermissionLevel(pageId, PermissionLevel.WRITE);
    }


    /**
     * Builds query by page id/permission level
     * @param pageId
     * @param permissionLevel
     * @return
     */
    private Query buildQueryByPageIdAndPermissionLevel(Integer pageId, PermissionLevel permissionLevel) {
        // Levels are matched by enum name, for example WRITE as the string "WRITE".
        return Query.select()
                .where("PAGE_ID = ? AND PERMISSION_LEVEL = ?", pageId, permissionLevel.name());
    }

    @Override
    public Set<K> getPagePermission(Integer pageId) {
        // The set removes duplicates, so a unit that holds two levels on one page appears only
        // once.
        Set<K> ids = new HashSet<K>();
        for (M unit : ao.find(getModelClass(), buildQueryByPageId(pageId))) {
            ids.add(getSecurityUnitId(unit));
        }
        return ids;
    }

    @Override
    public List<M> getPagePermissionLevels(Integer pageId) {
        List<M> units = new ArrayList<M>();
        // Returns the link rows at every level, not just their ids.
        for (M unit : ao.find(getModelClass(), buildQueryByPageId(pageId))) {
            units.add(unit);
        }
        return units;
    }

    @Override
    public List<M> getPageWritePermission(Integer pageId) {
        List<M> units = new ArrayList<M>();
        for (M unit : ao.find(getModelClass(),buildQueryByPageIdAndWriteLevel(pageId))) {
            units.add(unit);
        }
        return units;
    }

    @Override
    public void addPagePermission(Integer pageId, K id, PermissionLevel permissionLevel) {
        // ClassCastException if M lacks HasPageId or HasPermissionLevel.
        M unit = ao.create(getModelClass());
        setSecurityUnitId(unit, id);
        ((HasPageId)unit).setPageId(pageId);
        ((HasPermissionLevel)unit).setPermissionLevel(permissionLevel);
        // Saving only after all three fields are set means the row is persisted complete.
        unit.save();
    }

    @Override
    public void deletePagePermission(Integer pageId, K id, PermissionLevel permissionLevel) {
        // Deletes all matching rows, so duplicate links go together. If none match, nothing
        // happens.
        for (final M unit : ao.find(getModelClass(),
                                    buildQueryByIdPageIdAndPermissionLevel(pageId, id, permissionLevel))) {
            ao.delete(unit);
        }
    }

    @Override
    public void deletePagePermission(Integer pageId) {
        // Removes every link for the page, regardless of unit or level.
        for (final M unit : ao.find(getModelClass(),
                buildQueryByPageId(pageId))) {
            ao.delete(unit);
        }
    }
}
