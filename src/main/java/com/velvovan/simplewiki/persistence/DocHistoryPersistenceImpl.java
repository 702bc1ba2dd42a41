/*
 * Writes and reads DocHistory rows through the injected ActiveObjects handle, which is the only
 * state and is shared by all methods. Writes create one row per call. Reads build a Query, either
 * with fixed column conditions or through HistoryQueryBuilder for the optional filters, and wrap
 * the returned array in a fixed-size list.
 */
package com.velvovan.simplewiki.persistence;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.google.common.collect.Ordering;
import com.velvovan.simplewiki.dto.DateCondition;
import com.velvovan.simplewiki.model.DocAction;
import com.velvovan.simplewiki.model.DocHistory;
import com.velvovan.simplewiki.model.DocType;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.java.ao.Query;

import org.apache.commons.lang.ObjectUtils;

public class DocHistoryPersistenceImpl implements DocHistoryPersistence {

    private ActiveObjects ao;

    public DocHistoryPersistenceImpl(ActiveObjects ao) {
        this.ao = ao;
    }

    @Override
    public void addHistoryEntry(final int pageId, final String pageName, final String projectKey,
            final int documentId, final DocType docType, final String title,
            final String name, final DocAction docAction, Date time) {

        // create inserts the row, and the values set below reach the database only through the
        // save call at the end; the title goes to the long title column and the user name to the
        // modified user.
        DocHistory docHistory = ao.create(DocHistory.class);

        docHistory.setPageId(pageId);
        docHistory.setPageName(pageName);
        docHistory.setDocumentId(documentId);
        docHistory.setDocType(docType);
        docHistory.setDocAction(docAction);
        docHistory.setModifiedDate(time);
        docHistory.setModifiedUser(name);
        docHistory.setLongDocTitle(title);
        docHistory.setProjectKey(projectKey);
        docHistory.save();

    }

    /**
     * Returns the maxCount newest matching rows, or all of them when maxCount is null.
     */
    @Override
    public List<DocHistory> getLastEntries(Integer maxCount, Map<String, Boolean> projectKeys, Integer pageId,
            List<DateCondition> updateDates, Map<String, Boolean> users) {
        // Each non-null argument adds one criteria to the builder, and a null argument leaves that
        // column unfiltered; the true flag makes the page filter use PAGE_ID.
        HistoryQueryBuilder builder = new HistoryQueryBuilder();
        if (projectKeys != null) {
            builder.setProjectKeys(projectKeys);
        }
        if (updateDates != null) {
            builder.setUpdateDates(updateDates);
        }
        if (users != null) {
            builder.setUsers(users);
        }
        if (pageId != null) {
            builder.setPage(pageId, true);
        }
        Query query = builder.getQuery();
        // Ordering and limit are sent to the database only when a count is given, so the limit
        // keeps the newest rows; with no count every matching row is fetched.
        if (maxCount != null) {
            query.order("MODIFIED_DATE DESC").limit(maxCount);
        }

        List<DocHistory> changes = Arrays.asList(ao.find(DocHistory.class, query));
        // The rows are sorted again in memory so the result is newest first even when the query
        // had no ORDER BY. The arguments are swapped to reverse the order, and ObjectUtils puts a
        // null modified date after the dated rows. The fixed-size list from Arrays.asList still
        // allows this in-place sort.
        Collections.sort(changes, Ordering.from(new Comparator<DocHistory>() {
            @Override
            public int compare(DocHistory o, DocHistory o1) {
                return ObjectUtils.compare(o1.getModifiedDate(), o.getModifiedDate());
            }
        }).nullsLast());
        return changes;
    }

    @Override
    public List<DocHistory> getTagEntriesByPageAndDate(Integer pageId, Date dateAdded) {
        // Returns the page's TAG rows dated up to and including dateAdded, oldest first.
        Query query = Query.select()
                .where("PAGE_ID = ? AND MODIFIED_DATE <= ? AND DOC_TYPE = ?", pageId, dateAdded, "TAG")
                .order("MODIFIED_DATE");

        return Arrays.asList(ao.find(DocHistory.class, query));
    }

    @Override
    public List<DocHistory> getPageVersions(Integer pageId) {
        // Returns every history row of the page, oldest first; a page with no rows gives an empty
        // list.
        Query query = Query.select().where("PAGE_ID = ?", pageId).order("MODIFIED_DATE");
        return Arrays.asList(ao.find(DocHistory.class, query));
    }

}
