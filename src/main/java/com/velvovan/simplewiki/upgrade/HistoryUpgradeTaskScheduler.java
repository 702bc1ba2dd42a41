/*
 * Fills in history data in three passes, run in order. First, change records missing a project key
 * or title are completed from their page. Next, history entries without a page id get one from
 * their document id. Last, short titles move into the long-title column. The first two passes look
 * up the page by the stored document id and skip rows whose page is gone, so those rows stay
 * unmatched.
 */
package com.velvovan.simplewiki.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.velvovan.jira.upgrade.LazyUpgradeTask;
import com.velvovan.simplewiki.model.DocHistory;
import com.velvovan.simplewiki.model.Page;
import com.velvovan.simplewiki.model.WikiChange;

import java.util.Arrays;
import java.util.List;

import net.java.ao.Query;

public class HistoryUpgradeTaskScheduler implements LazyUpgradeTask {

	private final ActiveObjects ao;

	public HistoryUpgradeTaskScheduler(ActiveObjects ao) {
		this.ao = ao;
	}

	@Override
	public String getInfoMessage() {
		return "Upgrading History Entries...";
	}

	@Override
	public String getErrorMessage() {
		return "Error while upgrading plugin: ";
	}

	@Override
	public void execute() throws Throwable {
		fixProjectKeyAndTitle();
		fixPageId();
		moveDocTitle();
	}

	/**
	 * Moves each short title into the empty long-title column and clears the short one.
	 */
	private void moveDocTitle() {
		for (DocHistory docHistory : ao.find(DocHistory.class)) {
			if (docHistory.getLongDocTitle() == null && docHistory.getDocTitle() != null) {
				docHistory.setLongDocTitle(docHistory.getDocTitle());
				docHistory.setDocTitle(null);
				docHistory.save();
			}
		}
	}

	private void fixPageId() {
		for (DocHistory docHistory : getEntriesWithoutPageId()) {
			updatePageId(docHistory);
		}
	}

	private void fixProjectKeyAndTitle() {
		for (WikiChange change : getEntriesWithoutProjectKeyAndTitle()) {
			updateProjectKeyAndTitle(change);
		}
	}

	private void updatePageId(DocHistory docHistory) {
		// The document id is used directly as the page's primary key.
		Integer pageId = docHistory.getDocumentId();
		Page model = ao.get(Page.class, pageId);

		if (model != null) {
			docHistory.setPageId(pageId);
			docHistory.setPageName(model.getName());
			docHistory.save();
		}
	}

	private List<DocHistory> getEntriesWithoutPageId() {
		// A PAGE_ID of 0 counts as missing, just like null.
		Query query = Query.select().where("PAGE_ID IS NULL OR PAGE_ID = 0");
		return Arrays.asList(ao.find(DocHistory.class, query));
	}

	private List<WikiChange> getEntriesWithoutProjectKeyAndTitle() {
		// A row qualifies when either column is null; all three fields are rewritten from the page
		// even if only one was missing.
		Query query = Query.select().where("PROJECT_KEY IS NULL OR DOC_TITLE IS NULL");
		return Arrays.asList(ao.find(WikiChange.class, query));
	}

	private void updateProjectKeyAndTitle(WikiChange wikiChange) {
		String pageId = wikiChange.getDocumentId();
		// The document id is text here, so a non-numeric value throws NumberFormatException and
		// ends the whole task.
		Page model = ao.get(Page.class, Integer.parseInt(pageId));

		if (model != null) {
			wikiChange.setProjectKey(model.getProjectKey());
			wikiChange.setPageName(model.getName());
			wikiChange.setDocTitle(model.getTitle());
			wikiChange.save();
		}
	}
}
