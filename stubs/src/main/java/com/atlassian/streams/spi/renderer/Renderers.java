/* Stand-in for the host's streams Renderers (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.streams.spi.renderer;

import com.atlassian.templaterenderer.TemplateRenderer;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.util.Map;

public final class Renderers {

    private Renderers() {
    }

    public static String render(TemplateRenderer renderer, String template, Map<String, Object> context) {
        StringWriter writer = new StringWriter();
        try {
            renderer.render(template, context, writer);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return writer.toString();
    }
}
