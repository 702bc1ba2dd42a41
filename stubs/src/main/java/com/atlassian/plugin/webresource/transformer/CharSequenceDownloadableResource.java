/* Stand-in for the host's CharSequenceDownloadableResource (the host is not served by any registry): serves the wrapped resource's text through transform(). */
package com.atlassian.plugin.webresource.transformer;

import com.atlassian.plugin.servlet.DownloadException;
import com.atlassian.plugin.servlet.DownloadableResource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class CharSequenceDownloadableResource implements DownloadableResource {

    private final DownloadableResource originalResource;

    protected CharSequenceDownloadableResource(DownloadableResource originalResource) {
        this.originalResource = originalResource;
    }

    protected abstract CharSequence transform(CharSequence originalContent);

    @Override
    public boolean isResourceModified(HttpServletRequest request, HttpServletResponse response) {
        return originalResource.isResourceModified(request, response);
    }

    @Override
    public void serveResource(HttpServletRequest request, HttpServletResponse response) throws DownloadException {
        String contentType = getContentType();
        if (contentType != null) {
            response.setContentType(contentType);
        }
        try {
            streamResource(response.getOutputStream());
        } catch (IOException e) {
            throw new DownloadException(e);
        }
    }

    @Override
    public void streamResource(OutputStream out) throws DownloadException {
        ByteArrayOutputStream original = new ByteArrayOutputStream();
        originalResource.streamResource(original);
        String content = new String(original.toByteArray(), StandardCharsets.UTF_8);
        try {
            out.write(transform(content).toString().getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException e) {
            throw new DownloadException(e);
        }
    }

    @Override
    public String getContentType() {
        return originalResource.getContentType();
    }
}
