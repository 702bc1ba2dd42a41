/* Stand-in for the host's web-work, servlet-filter and web-resource support: serves the descriptor's actions at /secure/<alias>.jspa with their velocity views, its servlet filters at their url-patterns (SiteMesh with a plain decorator) and its web resources through their transformers. */
package standin;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.security.Permissions;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.web.ExecutingHttpRequest;
import com.atlassian.jira.web.action.JiraWebActionSupport;
import com.atlassian.plugin.elements.ResourceLocation;
import com.atlassian.plugin.servlet.DownloadException;
import com.atlassian.plugin.servlet.DownloadableResource;
import com.atlassian.plugin.webresource.transformer.WebResourceTransformer;
import com.atlassian.seraph.util.RedirectUtils;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.opensymphony.module.sitemesh.HTMLPage;
import com.opensymphony.module.sitemesh.RequestConstants;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.io.IOUtils;
import org.dom4j.Element;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.resource.Resource;

public class HostScreens {

    /** The host's filter locations, in the order it runs them. */
    private static final List<String> LOCATIONS = Arrays.asList("after-encoding", "before-login", "before-decoration", "before-dispatch");

    /**
     * Mounts the actions of the <webwork1> modules, the <servlet-filter> modules in the host's order (location, then
     * weight), SiteMesh's configuration (WEB-INF/decorators.xml under standin/webapp on the class path) with its plain
     * decorator, and the <web-resource> modules at /download/resources/<plugin-key>:<module-key>/<file>.
     */
    @SuppressWarnings("unchecked")
    public static void mount(PluginContainer plugin, ServletContextHandler context) {
        for (Element action : plugin.elements("webwork1", "actions", "action")) {
            ServletHolder holder = new ServletHolder(action.attributeValue("alias"), new ActionServlet(plugin, action));
            context.addServlet(holder, "/secure/" + action.attributeValue("alias") + ".jspa");
            // Only the default command is mounted here, while Jira also maps any other
            // <alias>!<command>.jspa to the action's do<Command> method.
            context.addServlet(holder, "/secure/" + action.attributeValue("alias") + "!default.jspa");
        }
        List<Element> filters = plugin.elements("servlet-filter");
        filters.sort(Comparator.comparing((Element filter) -> LOCATIONS.indexOf(filter.attributeValue("location", "before-dispatch")))
                .thenComparing(filter -> Integer.parseInt(filter.attributeValue("weight", "100"))));
        for (Element module : filters) {
            FilterHolder holder = new FilterHolder((Filter) plugin.createModule(module.attributeValue("class")));
            for (Element pattern : (List<Element>) module.elements("url-pattern")) {
                // Each pattern is bound for REQUEST dispatches alone, and the module's
                // <init-param> and <dispatcher> elements are ignored, unlike the plug-in
                // framework, which passes init parameters and honours INCLUDE, FORWARD and ERROR
                // dispatchers.
                context.addFilter(holder, pattern.getTextTrim(), EnumSet.of(DispatcherType.REQUEST));
            }
        }
        context.setBaseResource(Resource.newClassPathResource("/standin/webapp"));
        context.addServlet(new ServletHolder("plain-decorator", new PlainDecorator()), "/decorators/plain");
        context.addServlet(new ServletHolder("web-resources", new WebResources(plugin)), "/download/resources/*");
    }

    /**
     * One action: /secure/<alias>.jspa runs execute(), /secure/<alias>!default.jspa runs doDefault(), after the
     * setters were filled from the request parameters; then it redirects (forceRedirect) or renders the view of
     * the result with $action, $req and $i18n. roles-required="admin" sends anonymous users to the login page and
     * refuses other users who are not administrators.
     */
    private static class ActionServlet extends HttpServlet {
        private final PluginContainer plugin;
        private final Element action;

        ActionServlet(PluginContainer plugin, Element action) {
            this.plugin = plugin;
            this.action = action;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
            ApplicationUser user = ComponentAccessor.getJiraAuthenticationContext().getUser();
            // Only roles-required="admin" is enforced here, and Jira's other values, such as
            // "sysadmin" and "use", pass unchecked.
            if ("admin".equals(action.attributeValue("roles-required"))
                    && (user == null || !ComponentAccessor.getPermissionManager().hasPermission(Permissions.ADMINISTER, user))) {
                if (user == null) {
                    response.sendRedirect(RedirectUtils.getLoginUrl(request));
                } else {
                    response.sendError(HttpServletResponse.SC_FORBIDDEN);
                }
                return;
            }
            ExecutingHttpRequest.set(request);
            try {
                JiraWebActionSupport instance = plugin.createModule(action.attributeValue("name"));
                BeanUtils.populate(instance, request.getParameterMap());
                String result = request.getServletPath().endsWith("!default.jspa") ? instance.doDefault() : instance.execute();
                if (instance.getRedirectUrl() != null) {
                    response.sendRedirect(instance.getRedirectUrl());
                    return;
                }
                Map<String, Object> context = new HashMap<String, Object>();
                context.put("action", instance);
                context.put("req", request);
                context.put("i18n", plugin.getComponent("i18n", I18nHelper.class));
                response.setContentType("text/html;charset=UTF-8");
                for (Element view : (List<Element>) action.elements("view")) {
                    if (view.attributeValue("name").equals(result)) {
                        plugin.getComponent("templateRenderer", TemplateRenderer.class).render(view.getTextTrim(), context, response.getWriter());
                    }
                }
            } catch (Exception e) {
                throw new ServletException(e);
            } finally {
                ExecutingHttpRequest.clear();
            }
        }
    }

    /** The host's plain decorator, which SiteMesh includes with the page it parsed: the page's title, head and body. */
    private static class PlainDecorator extends HttpServlet {
        @Override
        protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
            HTMLPage page = (HTMLPage) request.getAttribute(RequestConstants.PAGE);
            PrintWriter out = response.getWriter();
            out.print("<!DOCTYPE html>\n<html><head><title>" + page.getTitle() + "</title>");
            page.writeHead(out);
            out.print("</head>\n<body><header>Host: " + page.getTitle() + "</header>\n");
            page.writeBody(out);
            out.print("</body></html>\n");
        }
    }

    /**
     * /download/resources/<plugin-key>:<module-key>/<file>: the module's download resource of that name, through
     * the transformers of the module's transformations for the file's extension, each given its <transformer> element.
     */
    private static class WebResources extends HttpServlet {
        private final PluginContainer plugin;
        private final Map<String, WebResourceTransformer> transformers = new HashMap<String, WebResourceTransformer>();

        WebResources(PluginContainer plugin) {
            this.plugin = plugin;
            for (Element module : plugin.elements("web-resource-transformer")) {
                transformers.put(module.attributeValue("key"), plugin.<WebResourceTransformer>createModule(module.attributeValue("class")));
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
            String[] moduleAndFile = request.getPathInfo().substring(1).split("/", 2);
            for (Element module : plugin.elements("web-resource")) {
                if (!moduleAndFile[0].equals(plugin.getPluginKey() + ":" + module.attributeValue("key"))) {
                    continue;
                }
                for (Element resource : (List<Element>) module.elements("resource")) {
                    if ("download".equals(resource.attributeValue("type")) && resource.attributeValue("name").equals(moduleAndFile[1])) {
                        String name = moduleAndFile[1];
                        DownloadableResource download = new ClassPathResource(resource.attributeValue("location"), getServletContext().getMimeType(name));
                        for (Element transformation : (List<Element>) module.elements("transformation")) {
                            if (name.endsWith("." + transformation.attributeValue("extension"))) {
                                for (Element transformer : (List<Element>) transformation.elements("transformer")) {
                                    download = transformers.get(transformer.attributeValue("key")).transform(transformer, new ResourceLocation(name), name, download);
                                }
                            }
                        }
                        try {
                            download.serveResource(request, response);
                        } catch (DownloadException e) {
                            throw new ServletException(e);
                        }
                        return;
                    }
                }
            }
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }

    /** A download resource read from the plug-in's class path. */
    private static class ClassPathResource implements DownloadableResource {
        private final String location;
        private final String contentType;

        ClassPathResource(String location, String contentType) {
            this.location = location;
            this.contentType = contentType;
        }

        /** The stand-in host serves every download in full. */
        @Override
        public boolean isResourceModified(HttpServletRequest request, HttpServletResponse response) {
            return true;
        }

        @Override
        public void serveResource(HttpServletRequest request, HttpServletResponse response) throws DownloadException {
            response.setContentType(contentType);
            try {
                streamResource(response.getOutputStream());
            } catch (IOException e) {
                throw new DownloadException(e);
            }
        }

        @Override
        public void streamResource(OutputStream out) throws DownloadException {
            try (InputStream in = getClass().getClassLoader().getResourceAsStream(location)) {
                IOUtils.copy(in, out);
            } catch (IOException e) {
                throw new DownloadException(e);
            }
        }

        @Override
        public String getContentType() {
            return contentType;
        }
    }
}
