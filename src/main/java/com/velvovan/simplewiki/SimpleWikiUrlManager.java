/*
 * Contract for building absolute page, project, attachment and thumbnail URLs, and for parsing a
 * page URL back into a project key and page name.
 */
package com.velvovan.simplewiki;

import com.velvovan.simplewiki.model.Attachment;

import java.io.UnsupportedEncodingException;

import org.apache.commons.lang3.tuple.Pair;

public interface SimpleWikiUrlManager {
    String getPageUrl(String projectKey, String page);

    String getProjectUrl(String projectKey);

    String getAttachmentUrl(Attachment attachment);

    String getThumbnailUrl(Attachment attachment);

    Pair<String, String> parseUrl(String url) throws UnsupportedEncodingException;
}
