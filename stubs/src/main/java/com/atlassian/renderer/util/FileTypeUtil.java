/* Stand-in for the host's FileTypeUtil (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.renderer.util;

import java.net.URLConnection;

public final class FileTypeUtil {

    private FileTypeUtil() {
    }

    public static String getContentType(String fileName) {
        String contentType = URLConnection.guessContentTypeFromName(fileName);
        return contentType == null ? "application/octet-stream" : contentType;
    }
}
