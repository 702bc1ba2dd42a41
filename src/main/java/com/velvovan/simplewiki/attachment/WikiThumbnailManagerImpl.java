/*
 * Creates, locates and deletes scaled thumbnails for image attachments, taking both the stored
 * original's path and the thumbnail's path from AttachmentPathManager. The constructor makes sure
 * the thumbnail folder exists; writeAttachment reads the stored image, fits it within the
 * configured maximum width and height while keeping its aspect ratio, and writes the result to the
 * thumbnail path.
 */
package com.velvovan.simplewiki.attachment;

import com.atlassian.core.util.thumbnail.Thumber;
import com.atlassian.jira.config.util.ThumbnailConfiguration;
import com.atlassian.jira.issue.thumbnail.ThumbnailManager;
import com.velvovan.simplewiki.WikiOperationException;
import com.velvovan.simplewiki.model.Attachment;

import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.tuple.Pair;

public class WikiThumbnailManagerImpl implements WikiThumbnailManager {
    private final AttachmentPathManager attachmentPathManager;

    private ThumbnailConfiguration thumbnailConfiguration;

    public WikiThumbnailManagerImpl(AttachmentPathManager attachmentPathManager, ThumbnailConfiguration thumbnailConfiguration) {
        this.attachmentPathManager = attachmentPathManager;
        this.thumbnailConfiguration = thumbnailConfiguration;

        // mkdirs also creates the attachment folder, since the thumbnail folder sits inside it; a
        // failure to create it is not reported.
        ensureThumbnailFolder();
    }

    private Thumber getThumber() {
        // A new Thumber is built on each call and is used only for the supported-image check.
        return new Thumber(ThumbnailManager.MIME_TYPE);
    }

    @Override
    public boolean isSupportedImage(Attachment attachment) {
        String path = attachmentPathManager.buildAttachmentPath(attachment.getID());
        File file = new File(path);
        return getThumber().isFileSupportedImage(file);
    }

    @Override
    public void writeAttachment(Attachment attachment) throws WikiOperationException {
        String path = attachmentPathManager.buildAttachmentPath(attachment.getID());
        File originalFile = new File(path);

        try {
            BufferedImage attachmentImage = ImageIO.read(originalFile);

            String extension = FilenameUtils.getExtension(attachment.getFilename());
            Pair<Integer, Integer> widthAndHeight = getWidthAndHeight(attachmentImage);
            // BufferedImage cannot be constructed with TYPE_CUSTOM, so such images are drawn into
            // an ARGB target instead.
            BufferedImage bufferedImage = new BufferedImage(widthAndHeight.getLeft(), widthAndHeight.getRight(),
                    attachmentImage.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : attachmentImage.getType());
            AffineTransform at = new AffineTransform();

            // Factors come from the truncated target size, so the transform maps the original
            // exactly onto the target; 800 pixels wide into 200 gives 0.25.
            Double scaleWidth = new Double(widthAndHeight.getLeft()) / attachmentImage.getWidth();
            Double scaleHeight = new Double(widthAndHeight.getRight()) / attachmentImage.getHeight();

            at.scale(scaleWidth, scaleHeight);

            AffineTransformOp scaleOp = new AffineTransformOp(at, AffineTransformOp.TYPE_BILINEAR);
            bufferedImage = scaleOp.filter(attachmentImage, bufferedImage);

            String thumbnailPath = attachmentPathManager.getThumbnailPath(attachment);

            // The image format is taken from the original filename's extension, while the file
            // name always ends with the thumbnail postfix.
            ImageIO.write(bufferedImage, extension, new File(thumbnailPath));
        } catch (IOException e) {
            throw new WikiOperationException("can't create thumbnail for " + attachment.getFilename(), e);
        }
    }

    @Override
    public void deleteThumbnail(Attachment attachment) {
        String thumbnailPath = attachmentPathManager.getThumbnailPath(attachment);
        File file = new File(thumbnailPath);

        // The boolean result is ignored, so deleting a thumbnail that does not exist, as for
        // non-image attachments, raises nothing.
        file.delete();
    }

    private Pair<Integer, Integer> getWidthAndHeight(Image image) {
        int maxWidth = thumbnailConfiguration.getMaxWidth();
        int maxHeight = thumbnailConfiguration.getMaxHeight();
        int imageHeight = image.getHeight(null);
        int imageWidth = image.getWidth(null);
        double ratio = 1;

        // Only a dimension over its limit drives the ratio, and an image within both limits keeps
        // ratio 1, so it is never enlarged. With limits 200x200 an 800x400 image exceeds both,
        // giving min(0.25, 0.5) = 0.25 and a 200x100 result.
        if (imageHeight > maxHeight && imageWidth > maxWidth) {
            ratio = Math.min(maxWidth * 1.0 / imageWidth, maxHeight * 1.0 / imageHeight);
        } else if (imageHeight <= maxHeight && imageWidth > maxWidth) {
            ratio = maxWidth * 1.0 / imageWidth;
        } else if (imageHeight > maxHeight && imageWidth <= maxWidth) {
            ratio = maxHeight * 1.0 / imageHeight;
        }


        // intValue truncates toward zero, so both dimensions round down.
        imageHeight = new Double(ratio * imageHeight).intValue();
        imageWidth = new Double(ratio * imageWidth).intValue();

        return Pair.of(imageWidth, imageHeight);
    }

    @Override
    public File getThumbnailFileForAttachment(Attachment attachment) {
        String thumbnailPath = attachmentPathManager.getThumbnailPath(attachment);
        return new File(thumbnailPath);
    }

    private void ensureThumbnailFolder() {
        String folderPath = attachmentPathManager.getThumbnailFolderPath();
        File folder = new File(folderPath);

        if (!folder.exists()) {
            folder.mkdirs();
        }
    }
}
