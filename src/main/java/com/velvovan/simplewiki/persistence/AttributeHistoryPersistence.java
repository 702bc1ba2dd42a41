/*
 * Declares storage for WikiChange history entries. An entry records one field change on a document
 * with old and new values. Callers can query recent changes filtered by projects, page, date
 * conditions and users, list a page's versions, and fetch changes before or after a given change
 * id. Id lookups may throw WikiOperationException.
 */
package com.velvovan.simplewiki.persistence;

import com.velvovan.simplewiki.WikiOperationException;
import com.velvovan.simplewiki.dto.DateCondition;
import com.velvovan.simplewiki.model.DocType;
import com.velvovan.simplewiki.model.FieldType;
import com.velvovan.simplewiki.model.WikiChange;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface AttributeHistoryPersistence {

    public void addHistoryEntry(int docId, DocType docType, String pageName, String pageTitle,
                                FieldType fieldType, String author, String oldValue,
                                String newValue, Date modificationDate, String projectKey);

    public List<WikiChange> getLastEntries(Integer maxCount, Map<String,Boolean> projectKeys,
                                           Integer pageId, List<DateCondition> updateDates,
                                           Map<String,Boolean> users);

    public List<WikiChange> getPageVersions(Integer pageId);

    WikiChange getChangeById(Integer changeId) throws WikiOperationException;

    public WikiChange[] getChangesBefore(Integer pageId, Integer changeId) throws WikiOperationException;

    public WikiChange[] getChangesAfter(Integer pageId, Integer changeId) throws WikiOperationException;

}
