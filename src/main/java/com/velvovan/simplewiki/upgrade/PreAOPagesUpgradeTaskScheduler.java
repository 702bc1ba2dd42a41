/*
 * Moves wiki pages stored as files under the data directory into the persistence service injected
 * as wikiPersistenceService, then deletes the folder. Every name listed in the folder is used as a
 * project key. For each key, every page is loaded from file storage, saved through the other
 * service, and deleted from files before the next page. Both services share one type and are told
 * apart only by their qualifiers.
 */
package com.velvovan.simplewiki.upgrade;

import com.atlassian.jira.config.util.JiraHome;
import com.velvovan.jira.upgrade.LazyUpgradeTask;
import com.velvovan.simplewiki.persistence.PagePersistence;
import com.velvovan.simplewiki.persistence.PagePersistenceImpl;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.springframework.beans.factory.annotation.Qualifier;

public class PreAOPagesUpgradeTaskScheduler implements LazyUpgradeTask {

	private final PagePersistence filePersistenceService;
	private final PagePersistence aoPersistenceService;
	private final JiraHome jiraHome;

	public PreAOPagesUpgradeTaskScheduler(
			@Qualifier("wikiPersistenceService") PagePersistence aoPersistenceService,
			@Qualifier("filePersistenceService") PagePersistence filePersistenceService,
			JiraHome jiraHome) {
		this.filePersistenceService = filePersistenceService;
		this.aoPersistenceService = aoPersistenceService;
		this.jiraHome = jiraHome;
	}

	@Override
	public void execute() throws Throwable {
		File pageFolder = getPageFolder();

		// When the folder is absent the task does nothing, so it is harmless once the files are
		// gone.
		if (pageFolder.exists() && pageFolder.isDirectory()) {
			for (String projectKey : pageFolder.list()) {
				for (String page : filePersistenceService.listPageNames(projectKey)) {
					String pageBody = filePersistenceService.loadPage(projectKey, page);
					// Every page is saved with the same fixed user and flag arguments, and the
					// page name is passed again as a later argument.
					aoPersistenceService.savePage(projectKey, page, pageBody, "admin", "admin", page, false, false);
					// The file is deleted only after the save returns. A save that throws stops
					// the task with that page still on disk.
					filePersistenceService.deletePage(projectKey, page);
				}
			}

			// Removes the whole folder, including any entries the loops did not process.
			FileUtils.deleteDirectory(pageFolder);
		}
	}

	@Override
	public String getInfoMessage() {
		return "Upgrading Simplewiki pages...";
	}

	@Override
	public String getErrorMessage() {
		return "Error while upgrading plugin: ";
	}

	/**
	 * Builds <data directory>/<wiki folder>/; java.io.File drops the trailing separator when it
	 * normalizes the path.
	 */
	private File getPageFolder() {
		StringBuilder pathBuilder = new StringBuilder();
		pathBuilder
				.append(jiraHome.getDataDirectory().getPath())
				.append(File.separator)
				.append(PagePersistenceImpl.SIMPLE_WIKI_FOLDER)
				.append(File.separator);

		return new File(pathBuilder.toString());
	}
}
