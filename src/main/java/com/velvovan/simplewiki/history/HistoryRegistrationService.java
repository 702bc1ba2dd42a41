/*
 * Declares the history operations for wiki pages: recording page, tag, attachment and comment
 * events, querying change lists and the tags a page had at a date, and rebuilding pages from a
 * recorded change. ActivityProvider reads from it through getLastHistoryEntries and
 * getPageTagsByDate.
 */
package com.velvovan.simplewiki.history;

import com.velvovan.simplewiki.WikiOperationException;
import com.velvovan.simplewiki.dto.ChangeBean;
import com.velvovan.simplewiki.dto.DateCondition;
import com.velvovan.simplewiki.dto.PageBean;
import com.velvovan.simplewiki.model.Attachment;
import com.velvovan.simplewiki.model.DocAction;
import com.velvovan.simplewiki.model.Page;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.mutable.MutableLong;

public interface HistoryRegistrationService {

    /**
     * Direction of a date filter; ActivityProvider maps the activity stream's AFTER and BEFORE
     * operators onto these two values and rejects any other operator.
     */
    enum DateComparationOperator {

        BEFORE, AFTER
    }

    void registerPageCreate(String pageName, String projectKey) throws WikiOperationException;

    void registerPageDelete(int pageId);

    void registerPageChange(PageBean bean, Page entity);

    void registerTagAdd(String pageName, String projectKey, String tag) throws WikiOperationException;

    void registerTagDelete(String pageName, String projectKey, String tag) throws WikiOperationException;

    /**
     * ActivityProvider passes null for start, pageKey, pageProject and total, so implementations must
     * accept nulls there. Project and user maps hold true for an included key and false for an
     * excluded one.
     */
    List<ChangeBean> getLastHistoryEntries(Integer start, Integer maxCount, Map<String, Boolean> projectKeys, String pageKey, String pageProject, List<DateCondition> updateDates, Map<String, Boolean> users, MutableLong total) throws WikiOperationException;

    void registerAttachmentUpload(Integer attachmentId, String projectKey, String page, String filename) throws WikiOperationException;

    void registerAttachmentDelete(Page page, Attachment attachment) throws WikiOperationException;

    /**
     * ActivityProvider passes a change's project key, page name and change date, and turns each
     * returned string into one tag object.
     */
    List<String> getPageTagsByDate(String projectKey, String page, Date date) throws WikiOperationException;

    void registerCommentChange(String projectKey, String page, String text, Integer commentId, DocAction action) throws WikiOperationException;

    List<ChangeBean> getPageVersions(String page, String projectKey, Boolean showValues) throws WikiOperationException;

    /**
     * restorePage and getPageBeanForChangeId both locate a page state by project, page and change
     * id, but take their first two arguments in opposite order.
     */
    PageBean restorePage(String page, String projectKey, Integer changeId) throws WikiOperationException;

    PageBean getPageBeanForChangeId(String projectKey, String page, Integer changeId) throws WikiOperationException;
}
