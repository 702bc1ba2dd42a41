/*
 * Keeps mention links in two tables. PageMention rows point at a page from a referring issue or a
 * referring page, and IssueMention rows point at an issue from a referring page. Each persist
 * method replaces the whole set of links for one referer, and the getters query by target or by
 * referring page.
 */
package com.velvovan.simplewiki.persistence;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.velvovan.simplewiki.model.mentions.IssueMention;
import com.velvovan.simplewiki.model.mentions.PageMention;

import java.util.Collection;

import net.java.ao.DBParam;

public class MentionPersistence {
    private final ActiveObjects ao;

    public MentionPersistence(ActiveObjects ao) {
        this.ao = ao;
    }

    public void persistPageMentionsFromIssue(String issueKey, Collection<Integer> pageIds) {
        // Existing rows of this referer are deleted first, so the new collection becomes its full
        // set; an empty collection just clears the set, and an id listed twice creates two rows.
        ao.delete(ao.find(PageMention.class, "REFERER_ISSUE = ?", issueKey));
        for (Integer pageId : pageIds) {
            ao.create(PageMention.class,
                    new DBParam("PAGE_ID", pageId),
                    new DBParam("REFERER_ISSUE", issueKey));
        }
    }

    public void persistPageMentionsFromPage(int refererPageId, Collection<Integer> pageIds) {
        // This follows the same replace-all order, keyed by the referring page id.
        ao.delete(ao.find(PageMention.class, "REFERER_PAGE_ID = ?", refererPageId));
        for (Integer pageId : pageIds) {
            ao.create(PageMention.class,
                    new DBParam("PAGE_ID", pageId),
                    new DBParam("REFERER_PAGE_ID", refererPageId));
        }
    }

    public void persistIssueMentionsFromPage(int refererPageId, Collection<String> issueKeys) {
        ao.delete(ao.find(IssueMention.class, "REFERER_PAGE_ID = ?", refererPageId));
        for (String issueKey : issueKeys) {
            ao.create(IssueMention.class,
                    new DBParam("ISSUE_KEY", issueKey),
                    new DBParam("REFERER_PAGE_ID", refererPageId));
        }
    }

    /**
     * Returns the rows that mention the page, whether they come from a page or from an issue.
     */
    public PageMention[] getPageReferers(int pageId) {
        return ao.find(PageMention.class, "PAGE_ID = ?", pageId);
    }

    public IssueMention[] getIssueReferers(String issueKey) {
        return ao.find(IssueMention.class, "ISSUE_KEY = ?", issueKey);
    }

    public PageMention[] getReferencedPages(int refererPageId) {
        return ao.find(PageMention.class, "REFERER_PAGE_ID = ?", refererPageId);
    }

    public IssueMention[] getReferencedIssues(int refererPageId) {
        return ao.find(IssueMention.class, "REFERER_PAGE_ID = ?", refererPageId);
    }
}
