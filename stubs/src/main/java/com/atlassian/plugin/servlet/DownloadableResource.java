/* Stand-in for the host's DownloadableResource (the host is not served by any registry): the members the plug-in implements and calls. */
package com.atlassian.plugin.servlet;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface DownloadableResource {

    boolean isResourceModified(HttpServletRequest request, HttpServletResponse response);

    void serveResource(HttpServletRequest request, HttpServletResponse response) throws DownloadException;

    void streamResource(OutputStream out) throws DownloadException;

    String getContentType();
}
