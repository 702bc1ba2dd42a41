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

/**
 * Records page, tag, attachment and comment changes and reads the history back.
 */
public interface HistoryRegistrationService {

    /**
     * ActivityProvider maps stream filter operators onto these two values; no other comparison
     * exists.
     */
    enum DateComparationOperator {

        BEFORE, AFTER
    }

    void registerPageCreate(String projectKey, String pageTitle) throws WikiOperationException;

    void registerPageDelete(int pageId);

    void registerPageChange(PageBean bean, Page entity);

    void registerTagAdd(String projectKey, String pageKey, String tagName) throws WikiOperationException;

    void registerTagDelete(String projectKey, String pageKey, String tagName) throws WikiOperationException;

    /**
     * ActivityProvider passes null for start, title, owner and lastMarker, so implementations must
     * accept nulls there. Project and user maps hold true for an included key and false for an
     * excluded one.
     */
    List<ChangeBean> getLastHistoryEntries(Integer start, Integer limit, Map<String, Boolean> projectKeys, String title, String owner, List<DateCondition> updateDates, Map<String, Boolean> users, MutableLong lastMarker) throws WikiOperationException;

    void registerAttachmentUpload(Integer pageId, String filename, String projectKey, String pageKey) throws WikiOperationException;

    void registerAttachmentDelete(Page page, Attachment attachment) throws WikiOperationException;

    /**
     * ActivityProvider passes the page name as the title here.
     */
    List<String> getPageTagsByDate(String projectKey, String title, Date date) throws WikiOperationException;

    void registerCommentChange(String projectKey, String pageKey, String newValue, Integer commentId, DocAction docAction) throws WikiOperationException;

    List<ChangeBean> getPageVersions(String projectKey, String title, Boolean content) throws WikiOperationException;

    PageBean restorePage(String projectKey, String title, Integer versionId) throws WikiOperationException;

    PageBean getPageBeanForChangeId(String projectKey, String pageKey, Integer changeId) throws WikiOperationException;
}
