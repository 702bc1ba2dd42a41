/*
 * Implements the attachment operations by combining page lookup from WikiService, storage through
 * AttachmentPersistence, permission checks, history recording and thumbnail handling. Uploads
 * store the file, record history, then create a thumbnail for supported images; deletions record
 * history unless silent, then remove the page link and the thumbnail. Reads by id pass a check
 * that the user can read at least one page the attachment is linked to. Construction also
 * registers a callback so that deleting a page first removes its attachments.
 */
package com.velvovan.simplewiki.attachment;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.renderer.util.FileTypeUtil;
import com.velvovan.simplewiki.BeanTransformationManager;
import com.velvovan.simplewiki.WikiOperationException;
import com.velvovan.simplewiki.WikiPermissionException;
import com.velvovan.simplewiki.dto.AttachmentBean;
import com.velvovan.simplewiki.history.HistoryRegistrationService;
import com.velvovan.simplewiki.model.Attachment;
import com.velvovan.simplewiki.model.AttachmentHasPages;
import com.velvovan.simplewiki.model.Page;
import com.velvovan.simplewiki.permission.WikiPermissionManager;
import com.velvovan.simplewiki.persistence.AttachmentPersistence;
import com.velvovan.simplewiki.service.WikiService;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Service that performs operations related with wiki page's attachments.
 * 
 */
public class AttachmentServiceImpl implements AttachmentService {

	private final WikiService wikiService;
	private final AttachmentPersistence attachmentPersistence;
	private final BeanTransformationManager beanTransformationManager;
	private final JiraAuthenticationContext authenticationContext;
	private final WikiPermissionManager wikiPermissionManager;
	private final HistoryRegistrationService historyRegistrationService;
    private final WikiThumbnailManager wikiThumbnailManager;
    private final AttachmentPathManager attachmentPathManager;

	/**
	 * Creates a new instance using a Service a Persistence and a
	 * TranformationManager.
	 * 
	 * @param wikiService
	 *            a Service
	 * @param attachmentPersistence
	 *            a Persistence
	 * @param beanTransformationManager
	 *            a Tranformation
	 */
    public AttachmentServiceImpl(WikiService wikiService, AttachmentPersistence attachmentPersistence, BeanTransformationManager beanTransformationManager,
                                 JiraAuthenticationContext authenticationContext, WikiPermissionManager wikiPermissionManager, HistoryRegistrationService historyRegistrationService,
                                 WikiThumbnailManager wikiThumbnailManager, AttachmentPathManager attachmentPathManager) {
        this.wikiService = wikiService;
        this.attachmentPersistence = attachmentPersistence;
        this.beanTransformationManager = beanTransformationManager;
        this.authenticationContext = authenticationContext;
        this.wikiPermissionManager = wikiPermissionManager;
        this.historyRegistrationService = historyRegistrationService;
        this.wikiThumbnailManager = wikiThumbnailManager;
        this.attachmentPathManager = attachmentPathManager;
        configureListeners();
    }

	private void configureListeners() {
		wikiService.addBeforePageDeleteCallback(new WikiService.BeforePageDeleteCallback() {
			@Override
			public void beforePageDelete(Page model) throws WikiOperationException {
				// Runs without the write-access check of the public delete and with silent set, so
				// page deletion adds no per-attachment history entries.
				deleteAttachmentsByPage(model);
			}
		});
	}

	/**
	 * Gets a bean list of attachments relate to a pageRelation.
	 * 
	 * @param projectKey
	 *            The project key
	 * @param page
	 *            The page name
	 * @return At attachment bean list
	 * @throws WikiOperationException
	 */
	@Override
	public List<AttachmentBean> getAttachmentsByPage(String projectKey, String page) throws WikiOperationException {
		// The user is fetched once and passed into every bean built below.
		ApplicationUser currentUser = authenticationContext.getUser();
		List<AttachmentBean> beans = new ArrayList<AttachmentBean>();

		Page model = wikiService.getPage(projectKey, page);

		// An unknown page yields an empty list rather than an error.
		if (model != null) {
			List<AttachmentHasPages> links = attachmentPersistence.getAttachmentsByPage(model.getID());

			for (AttachmentHasPages link: links) {
				Attachment attachment = link.getAttachment();
			    // Size is read from the stored file for each link, the MIME type comes from the
			    // filename, and the link's last-version flag is carried into the bean.
			    AttachmentBean attachmentBean = beanTransformationManager.transformToAttachmentBean(attachment, model, currentUser, getFileSize(attachment), getMimeTypeByAttachment(attachment), link.isLastVersion());
			    beans.add(attachmentBean);
			}
		}

		return beans;
	}

	private void deleteAttachmentsByPage(Page model) throws WikiOperationException {
		List<AttachmentHasPages> links = attachmentPersistence.getAttachmentsByPage(model.getID());

		for (AttachmentHasPages link: links) {
			doDeleteAttachment(link.getAttachment(), model, true);
		}
	}

	/**
	 * Inserts an attachment relation with a page.
	 * 
	 * @param projectKey
	 *            The project key
	 * @param page
	 *            The page name
	 * @param filename
	 *            The filename
	 * @param tempFile
	 *            The temporal file
	 * @return An attachment bean
	 * @throws WikiOperationException
	 */
	@Override
    public AttachmentBean addAttachment(String projectKey, String page, String filename, File tempFile) throws WikiOperationException {
	  // Size is taken from the temporary upload before it is handed to persistence and reused in
	  // the returned bean instead of reading the stored file.
	  Long filesize = tempFile.length();
      ApplicationUser user = authenticationContext.getUser();
	  Page model = wikiService.getPage(projectKey, page);

	  // The page is loaded before this check, but nothing is written until write access is
	  // confirmed.
	  if (!wikiPermissionManager.hasWriteAccessToPage(projectKey, page)) {
		throw new WikiOperationException("Invalid page permission");
	  }

	  Integer attachmentId = attachmentPersistence.addAttachment(model.getID(), filename, new Date(), user.getName(), tempFile);

      // The attachment is read back by its new id so the thumbnail step and the bean use the
      // stored model.
      historyRegistrationService.registerAttachmentUpload(attachmentId, projectKey, page, filename);
      Attachment attachment = attachmentPersistence.getAttachment(attachmentId);

      // Only images the Thumber recognises get a thumbnail; a failure to build one surfaces as
      // WikiOperationException after the attachment and its history entry already exist.
      if (wikiThumbnailManager.isSupportedImage(attachment)) {
          wikiThumbnailManager.writeAttachment(attachment);
      }

      // A fresh upload is always flagged as the last version.
      return beanTransformationManager.transformToAttachmentBean(attachment, model, user, filesize, getMimeTypeByAttachment(attachment), true);
    }
	
	/**
	 * Delete an attachment relation with a page.
	 * 
	 * @param attachment
	 *            The attachment
	 * @param page
	 *            the page
	 * @throws WikiOperationException
	 */
	public void deleteAttachment(Attachment attachment, Page page, boolean silent) throws WikiOperationException {
		// Write access is checked by page id; the id-based delete reaches here only after the read
		// check in getAttachment has passed.
		if (!wikiPermissionManager.hasWriteAccessToPage(page.getID())) {
            throw new WikiPermissionException("Invalid read permission");
        }

		doDeleteAttachment(attachment, page, silent);
	}

	private void doDeleteAttachment(Attachment attachment, Page page, boolean silent) throws WikiOperationException {
	    // silent suppresses only the history entry; link removal and thumbnail deletion always
	    // run.
	    if (!silent) {
			historyRegistrationService.registerAttachmentDelete(page, attachment);
	    }

		attachmentPersistence.deleteAttachment(attachment.getID(), page.getID());
        wikiThumbnailManager.deleteThumbnail(attachment);
	}

	/**
	 * Delete an attachment relation with a page.
	 * 
	 * @param attachmentId
	 *            The attachmentId
	 * @param projectKey
	 *            The project key
	 * @param page
	 *            The page name
	 * @throws WikiOperationException
	 */
	@Override
    public void deleteAttachment(Integer attachmentId, String projectKey, String page) throws WikiOperationException {
      // Loading by id applies the read-access check first, so a user who cannot read any linked
      // page gets WikiPermissionException before the write check.
      Attachment attachment = getAttachment(attachmentId);
      Page model = wikiService.getPage(projectKey, page);
      deleteAttachment(attachment, model, false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Attachment getAttachment(Integer attachmentId) throws WikiOperationException {
		// Also throws when the attachment has no page links at all, since hasAccessToAttachment
		// then returns false.
		if (!hasAccessToAttachment(attachmentId)) {
			throw new WikiPermissionException("Invalid read permission");
		}
		
		return attachmentPersistence.getAttachment(attachmentId);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getMimeTypeByAttachment(Integer attachmentId) throws WikiOperationException {
		// Going through getAttachment makes this MIME lookup subject to the same read check.
		Attachment attachment = getAttachment(attachmentId);
		return getMimeTypeByAttachment(attachment);
	}

	private String getMimeTypeByAttachment(Attachment attachment) {
		return getMimeTypeByFilename(attachment.getFilename());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getMimeTypeByFilename(String filename) {
		// The content type is derived from the filename alone, not from the stored bytes.
		return FileTypeUtil.getContentType(filename);
	}

	private boolean hasAccessToAttachment(Integer attachmentId) throws WikiOperationException {
		// Returns true as soon as any linked page is readable; links to pages 3 and 7 with only 7
		// readable still grant access.
		List<Integer> pageIds = attachmentPersistence.getAttachmentPageIds(attachmentId);
	
		for (Integer id: pageIds) {
			if (wikiPermissionManager.hasAccessToPage(id)) {
				return true;
			}
		}
	
		return false;
	}

    private Long getFileSize(Attachment attachment) {
        String path = attachmentPathManager.buildAttachmentPath(attachment.getID());
        File file = new File(path);
        // File.length returns 0 when the stored file is missing, so the bean then shows size 0.
        return file.length();
    }

    @Override
    public Attachment getAttachment(String projectKey, String page, String fileName) throws WikiOperationException {
        Page model = wikiService.getPage(projectKey, page);
        // Looks up by page id and filename directly in persistence, without the read check used by
        // the id-based getAttachment.
        return attachmentPersistence.getAttachmentByPageAndFilename(model.getID(), fileName);
    }
}
