/* Stand-in for the host's Thumber (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.core.util.thumbnail;

import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;

public class Thumber {

    public Thumber(String thumbnailMimeType) {
    }

    public boolean isFileSupportedImage(File file) {
        if (!file.isFile()) {
            return false;
        }
        try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
            return in != null && ImageIO.getImageReaders(in).hasNext();
        } catch (IOException e) {
            return false;
        }
    }
}
