package com.velvovan.simplewiki.attachment;

import com.velvovan.simplewiki.model.Attachment;

/**
 * Computes file system paths for attachments.
 */
public interface AttachmentPathManager {
    String buildAttachmentPath(Integer id);

    String getThumbnailPath(Attachment attachment);

    String getThumbnailFolderPath();
}
