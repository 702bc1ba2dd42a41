package com.velvovan.simplewiki.persistence;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.velvovan.simplewiki.WikiOperationException;
import com.velvovan.simplewiki.WikiPageNotFoundException;
import com.velvovan.simplewiki.dto.DateCondition;
import com.velvovan.simplewiki.model.DocType;
import com.velvovan.simplewiki.model.FieldType;
import com.velvovan.simplewiki.model.WikiChange;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.java.ao.Query;

import org.apache.commons.lang.ObjectUtils;

/**
 * Object provides access to the data base to perform operations with page's attributes history.
 */
public class AttributeHistoryPersistenceImpl implements AttributeHistoryPersistence
{

    private ActiveObjects ao;

    public AttributeHistoryPersistenceImpl(ActiveObjects ao)
    {
        this.ao = ao;
    }

    @Override
    public void addHistoryEntry(int pageId, DocType docType, String pageName, String title, FieldType fieldType, String name, String oldValue, String newValue, Date date, String projectKey)
    {
        WikiChange attributeHistory = ao.create(WikiChange.class);
        // Stored as a string, so the queries below pass pageId.toString() to match.
        attributeHistory.setDocumentId(Integer.toString(pageId));
        attributeHistory.setDocType(docType);
        attributeHistory.setFieldType(fieldType);
        attributeHistory.setModifiedDate(date);
        attributeHistory.setPageName(pageName);
        attributeHistory.setModifiedUser(name);
        attributeHistory.setOldValue(oldValue);
        attributeHistory.setNewValue(newValue);
        attributeHistory.setDocTitle(title);
        attributeHistory.setProjectKey(projectKey);
        attributeHistory.save();
    }
    
    /**
     * Returns entries from the wiki changes table, newest first.
     * @param keys Allows to select only pages from specific project.
     * @param pageId Allows to select pages for a specific page only.
     * @param updateDates Defines start and finish dates of the time period when the modification have been performed.
     * @param users Defines users that have created the modifications.
     * @return List of the modifications.
     */
    @Override
    public List<WikiChange> getLastEntries(Integer maxCount, Map<String,Boolean> keys, Integer pageId, List<DateCondition> updateDates, Map<String,Boolean> users)
    {
        // Each null argument leaves its filter off.
        HistoryQueryBuilder  builder = new HistoryQueryBuilder();
        if (keys != null) {
            builder.setProjectKeys(keys);
        }
        if (updateDates != null) {
            builder.setUpdateDates(updateDates);
        }
        if (users != null) {
            builder.setUsers(users);
        }
        if (pageId != null) {
              builder.setPage(pageId, false);
        }
        Query query = builder.getQuery();
        if (maxCount != null) {
            query.order("MODIFIED_DATE DESC").limit(maxCount);
        }
        List<WikiChange> changes = Arrays.asList(ao.find(WikiChange.class, query));

        // Sorted in memory, newest first. The arguments are swapped for descending order, and
        // ObjectUtils.compare ranks null dates lowest, so they sort last.
        Collections.sort(changes, new Comparator<WikiChange>()
        {
            @Override
            public int compare(WikiChange o, WikiChange o1)
            {
                return ObjectUtils.compare(o1.getModifiedDate(), o.getModifiedDate());
            }
        });
        return changes;
    }

    /**
     * Returns the list of the page versions from the wiki changes table.
     * The versions take in account modifications and renaming made to the page.
     * @param pageId
     * @return
     */
    @Override
    public List<WikiChange> getPageVersions(Integer pageId) {
        Query query = Query
                .select()
                .where("DOCUMENT_ID = ? AND DOC_TYPE = ? AND FIELD_TYPE IN (?, ?)",
                       pageId.toString(), "PAGE", "PAGE_CONTENT", "PAGE_TITLE")
                .order("MODIFIED_DATE DESC");

        return Arrays.asList(ao.find(WikiChange.class, query));
    }

    @Override
    public WikiChange getChangeById(Integer changeId) throws WikiOperationException {
        WikiChange wikiChange = ao.get(WikiChange.class, changeId);
        if (wikiChange == null) {
            // An unknown change id is reported as page not found.
            throw new WikiPageNotFoundException("Wrong change id: " + changeId);
        }
        return wikiChange;
    }

    @Override
    public WikiChange[] getChangesBefore(Integer pageId, Integer changeId) throws WikiOperationException {
        WikiChange lastChange = getChangeById(changeId);
        final Date lastChangeDate = lastChange.getModifiedDate();
        final Query query = Query
            .select()
            .where("DOCUMENT_ID = ? AND MODIFIED_DATE <= ?", pageId.toString(), lastChangeDate)
            .order("MODIFIED_DATE");
        return ao.find(WikiChange.class, query);
    }

    @Override
    public WikiChange[] getChangesAfter(Integer pageId, Integer changeId) throws WikiOperationException {
        WikiChange firstChange = getChangeById(changeId);
        final Date firstChangeDate = firstChange.getModifiedDate();
        final Query query = Query
            .select()
            .where("DOCUMENT_ID = ? AND MODIFIED_DATE > ?", pageId.toString(), firstChangeDate)
            .order("MODIFIED_DATE");
        return ao.find(WikiChange.class, query);
    }
}
