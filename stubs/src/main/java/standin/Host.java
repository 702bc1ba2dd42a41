/* The stand-in host: starts the plug-in in a plain host over the host data file and serves it over HTTP on 127.0.0.1, as the host would. */
package standin;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;


import org.codehaus.jackson.jaxrs.JacksonJaxbJsonProvider;
import org.dom4j.Element;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import com.sun.jersey.api.core.DefaultResourceConfig;
import com.sun.jersey.api.model.AbstractMethod;
import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerRequestFilter;
import com.sun.jersey.spi.container.ContainerResponseFilter;
import com.sun.jersey.spi.container.ResourceFilter;
import com.sun.jersey.spi.container.ResourceFilterFactory;
import com.sun.jersey.spi.container.servlet.ServletContainer;

public class Host {

    private final HostServices hostServices;
    private final Map<String, Object> services = new LinkedHashMap<String, Object>();
    private final PluginContainer plugin;
    private final Server server;

    /** Settings: standin.data (the host data file), standin.home (the home folder), standin.port (2990). */
    public static void main(String[] args) throws Exception {
        File data = new File(System.getProperty("standin.data", "stubs/sample-data.json"));
        File home = new File(System.getProperty("standin.home", "target/home"));
        Host host = new Host(data, home, Integer.parseInt(System.getProperty("standin.port", "2990")));
        host.start();
        System.out.println("Host started at http://127.0.0.1:" + host.getPort() + "/ with home " + home.getAbsolutePath());
        host.server.join();
    }

    public Host(File data, File home, int port) {
        hostServices = new HostServices(data, home);
        services.putAll(hostServices.getServices());
        services.put("pluginLicenseManager", new HostLicenseManager());
        services.put("i18n", new HostI18n("host-i18n"));
        services.put("templateRenderer", new HostTemplateRenderer());
        services.put("eventPublisher", new HostEvents());
        services.put("pluginScheduler", new HostScheduler());
        services.put("mailQueue", new HostMailQueue(new File(home, "mail")));
        services.put("wikiRenderer", new HostWikiRenderer());
        services.put("userProfileAccessor", new HostUserProfiles(hostServices, (HostSettings) services.get("hostSettings")));
        plugin = new PluginContainer(home, services);
        ((HostWikiRenderer) services.get("wikiRenderer")).setPlugin(plugin);

        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        connector.setPort(port);
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/");
        context.addFilter(new FilterHolder(new BasicAuthentication()), "/*", EnumSet.of(DispatcherType.REQUEST));
        for (Element rest : plugin.elements("rest")) {
            DefaultResourceConfig config = new DefaultResourceConfig();
            config.getSingletons().addAll(plugin.createRestModule(rest));
            config.getSingletons().add(new JacksonJaxbJsonProvider());
            config.getClasses().add(HostMultipart.class);
            config.getResourceFilterFactories().add(new AnonymousAccess());
            context.addServlet(new ServletHolder(new ServletContainer(config)),
                    "/rest" + rest.attributeValue("path") + "/" + rest.attributeValue("version") + "/*");
        }
        HostServlets.mount(plugin, context);
        HostStreams.mount(plugin, context);
        HostPages.mount(plugin, context);
        HostScreens.mount(plugin, context);
        context.addServlet(new ServletHolder(new HostRest(services)), "/rest/host/*");
        server.setHandler(context);
    }

    public void start() throws Exception {
        plugin.start();
        server.start();
    }

    public void stop() throws Exception {
        server.stop();
        plugin.stop();
    }

    public int getPort() {
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    public PluginContainer getPlugin() {
        return plugin;
    }

    public HostServices getHostServices() {
        return hostServices;
    }

    @SuppressWarnings("unchecked")
    public <T> T getService(String name) {
        return (T) services.get(name);
    }

    /** As the host's REST modules: an anonymous request reaches only methods or resources marked @AnonymousAllowed; others are answered 401. */
    private class AnonymousAccess implements ResourceFilterFactory, ResourceFilter, ContainerRequestFilter {
        @Override
        public List<ResourceFilter> create(AbstractMethod method) {
            boolean open = method.isAnnotationPresent(AnonymousAllowed.class) || method.getResource().isAnnotationPresent(AnonymousAllowed.class);
            return open ? null : Collections.<ResourceFilter>singletonList(this);
        }

        @Override
        public ContainerRequestFilter getRequestFilter() {
            return this;
        }

        @Override
        public ContainerResponseFilter getResponseFilter() {
            return null;
        }

        @Override
        public ContainerRequest filter(ContainerRequest request) {
            if (((HostUsers) services.get("hostUsers")).getUser() == null) {
                // With an entity the plug-in's exception mappers are not asked.
                throw new WebApplicationException(Response.status(Response.Status.UNAUTHORIZED).type("text/plain")
                        .entity("Log in to call this resource.").build());
            }
            return request;
        }
    }

    /** HTTP Basic authentication against the host's users; a request without credentials is anonymous. */
    private class BasicAuthentication implements Filter {
        @Override
        public void init(FilterConfig filterConfig) {
        }

        @Override
        public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
            String header = ((HttpServletRequest) request).getHeader("Authorization");
            ApplicationUser user = null;
            if (header != null && header.startsWith("Basic ")) {
                String[] credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
                user = credentials.length == 2 ? hostServices.login(credentials[0], credentials[1]) : null;
                if (user == null) {
                    ((HttpServletResponse) response).setHeader("WWW-Authenticate", "Basic realm=\"host\"");
                    ((HttpServletResponse) response).sendError(HttpServletResponse.SC_UNAUTHORIZED);
                    return;
                }
            }
            hostServices.setCurrentUser(user);
            try {
                chain.doFilter(request, response);
            } finally {
                hostServices.setCurrentUser(null);
            }
        }

        @Override
        public void destroy() {
        }
    }
}
