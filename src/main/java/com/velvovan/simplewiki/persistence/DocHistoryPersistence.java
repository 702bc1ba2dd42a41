/*
 * Declares the storage contract for document history: one entry is recorded per change to a page's
 * document, and entries are read back for a page, for a page's tags up to a date, or through a
 * filtered and optionally count-limited query.
 */
package com.velvovan.simplewiki.persistence;

import com.velvovan.simplewiki.dto.DateCondition;
import com.velvovan.simplewiki.model.DocAction;
import com.velvovan.simplewiki.model.DocHistory;
import com.velvovan.simplewiki.model.DocType;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface DocHistoryPersistence {
    public void addHistoryEntry(int pageId, final String pageName, String projectKey,
            final int documentId, final DocType docType, final String title,
            final String name, final DocAction docAction, Date time);

    List<DocHistory> getPageVersions(Integer pageId);

    List<DocHistory> getLastEntries(Integer maxCount, Map<String, Boolean> projectKeys, Integer pageId,
            List<DateCondition> updateDates, Map<String, Boolean> user);

    List<DocHistory> getTagEntriesByPageAndDate(Integer pageId, Date dateAdded);
}
