/*
 * Fills in permission data in three passes, run in order. Role and group permission rows without a
 * level get WRITE. Then group rows without GROUP_NAME are handled one of two ways. A row whose old
 * group column is also empty is deleted; otherwise the old value is copied into GROUP_NAME. Each
 * pass selects only rows it then changes, so a second run finds none.
 */
package com.velvovan.simplewiki.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.velvovan.jira.upgrade.LazyUpgradeTask;
import com.velvovan.simplewiki.model.PageGroup;
import com.velvovan.simplewiki.model.PagePermission;
import com.velvovan.simplewiki.model.PermissionLevel;

import net.java.ao.Query;
import net.java.ao.RawEntity;

public class PermissionUpgradeTaskScheduler implements LazyUpgradeTask {

	private final ActiveObjects ao;

	public PermissionUpgradeTaskScheduler(ActiveObjects ao) {
		this.ao = ao;
	}

	@Override
	public String getInfoMessage() {
		return "Upgrading permission records ...";
	}

	@Override
	public String getErrorMessage() {
		return "Error while upgrading plugin: ";
	}

	@Override
	public void execute() throws Throwable {
		fixRolePermission();
		fixGroupPermission();
		fixGroupColumn();
	}

	/**
	 * Shared by both entity types, which must each have a PERMISSION_LEVEL column.
	 */
	private <T extends RawEntity<K>, K> T[] getEntriesWithEmptyPermissionLevel(Class<T> clazz) {
		Query query = Query.select().where("PERMISSION_LEVEL IS NULL");
		return ao.find(clazz, query);
	}

	private void fixRolePermission() {
		for (PagePermission pagePermission : getEntriesWithEmptyPermissionLevel(PagePermission.class)) {
			pagePermission.setPermissionLevel(PermissionLevel.WRITE);
			pagePermission.save();
		}
	}

	private void fixGroupPermission() {
		for (PageGroup pageGroup : getEntriesWithEmptyPermissionLevel(PageGroup.class)) {
			pageGroup.setPermissionLevel(PermissionLevel.WRITE);
			pageGroup.save();
		}
	}

	private void fixGroupColumn() {
		Query query = Query.select().where("GROUP_NAME IS NULL");
		for (PageGroup pageGroup : ao.find(PageGroup.class, query)) {
			// With no group name in either column the row cannot name a group, so it is removed
			// instead of saved.
			if (pageGroup.getGroup() == null) {
				ao.delete(pageGroup);
			} else {
				pageGroup.setGroupName(pageGroup.getGroup());
				pageGroup.save();
			}

		}
	}
}
