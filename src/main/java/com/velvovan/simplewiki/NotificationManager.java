package com.velvovan.simplewiki;

import com.velvovan.simplewiki.model.Page;

public interface NotificationManager {

    /**
     * inComments tells whether the text is a comment on the page rather than the page body.
     */
    void notifyOnEdit(String oldText, String newText, Page page, boolean inComments) throws WikiOperationException;

}
