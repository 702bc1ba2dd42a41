/*
 * Builds file system paths under the JIRA data directory: attachment contents sit in one folder as
 * "<id>.dat", and thumbnails sit in a "thumb" subfolder of it, named with the prefix and postfix
 * constants from WikiThumbnailManager. Each path is rebuilt from the data directory on every call.
 */
package com.velvovan.simplewiki.attachment;

import com.atlassian.jira.config.util.JiraHome;
import com.velvovan.simplewiki.model.Attachment;

import java.io.File;

public class AttachmentPathManagerImpl implements AttachmentPathManager {
    private static final String ATTACHMENT_FOLDER = "simplewiki-attachments";

    private static final String ATTACHMENT_EXTENSION = ".dat";

    private final JiraHome jiraHome;

    public AttachmentPathManagerImpl(JiraHome jiraHome) {
        this.jiraHome = jiraHome;
    }

    @Override
    public String buildAttachmentPath(Integer id) {
        StringBuilder pathBuilder = new StringBuilder();

        // With a data directory of /data and "/" as separator, id 42 gives
        // "/data/simplewiki-attachments/42.dat"; a null id would be appended as "null".
        pathBuilder.append(jiraHome.getDataDirectory().getPath()).append(File.separator).append(ATTACHMENT_FOLDER).append(File.separator).append(id).append(ATTACHMENT_EXTENSION);

        return pathBuilder.toString();
    }

    @Override
    public String getThumbnailFolderPath() {
        StringBuilder thumbnailPathBuilder = new StringBuilder();
        thumbnailPathBuilder.append(jiraHome.getDataDirectory().getPath()).append(File.separator).append(ATTACHMENT_FOLDER).append(File.separator).append(WikiThumbnailManager.THUMBNAIL_FOLDER);

        return thumbnailPathBuilder.toString();
    }

    @Override
    public String getThumbnailPath(Attachment attachment) {
        // Reusing the folder path keeps both in step: attachment 42 maps to
        // "/data/simplewiki-attachments/thumb/_thumb_42.png".
        StringBuilder thumbnailPathBuilder = new StringBuilder(getThumbnailFolderPath());

        thumbnailPathBuilder.append(File.separator).append(WikiThumbnailManager.THUMBNAIL_PREFIX).append(attachment.getID()).append(WikiThumbnailManager.THUMBNAIL_POSTFIX);

        return thumbnailPathBuilder.toString();
    }
}
