/*
 * Web resource transformer that appends template output to one chosen resource. transform compares
 * the resource's name with the filename attribute of the transformer's configuration element. On a
 * match it wraps the resource; any other resource is returned unchanged. The wrapper serves or
 * streams the original content first, then renders the template named by the template attribute
 * into the same stream, using the map the subclass returns from getContext. The wrapper is an
 * inner class, so it uses the outer templateRenderer and calls getContext each time content is
 * written.
 */
package com.velvovan.jira.transformer;

import com.atlassian.plugin.elements.ResourceLocation;
import com.atlassian.plugin.servlet.DownloadException;
import com.atlassian.plugin.servlet.DownloadableResource;
import com.atlassian.plugin.webresource.transformer.WebResourceTransformer;
import com.atlassian.templaterenderer.TemplateRenderer;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Element;

public abstract class AbstractWebResourceTransformer implements WebResourceTransformer
{
    /**
     * Passes the modified check and the content type through to the wrapped resource, so caching
     * and type follow the original file.
     */
    private class SettingsDownloadableResource implements DownloadableResource
    {
        private final DownloadableResource resource;
        private final String templateName;

        public SettingsDownloadableResource(DownloadableResource resource, String templateName)
        {
            this.resource = resource;
            this.templateName = templateName;
        }

        @Override
        public boolean isResourceModified(HttpServletRequest request, HttpServletResponse response)
        {
            return resource.isResourceModified(request, response);
        }

        @Override
        public void serveResource(HttpServletRequest request, HttpServletResponse response) throws DownloadException
        {
            // The original content must go first, so the template output lands after it on the
            // response stream.
            resource.serveResource(request, response);

            try
            {
                writeExtraJs(response.getOutputStream());
            }
            catch (IOException ioe)
            {
                throw new DownloadException(ioe);
            }
        }

        @Override
        public void streamResource(OutputStream out) throws DownloadException
        {
            resource.streamResource(out);
            // Same order as serveResource, for callers that stream into their own output.
            writeExtraJs(out);
        }

        @Override
        public String getContentType()
        {
            return resource.getContentType();
        }

        /**
         * Gets a fresh context from getContext on every call, so the values can change between
         * downloads.
         */
        private void writeExtraJs(OutputStream out) throws DownloadException
        {
            try
            {
                final Writer writer = new BufferedWriter(new OutputStreamWriter(out));
                templateRenderer.render(templateName, getContext(), writer);
            }
            catch (IOException ioe)
            {
                throw new DownloadException(ioe);
            }
        }
    }

    private final TemplateRenderer templateRenderer;

    public AbstractWebResourceTransformer(TemplateRenderer templateRenderer)
    {
        this.templateRenderer = templateRenderer;
    }

    /**
     * Supplies the variables seen by the appended template; it is called once for each serve or
     * stream.
     */
    protected abstract Map<String, Object> getContext();

    @Override
    public DownloadableResource transform(Element element, ResourceLocation resourceLocation, String path, DownloadableResource resource)
    {
        // The match is exact and case-sensitive; if the element has no filename attribute, no
        // resource matches.
        if (resourceLocation.getName().equals(getFilename(element)))
        {
            return new SettingsDownloadableResource(resource, getTemplateName(element));
        }

        return resource;
    }

    private String getFilename(Element element)
    {
        return element.attributeValue("filename");
    }

    private String getTemplateName(Element element)
    {
        return element.attributeValue("template");
    }
}
