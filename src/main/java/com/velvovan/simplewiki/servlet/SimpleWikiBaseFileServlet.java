/*
 * Answers a GET by asking the subclass for a File and copying that file's bytes to the response.
 * If no file comes back, or the path is not a regular file, it sends 404 instead. Subclasses pick
 * the file in getFile and may extend setResponseHeaders, which runs before any body byte is
 * written. Any WikiOperationException not caught by name is wrapped in a ServletException for the
 * container.
 */
package com.velvovan.simplewiki.servlet;

import com.atlassian.jira.exception.AttachmentNotFoundException;
import com.velvovan.simplewiki.WikiOperationException;
import com.velvovan.simplewiki.WikiPageNotFoundException;
import com.velvovan.simplewiki.WikiPermissionException;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;

/**
 * Streams the file a subclass picks for the request. A permission error answers 403, a missing
 * attachment, page or file 404.
 */
public abstract class SimpleWikiBaseFileServlet extends HttpServlet {

    protected abstract File getFile(HttpServletRequest request) throws WikiOperationException;

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            File file = getFile(request);
            // A directory or a path that does not exist fails isFile, so it gets 404 with no
            // message.
            if (file == null || !file.isFile()) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
            // Headers must come before the copy, because the response is committed once body bytes
            // are sent.
            setResponseHeaders(request, response, file);
            FileUtils.copyFile(file, response.getOutputStream());
        } catch (WikiPermissionException e) {
            response.sendError(HttpServletResponse.SC_FORBIDDEN, e.getMessage());
        } catch (WikiPageNotFoundException e) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND, e.getMessage());
        } catch (AttachmentNotFoundException e) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND, e.getMessage());
        } catch (WikiOperationException e) {
            // Wrapped so the container handles it as a server error.
            throw new ServletException(e);
        }
    }

    protected void setResponseHeaders(HttpServletRequest request, HttpServletResponse response, File file) throws WikiOperationException {
        // Only the length is set here, so an override that adds headers should call this too or
        // the length goes unset.
        response.setContentLength((int) file.length());
    }
}
