package com.velvovan.simplewiki;

import com.velvovan.simplewiki.model.Page;

public interface NotificationManager {

    /**
     * isUpdate tells whether the page was edited or newly created.
     */
    void notifyOnEdit(String projectKey, String name, Page page, boolean isUpdate) throws WikiOperationException;

}
