/* Stand-in for the host's DownloadException (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.plugin.servlet;

public class DownloadException extends Exception {

    public DownloadException(Exception cause) {
        super(cause);
    }
}
