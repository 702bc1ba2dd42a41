/*
 * Declares wiki attachment operations addressed by project key and page name or by attachment id:
 * listing a page's attachments as beans, uploading from a temporary file, deleting a page link,
 * resolving MIME types and loading the attachment model. Only the filename-based MIME lookup
 * declares no WikiOperationException.
 */
package com.velvovan.simplewiki.attachment;

import com.velvovan.simplewiki.WikiOperationException;
import com.velvovan.simplewiki.dto.AttachmentBean;
import com.velvovan.simplewiki.model.Attachment;

import java.io.File;
import java.util.List;

/**
 * Service that performs operations related with wiki page's attachments.
 *
 */
public interface AttachmentService {
    List<AttachmentBean> getAttachmentsByPage(String projectKey, String page)
            throws WikiOperationException;

    AttachmentBean addAttachment(String projectKey, String page, String filename, File tempFile)
            throws WikiOperationException;

    void deleteAttachment(Integer attachmentId, String projectKey, String page)
            throws WikiOperationException;

    String getMimeTypeByAttachment(Integer attachmentId)
            throws WikiOperationException;

    String getMimeTypeByFilename(String filename);

    Attachment getAttachment(Integer attachmentId)
            throws WikiOperationException;

    Attachment getAttachment(String projectKey, String page, String fileName)
            throws WikiOperationException;


}
