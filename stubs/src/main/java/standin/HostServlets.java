/* Stand-in for the host's servlet module support: serves the descriptor's <servlet> modules under /plugins/servlet/<url-pattern>. */
package standin;

import java.util.List;

import javax.servlet.Servlet;

import org.dom4j.Element;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

public class HostServlets {

    /** Creates each servlet module with its dependencies and mounts it at each of its url-patterns. */
    @SuppressWarnings("unchecked")
    public static void mount(PluginContainer plugin, ServletContextHandler context) {
        for (Element module : plugin.elements("servlet")) {
            Servlet servlet = plugin.createModule(module.attributeValue("class"));
            ServletHolder holder = new ServletHolder(module.attributeValue("key"), servlet);
            for (Element pattern : (List<Element>) module.elements("url-pattern")) {
                context.addServlet(holder, "/plugins/servlet" + pattern.getTextTrim());
            }
        }
    }
}
