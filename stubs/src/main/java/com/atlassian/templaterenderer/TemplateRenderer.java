/* Stand-in for the host's TemplateRenderer (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.templaterenderer;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

public interface TemplateRenderer {

    void render(String templateName, Map<String, Object> context, Writer writer) throws IOException;
}
