/*
 * Upgrade task that moves each comment's text into the long-text field and clears the short one.
 */
package com.velvovan.simplewiki.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.velvovan.jira.upgrade.LazyUpgradeTask;
import com.velvovan.simplewiki.model.PageComment;

public class CommentUpgradeTaskScheduler implements LazyUpgradeTask {

	private final ActiveObjects ao;

	public CommentUpgradeTaskScheduler(ActiveObjects ao) {
		this.ao = ao;
	}

	@Override
	public String getInfoMessage() {
		return "Upgrading Comment Entries...";
	}

	@Override
	public String getErrorMessage() {
		return "Error while upgrading plugin: ";
	}

	@Override
	public void execute() throws Throwable {
		moveComments();
	}

	private void moveComments() {
		// All comments are loaded and filtered here rather than by a query. Rows that already have
		// long text, or have no text at all, are left as they are, so a repeat run saves nothing.
		for (PageComment comment : ao.find(PageComment.class)) {
			if (comment.getLongText() == null && comment.getText() != null) {
				comment.setLongText(comment.getText());
				comment.setText(null);
				comment.save();
			}
		}
	}
}
