/*
 * Upgrade task that marks every attachment-to-page link with a null LAST_VERSION column as the
 * last version, and saves each link. Links that already have a value are skipped, so running it
 * again does nothing.
 */
package com.velvovan.simplewiki.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.velvovan.jira.upgrade.LazyUpgradeTask;
import com.velvovan.simplewiki.model.AttachmentHasPages;

import net.java.ao.Query;

public class AttachmentsUpgradeTaskScheduler implements LazyUpgradeTask {

	private final ActiveObjects ao;

	public AttachmentsUpgradeTaskScheduler(ActiveObjects ao) {
		this.ao = ao;
	}

	@Override
	public void execute() throws Throwable {

		final Query query = Query.select().where("LAST_VERSION IS NULL");
		for (AttachmentHasPages link : ao.find(AttachmentHasPages.class, query)) {
			link.setLastVersion(true);
			link.save();
		}
	}

	@Override
	public String getInfoMessage() {
		return "Upgrading attachments...";
	}

	@Override
	public String getErrorMessage() {
		return "Error while upgrading attachments: ";
	}
}
