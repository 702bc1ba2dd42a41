/* Stand-in for the host's template renderer: Velocity 1.7 over templates on the plug-in's class path. */
package standin;

import com.atlassian.templaterenderer.TemplateRenderer;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

public class HostTemplateRenderer implements TemplateRenderer {

    private final VelocityEngine velocity = new VelocityEngine();

    public HostTemplateRenderer() {
        velocity.setProperty(RuntimeConstants.RESOURCE_LOADER, "classpath");
        velocity.setProperty("classpath.resource.loader.class", ClasspathResourceLoader.class.getName());
        velocity.setProperty(RuntimeConstants.RUNTIME_LOG_LOGSYSTEM_CLASS, "org.apache.velocity.runtime.log.NullLogChute");
        velocity.setProperty(RuntimeConstants.INPUT_ENCODING, "UTF-8");
        velocity.init();
    }

    /** Evaluates a Velocity fragment, such as a web item's link, over a copy of the context. */
    public String renderFragment(String fragment, Map<String, Object> context) {
        StringWriter text = new StringWriter();
        velocity.evaluate(new VelocityContext(new HashMap<String, Object>(context)), text, "fragment", fragment);
        return text.toString();
    }

    @Override
    public void render(String templateName, Map<String, Object> context, Writer writer) throws IOException {
        // Only the caller's context reaches the template here, whereas the host's renderer also
        // adds the items that template-context-item modules register.
        velocity.mergeTemplate(templateName, "UTF-8", new VelocityContext(context), writer);
        writer.flush();
    }
}
