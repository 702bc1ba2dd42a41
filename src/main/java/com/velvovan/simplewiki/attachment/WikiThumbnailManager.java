/*
 * Declares thumbnail support for image attachments: checking support, writing and deleting a
 * thumbnail, and locating its file. The naming constants are also used by
 * AttachmentPathManagerImpl to build thumbnail paths.
 */
package com.velvovan.simplewiki.attachment;

import com.velvovan.simplewiki.WikiOperationException;
import com.velvovan.simplewiki.model.Attachment;

import java.io.File;

/**
 * Handles thumbnail creation for attachment images.
 */
public interface WikiThumbnailManager {
  static String THUMBNAIL_FOLDER = "thumb";
  static String THUMBNAIL_PREFIX = "_thumb_";
  static String THUMBNAIL_POSTFIX = ".png";

  boolean isSupportedImage(Attachment attachment);

  void writeAttachment(Attachment attachment) throws WikiOperationException;

  void deleteThumbnail(Attachment attachment)
      throws WikiOperationException;

  File getThumbnailFileForAttachment(Attachment attachment);
}
