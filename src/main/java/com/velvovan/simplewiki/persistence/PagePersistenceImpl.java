/*
 * Stores each wiki page's content as a plain file under the Jira data directory, at
 * simplewiki/<projectKey>/<pageName>. Every public operation finds its file through getPagePath,
 * which refuses any path that resolves outside the wiki folder. Load, save and delete also hold
 * one lock per instance, so their file accesses on this instance never overlap. Read and write
 * failures are rethrown as WikiOperationException carrying the page name.
 */
package com.velvovan.simplewiki.persistence;

import com.atlassian.jira.config.util.JiraHome;
import com.velvovan.simplewiki.WikiOperationException;
import com.velvovan.simplewiki.dto.PageQuery;
import com.velvovan.simplewiki.model.Page;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.io.FileUtils;
import org.springframework.util.CollectionUtils;

public class PagePersistenceImpl implements PagePersistence {

    /**
     * Name of the folder under the Jira data directory that holds one subfolder per project key.
     */
    public static String SIMPLE_WIKI_FOLDER = "simplewiki";

    private JiraHome jiraHome;

    /**
     * Shared by loadPage, savePage and deletePage, which take it in turn; exists and listPageNames
     * read the file system without it.
     */
    private final Lock lock = new ReentrantLock();

    public PagePersistenceImpl(JiraHome jiraHome) {
        this.jiraHome = jiraHome;
    }

    public String loadPage(String projectKey, String pageName) throws WikiOperationException {
        // The lock is taken before the try, so the finally block only unlocks a lock this thread
        // actually holds, even when getPagePath throws.
        lock.lock();
        String pageContent = null;
        try {
            File page = getPagePath(projectKey, pageName);
            // A page that has no file yet reads as empty content rather than as an error.
            if (page.exists()) {
                // Reads with the platform default encoding, the same one savePage writes with, so
                // the two calls must stay in step.
                pageContent = FileUtils.readFileToString(page);
            } else {
                pageContent = "";
            }
        } catch (IOException ioException) {
            throw new WikiOperationException("Can't read page " + pageName, ioException);
        } finally {
            lock.unlock();
        }
        return pageContent;
    }

    public void savePage(String projectKey, String pageName, String content, String owner, String author,
            String title, Boolean archived, Boolean allowAnonymous) throws WikiOperationException {
        lock.lock();
        try {
            File page = getPagePath(projectKey, pageName);
            // Creates any missing project folder and overwrites an existing file with the new
            // content.
            FileUtils.writeStringToFile(page, content);
        } catch (IOException ioException) {
            throw new WikiOperationException("Can't write page " + pageName, ioException);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Builds the page file and checks that, after canonicalisation, it is the wiki folder itself
     * or lies inside it. Example: projectKey "P" with pageName "../../x" resolves to <data>/x,
     * which does not start with <data>/simplewiki/, so a WikiOperationException is thrown.
     * Appending the separator before the prefix test stops a sibling folder such as simplewiki2
     * from passing.
     */
    private File getPagePath(String projectKey, String pageName)
            throws WikiOperationException {
        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append(jiraHome.getDataDirectory().getPath()).append(File.separator).append(SIMPLE_WIKI_FOLDER)
                .append(File.separator).append(projectKey).append(File.separator).append(pageName);
        File page = new File(pathBuilder.toString());
        // If the data directory path is relative, the built path is too, and it is rejected here
        // before getCanonicalPath would resolve it against the working directory.
        if (!page.isAbsolute()) {
            throw new WikiOperationException("Can't read relative path " + pageName);
        }
        File wikiFolder = new File(jiraHome.getDataDirectory().getPath() + File.separator + SIMPLE_WIKI_FOLDER);
        try {
            String wikiPath = wikiFolder.getCanonicalPath();
            String pagePath = page.getCanonicalPath();
            // The equals test admits the wiki folder itself, for example when both the project key
            // and the page name are empty.
            if (!pagePath.equals(wikiPath) && !pagePath.startsWith(wikiPath + File.separator)) {
                throw new WikiOperationException("Can't access page " + pageName);
            }
        } catch (IOException ioException) {
            throw new WikiOperationException("Can't resolve page " + pageName, ioException);
        }
        return page;
    }

    public void deletePage(String projectKey, String pageName)
            throws WikiOperationException {
        lock.lock();
        try {
            File page = getPagePath(projectKey, pageName);
            // Deleting a page that has no file changes nothing and throws nothing.
            page.delete();
        } finally {
            lock.unlock();
        }
    }

    public List<String> listPageNames(String projectKey)
            throws WikiOperationException {

        // An empty page name resolves to the project's folder, whose entries are the page file
        // names.
        File pageDir = getPagePath(projectKey, "");
        return CollectionUtils.arrayToList(pageDir.list());
    }

    public boolean exists(String projectKey, String pageName) throws WikiOperationException {
        File page = getPagePath(projectKey, pageName);
        return page.exists();
    }

    public List<Page> listPages(String projectKey, PageQuery pageQuery) throws WikiOperationException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Page getPage(String projectKey, String pageName) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Page getById(int docId) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void updateModification(String projectKey, String pageName, String name, Date date) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public List<Page> getAllPages() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public List<Page> listPagesUpdatedSince(Date time) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void touch(Page page) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
