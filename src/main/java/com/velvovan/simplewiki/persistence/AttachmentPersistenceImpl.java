package com.velvovan.simplewiki.persistence;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.velvovan.simplewiki.attachment.AttachmentPathManager;
import com.velvovan.simplewiki.model.Attachment;
import com.velvovan.simplewiki.model.AttachmentHasPages;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.java.ao.Query;
import net.java.ao.RawEntity;

import org.apache.commons.io.FileUtils;

/**
 * Object provides access to the database for attachments operations
 */
public class AttachmentPersistenceImpl implements AttachmentPersistence {

    private ActiveObjects ao;
    private AttachmentPathManager attachmentPathManager;

    public AttachmentPersistenceImpl(ActiveObjects ao, AttachmentPathManager attachmentPathManager) {
        this.attachmentPathManager = attachmentPathManager;
        this.ao = ao;
    }

    private Query buildLinksQueryByPageId(Integer pageId) {
        return Query.select()
                .where("PAGE_ID = ?", pageId);
    }

    /**
     * Builds query for searching pages by attachment id
     * @param attachmentId
     * @return
     */
    private Query buildLinksQueryByAttachmentId(Integer attachmentId) {
        return Query.select()
                .where("ATTACHMENT_ID = ?", attachmentId);
    }

    /**
     * Returns query that should be executed to retrieve attachment's links by page id and attachment id
     * @param attachmentId
     * @param pageId
     * @return
     */
    private Query buildLinksQueryByAttachmentIdAndPageId(Integer attachmentId, Integer pageId) {
        return Query.select()
                .where("ATTACHMENT_ID = ? AND PAGE_ID = ?", attachmentId, pageId);
    }

    /**
     * Returns query that intended to retrieve attachments
     * @param clazz
     * @return
     */
    private Query getJoinQuery(Class<? extends RawEntity<?>> clazz) {
        // The join condition is fixed, so clazz must be the one of Attachment and
        // AttachmentHasPages that the caller is not finding. distinct stops the join from
        // returning a row twice.
        return Query.select()
                .distinct()
                .join(clazz, "A.ID = AP.ATTACHMENT_ID")
                .alias(Attachment.class, "A").alias(AttachmentHasPages.class, "AP");
    }

    /**
     * Returns query that is intended to search attachments by page
     * @param pageId
     * @return
     */
    private Query buildAttachmentsQueryByPageId(Integer pageId) {
        return Query.select().where("PAGE_ID = ?", pageId);
    }

    /**
     * Returns query that should be executed to retrieve attachments by page id and filename.
     * Fetches only last versions of the files.
     * @param pageId
     * @param filename
     * @return
     */
    private Query buildAttachmentsQueryByPageIdAndFilename(Integer pageId, String filename, Class<? extends RawEntity<?>> joinClazz) {
        Query query = getJoinQuery(joinClazz);
        // Only links flagged as last version match, so older versions of the same filename on the
        // page are ignored.
        query = query.where("AP.PAGE_ID = ? AND A.FILENAME = ? AND AP.LAST_VERSION = ?",
                            pageId, filename, true);
        return query;
    }

    /**
     * Returns links associated with the given page.
     * @param pageId
     * @return
     */
    @Override
    public List<AttachmentHasPages> getAttachmentsByPage(Integer pageId) {
        AttachmentHasPages[] links = ao.find(AttachmentHasPages.class,
                                             buildAttachmentsQueryByPageId(pageId));
        return Arrays.asList(links);
    }

    /**
     * Removes attachment from the given page. If attachment is not linked to any page any longer,
     * deletes it completely.
     * @param attachmentId
     * @param pageId
     */
    private void doDeleteAttachment(Integer attachmentId, Integer pageId) {
        // Each upload is its own attachment row. Per page and filename, the link flagged last
        // version marks the current one.
        boolean isLastVersion = false;
        AttachmentHasPages[] links = ao.find(AttachmentHasPages.class,
                                             buildLinksQueryByAttachmentIdAndPageId(attachmentId, pageId));
        if (links.length == 0) {
            // Fails when the attachment is not linked to this page. Inside the transaction
            // callbacks this aborts the whole operation.
            throw new RuntimeException("Wrong page id: " + pageId);
        }
        for (AttachmentHasPages link : links) {
            if (link.isLastVersion()) {
                isLastVersion = true;
                break;
            }
        }
        // Links are deleted before counting, so the count sees only links from other pages.
        ao.delete(links);
        int linkCount = ao.count(AttachmentHasPages.class, buildLinksQueryByAttachmentId(attachmentId));
        // Loaded before the possible delete so its filename is still there for the revert below.
        Attachment attachment = ao.get(Attachment.class, attachmentId);
        if (linkCount == 0) {
            // The stored file lives as long as the attachment row and is removed only once no page
            // links to it.
            String path = attachmentPathManager.buildAttachmentPath(attachment.getID());
            ao.delete(attachment);
            final File fileToDelete = new File(path);
            fileToDelete.delete();
        }
        if (isLastVersion) {
            // Removing the current version promotes the newest older version of the same filename
            // on this page.
            mayBeRevertToPreviousVersion(pageId, attachment.getFilename());
        }
    }

    /**
     * If attachment doesn't relates to any page of Simple Wiki, removes it.
     * @param pageId
     */
    @Override
    public void deleteAttachmentsByPage(final Integer pageId) {
        ao.executeInTransaction(new TransactionCallback<Object>() {
            @Override
            public Object doInTransaction() {
                // Includes links to older versions. Each goes through the full delete path within
                // this one transaction.
                AttachmentHasPages[] links = ao.find(AttachmentHasPages.class,
                                                     buildLinksQueryByPageId(pageId));
                for (AttachmentHasPages link : links) {
                    doDeleteAttachment(link.getAttachment().getID(), link.getPageId());
                }
                return null;
            }
        });
    }

    /**
     * If attachment is not linked to any page after unlinking it from the given page,
     * method deletes attachment.
     * @param attachmentId
     * @param pageId
     */
    @Override
    public void deleteAttachment(final Integer attachmentId, final Integer pageId) {
        ao.executeInTransaction(new TransactionCallback<Object>() {
            @Override
            public Object doInTransaction() {
                doDeleteAttachment(attachmentId, pageId);
                return null;
            }
        });
    }

    /**
     * Adds new attachment
     * @param pageId
     * @param filename
     * @param dateAdded
     * @param user
     * @param tempFile
     * @return
     */
    @Override
    public Integer addAttachment(final Integer pageId, final String filename, final Date dateAdded, final String user, final File tempFile) {
        TransactionCallback<Integer> callback = new TransactionCallback<Integer>() {
            @Override
            public Integer doInTransaction() {
                // Current versions are demoted before the new link is created, so only the new
                // upload is flagged last version for this page and filename.
                AttachmentHasPages[] existingLinks = ao.find(AttachmentHasPages.class,
                                                             buildAttachmentsQueryByPageIdAndFilename(pageId, filename, Attachment.class));
                for (AttachmentHasPages existing : existingLinks) {
                    existing.setLastVersion(false);
                    existing.save();
                }
                Attachment attachment = ao.create(Attachment.class);
                attachment.setDateAdded(dateAdded);
                attachment.setFilename(filename);
                attachment.setUser(user);
                attachment.save();
                AttachmentHasPages link = ao.create(AttachmentHasPages.class);
                link.setPageId(pageId);
                link.setAttachment(attachment);
                link.setLastVersion(true);
                link.save();
                try {
                    // The path depends on the generated ID, so the file is moved only after the
                    // attachment is saved. The IOException is wrapped because doInTransaction
                    // cannot declare it.
                    String path = attachmentPathManager.buildAttachmentPath(attachment.getID());
                    moveTemporaryFile(tempFile, path);
                } catch (IOException ex) {
                    throw new RuntimeException(ex);
                }
                return attachment.getID();
            }
        };
        return ao.executeInTransaction(callback);
    }

    /**
     * Binds an attachment to the specified page.
     * @param attachment
     * @param pageId
     */
    @Override
    public void assignAttachmentToPage(Attachment attachment, Integer pageId) {
        // Runs outside a transaction and leaves the last-version flags of other links unchanged.
        AttachmentHasPages link = ao.create(AttachmentHasPages.class);
        link.setPageId(pageId);
        link.setAttachment(attachment);
        link.setLastVersion(true);
        link.save();
    }

    /**
     * Looks up an attachment by its id.
     * @param attachmentId
     * @return AO model representing attachment.
     */
    @Override
    public Attachment getAttachment(Integer attachmentId) {
        return ao.get(Attachment.class, attachmentId);
    }

    /**
     * Fetches ids of the pages associated with attachment id.
     * @param attachmentId
     * @return List with pages ids
     */
    @Override
    public List<Integer> getAttachmentPageIds(Integer attachmentId) {
        List<Integer> ids = new ArrayList<Integer>();
        AttachmentHasPages[] links = ao.find(AttachmentHasPages.class,
                                             buildLinksQueryByAttachmentId(attachmentId));
        for (AttachmentHasPages link : links) {
            ids.add(link.getPageId());
        }
        return ids;
    }

    private void moveTemporaryFile(File tempFile, String path) throws IOException {
        File destination = new File(path);
        // Commons IO moveFile fails if the destination already exists; after success the temporary
        // file is gone.
        FileUtils.moveFile(tempFile, destination);
    }

    /**
     * returns attachment
     * @param pageId
     * @param filename
     * @return Attachment object
     */
    @Override
    public Attachment getAttachmentByPageAndFilename(int pageId, String filename) {
        Attachment[] attachments = ao.find(Attachment.class,
                                           buildAttachmentsQueryByPageIdAndFilename(pageId, filename, AttachmentHasPages.class));
        // Null when the page has no current version of that filename.
        return attachments.length > 0 ? attachments[0] : null;
    }

    /**
     * If for the last version of the attachment for the page previous version exists,
     * this method revert attachment's state to it.
     * @param pageId
     * @param filename
     */
    private void mayBeRevertToPreviousVersion(Integer pageId, String filename) {
        Query query = getJoinQuery(Attachment.class);
        query = query.where("AP.PAGE_ID = ? AND A.FILENAME = ? AND AP.LAST_VERSION = ?",
                            pageId, filename, false).order("AP.ID DESC");
        AttachmentHasPages[] links = ao.find(AttachmentHasPages.class, query);
        if (links.length > 0) {
            links[0].setLastVersion(true);
            links[0].save();
        }
    }

}
