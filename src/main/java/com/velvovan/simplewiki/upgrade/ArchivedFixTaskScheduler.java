/*
 * Upgrade task that sets the archived flag to false on every page row whose ARCHIVED column is
 * null, and saves each row. Rows that already have a value are untouched, so running the task
 * again changes nothing.
 */
package com.velvovan.simplewiki.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.velvovan.jira.upgrade.LazyUpgradeTask;
import com.velvovan.simplewiki.model.Page;

import net.java.ao.Query;

public class ArchivedFixTaskScheduler implements LazyUpgradeTask {

	private final ActiveObjects ao;

	public ArchivedFixTaskScheduler(ActiveObjects ao) {
		this.ao = ao;
	}

	@Override
	public void execute() throws Throwable {

		final Query query = Query.select().where("ARCHIVED IS NULL");
		for (Page page : ao.find(Page.class, query)) {
			page.setArchived(false);
			page.save();
		}
	}

	@Override
	public String getInfoMessage() {
		return "Fixing archiving flag...";
	}

	@Override
	public String getErrorMessage() {
		return "Error while fixing archiving flag: ";
	}
}
