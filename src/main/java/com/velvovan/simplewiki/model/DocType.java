/*
 * Kinds of document that change and history records refer to: pages, attachments, tags and
 * comments.
 */
package com.velvovan.simplewiki.model;

public enum DocType  {
    PAGE,ATTACHMENT,TAG, COMMENT
}
