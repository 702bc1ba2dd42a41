/*
 * Classifies an attachment as active content by one of two checks: the last extension of its file
 * name, or its media type with any parameters cut off. Each check trims and English-lower-cases
 * one token, then looks it up in a fixed set. Null input is never executable.
 */
package com.velvovan.simplewiki.attachment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Tells which attachments a browser could run or render as active content, so they are served
 * for download rather than inline.
 */
public class AttachmentHelper {

    /**
     * Only the text after the last dot is checked, so "report.html.txt" is not listed while
     * "tool.JS" is, once lower-cased.
     */
    private static final Set<String> EXECUTABLE_EXTENSIONS = new HashSet<String>(Arrays.asList(
            "htm", "html", "xhtml", "xht", "shtml", "svg", "svgz", "xml", "xsl", "xslt", "js", "swf", "class", "jar",
            "exe", "com", "bat", "cmd", "sh", "vbs", "msi", "hta"));

    private static final Set<String> EXECUTABLE_CONTENT_TYPES = new HashSet<String>(Arrays.asList(
            "text/html", "application/xhtml+xml", "image/svg+xml", "text/xml", "application/xml", "text/javascript",
            "application/javascript", "application/x-javascript", "application/x-shockwave-flash", "application/java-archive",
            "application/x-msdownload", "application/x-sh"));

    public boolean isExecutableFileExtension(String filename) {
        if (filename == null) {
            return false;
        }
        int dot = filename.lastIndexOf('.');
        // A name without a dot is never executable. Example: " Page.HTML " gives "HTML ", then
        // "HTML" after trimming, then "html" after lower-casing, so the result is true.
        return dot > -1 && EXECUTABLE_EXTENSIONS.contains(filename.substring(dot + 1).trim().toLowerCase(Locale.ENGLISH));
    }

    public boolean isExecutableContentType(String contentType) {
        if (contentType == null) {
            return false;
        }
        // Parameters after the first ';' are dropped, so "Text/HTML; charset=UTF-8" is cut to
        // "Text/HTML " and then matches "text/html".
        int parameters = contentType.indexOf(';');
        String type = parameters > -1 ? contentType.substring(0, parameters) : contentType;
        return EXECUTABLE_CONTENT_TYPES.contains(type.trim().toLowerCase(Locale.ENGLISH));
    }
}
