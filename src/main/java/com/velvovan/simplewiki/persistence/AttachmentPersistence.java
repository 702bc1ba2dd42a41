/*
 * Declares attachment storage keyed by integer page and attachment ids, where one attachment can
 * be tied to several pages. Attachments can be looked up by id or by page and filename, and new
 * content is taken from a temporary File.
 */
package com.velvovan.simplewiki.persistence;

import com.velvovan.simplewiki.model.Attachment;
import com.velvovan.simplewiki.model.AttachmentHasPages;

import java.io.File;
import java.util.Date;
import java.util.List;

public interface AttachmentPersistence {
    public List<AttachmentHasPages> getAttachmentsByPage(Integer pageId);

    public void deleteAttachmentsByPage(Integer pageId);

    public void deleteAttachment(Integer attachmentId, Integer pageId);

    Integer addAttachment(Integer pageId, String filename, Date dateAdded, String user, File tempFile);

    void assignAttachmentToPage(Attachment attachment, Integer pageId);

    Attachment getAttachment(Integer attachmentId);

    List<Integer> getAttachmentPageIds(Integer attachmentId);

    Attachment getAttachmentByPageAndFilename(int pageId, String filename);
}
