/* Stand-in for the host's project page (/browse/KEY) and issue page (/browse/ISSUE-KEY): plain HTML with the plug-in's web items, web sections and their link factories, project tab panels, issue web panels and remote issue link renderers. */
package standin;

import com.atlassian.jira.issue.link.RemoteIssueLink;
import com.atlassian.jira.plugin.issuelink.AbstractIssueLinkRenderer;
import com.atlassian.jira.plugin.projectpanel.ProjectTabPanel;
import com.atlassian.jira.plugin.webfragment.SimpleLinkFactory;
import com.atlassian.jira.plugin.webfragment.descriptors.SimpleLinkFactoryModuleDescriptor;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.plugin.webfragment.model.SimpleLink;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.browse.BrowseContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.web.Condition;
import com.atlassian.plugin.web.ContextProvider;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringEscapeUtils;
import org.dom4j.Element;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

public class HostPages extends HttpServlet {

    private final PluginContainer plugin;
    private final HostUsers users;
    private final HostProjects projects;
    private final HostIssues issues;
    private final HostI18n i18n;
    private final HostTemplateRenderer templateRenderer;
    private final String baseUrl;
    /** The modules of the page fragments, by their descriptor element: created and initialised once, as the host does. */
    private final Map<Element, Object> modules = new ConcurrentHashMap<Element, Object>();

    private HostPages(PluginContainer plugin) {
        this.plugin = plugin;
        users = plugin.getComponent("hostUsers", HostUsers.class);
        projects = plugin.getComponent("hostProjects", HostProjects.class);
        issues = plugin.getComponent("hostIssues", HostIssues.class);
        i18n = plugin.getComponent("i18n", HostI18n.class);
        templateRenderer = plugin.getComponent("templateRenderer", HostTemplateRenderer.class);
        baseUrl = plugin.getComponent("hostSettings", HostSettings.class).getString("jira.baseurl");
    }

    public static void mount(PluginContainer plugin, ServletContextHandler context) {
        context.addServlet(new ServletHolder("host-pages", new HostPages(plugin)), "/browse/*");
    }

    /** A project or issue the user may not browse is answered as missing. Opening either adds the project to a logged-in user's history. */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String key = request.getPathInfo() == null ? "" : request.getPathInfo().substring(1);
        ApplicationUser user = users.getUser();
        HostData.Issue issue = (HostData.Issue) issues.getIssueObject(key);
        Project project = issue != null ? issue.getProjectObject() : projects.getProjectObjByKey(key);
        if (project == null || !projects.canBrowse(project, user)) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND, "No project or issue " + key);
            return;
        }
        projects.addProjectToHistory(user, project);

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user", user);
        params.put("project", project);
        if (issue != null) {
            params.put("issue", issue);
        }
        Map<String, Object> context = new HashMap<String, Object>(params);
        context.put("helper", new JiraHelper(params));

        response.setContentType("text/html;charset=UTF-8");
        PrintWriter out = response.getWriter();
        String title = issue != null ? issue.getKey() + " " + issue.getSummary() : project.getName() + " (" + project.getKey() + ")";
        out.println("<html><head><title>" + escape(title) + "</title></head><body>");
        out.println("<h1>" + escape(title) + "</h1>");
        if (issue != null) {
            writeIssueFragments(issue, context, out);
        } else {
            writeProjectFragments(project, user, context, out);
        }
        out.println("</body></html>");
    }

    private void writeProjectFragments(final Project project, final ApplicationUser user, Map<String, Object> context, PrintWriter out) {
        // Every web item is shown whatever its section or weight, unlike the host, which shows
        // only items in the page's own locations, ordered by weight.
        for (Element item : plugin.elements("web-item")) {
            if (shows(item, context)) {
                Element link = item.element("link");
                String url = templateRenderer.renderFragment(link.getTextTrim(), context);
                out.println("<p class=\"web-item\" id=\"" + item.attributeValue("key") + "\"><a id=\"" + link.attributeValue("linkId") + "\" href=\""
                        + escape(url.startsWith("/") ? baseUrl + url : url) + "\">" + escape(label(item)) + "</a></p>");
            }
        }
        // Every web section is shown too, whatever its location or weight.
        for (Element section : plugin.elements("web-section")) {
            if (!shows(section, context)) {
                continue;
            }
            String sectionId = section.attributeValue("location") + "/" + section.attributeValue("key");
            out.println("<div class=\"web-section\" id=\"" + sectionId + "\"><h2>" + escape(label(section)) + "</h2><ul>");
            for (Element factoryModule : plugin.elements("simple-link-factory")) {
                if (sectionId.equals(factoryModule.attributeValue("section"))) {
                    SimpleLinkFactory factory = module(factoryModule,
                            (SimpleLinkFactory created) -> created.init(new SimpleLinkFactoryModuleDescriptor()));
                    for (SimpleLink link : factory.getLinks(user, context)) {
                        out.println("<li><a id=\"" + escape(link.getId()) + "\" href=\"" + escape(link.getUrl()) + "\""
                                + (link.getTitle() == null ? "" : " title=\"" + escape(link.getTitle()) + "\"") + ">"
                                + (link.getIconUrl() == null ? "" : "<img src=\"" + escape(link.getIconUrl()) + "\"/> ")
                                + escape(link.getLabel()) + "</a></li>");
                    }
                }
            }
            out.println("</ul></div>");
        }
        BrowseContext browseContext = new BrowseContext() {
            @Override
            public Project getProject() {
                return project;
            }

            @Override
            public ApplicationUser getUser() {
                return user;
            }
        };
        // Every tab panel that agrees to show is rendered on the one page here, while the host
        // renders only the selected tab.
        for (final Element tab : plugin.elements("project-tabpanel")) {
            ProjectTabPanel panel = module(tab, (ProjectTabPanel created) -> created.init((resourceName, startingParams) -> {
                Map<String, Object> params = new HashMap<String, Object>(startingParams);
                params.put("baseurl", baseUrl);
                return render(tab, resourceName, params);
            }));
            if (panel.showPanel(browseContext)) {
                out.println("<div class=\"project-tab\" id=\"" + tab.attributeValue("key") + "\"><h2>" + escape(label(tab)) + "</h2>");
                out.println(panel.getHtml(browseContext));
                out.println("</div>");
            }
        }
    }

    private void writeIssueFragments(HostData.Issue issue, Map<String, Object> context, PrintWriter out) {
        // All web panels are shown whatever their location, unlike the host's issue page, which
        // places each panel by its location and weight.
        for (Element panel : plugin.elements("web-panel")) {
            if (shows(panel, context)) {
                // The context provider gets no init call and must be declared; the host passes it
                // the descriptor's params and gives a panel without one the page context as it is.
                ContextProvider provider = module(panel.element("context-provider"), (ContextProvider created) -> { });
                out.println("<div class=\"web-panel\" id=\"" + panel.attributeValue("key") + "\"><h2>" + escape(label(panel)) + "</h2>");
                out.println(render(panel, "view", provider.getContextMap(context)));
                out.println("</div>");
            }
        }
        out.println("<div class=\"remote-links\"><h2>Links</h2><ul>");
        for (HostData.RemoteLink remoteLink : issue.getRemoteLinks()) {
            Element rendererModule = null;
            for (Element module : plugin.elements("issue-link-renderer")) {
                if (module.attributeValue("application-type").equals(remoteLink.getApplication())) {
                    rendererModule = module;
                }
            }
            if (rendererModule == null) {
                out.println("<li><a href=\"" + escape(remoteLink.getUrl()) + "\">" + escape(remoteLink.getTitle()) + "</a></li>");
                continue;
            }
            // Only the initial view is rendered; the host also asks the renderer's shouldDisplay
            // and, for renderers that load asynchronously, fetches the final view.
            AbstractIssueLinkRenderer renderer = module(rendererModule, (AbstractIssueLinkRenderer created) -> { });
            Map<String, Object> linkContext = renderer.getInitialContext(new RemoteIssueLink(remoteLink.getTitle(), remoteLink.getUrl()),
                    new HashMap<String, Object>());
            out.println("<li>" + render(rendererModule, "initial-view", linkContext) + "</li>");
        }
        out.println("</ul></div>");
    }

    /** Each of the module's conditions, given its params once, is asked with the page context. */
    @SuppressWarnings("unchecked")
    private boolean shows(Element module, Map<String, Object> context) {
        for (final Element conditionElement : (List<Element>) module.elements("condition")) {
            Condition condition = module(conditionElement, (Condition created) -> {
                Map<String, String> params = new HashMap<String, String>();
                for (Element param : (List<Element>) conditionElement.elements("param")) {
                    params.put(param.attributeValue("name"), param.getTextTrim());
                }
                created.init(params);
            });
            if (!condition.shouldDisplay(context)) {
                return false;
            }
        }
        return true;
    }

    private String label(Element module) {
        return i18n.getText(module.element("label").attributeValue("key"));
    }

    /** Renders the module's velocity resource of that name. */
    @SuppressWarnings("unchecked")
    private String render(Element module, String resourceName, Map<String, Object> params) {
        for (Element resource : (List<Element>) module.elements("resource")) {
            if ("velocity".equals(resource.attributeValue("type")) && resourceName.equals(resource.attributeValue("name"))) {
                StringWriter html = new StringWriter();
                try {
                    templateRenderer.render(resource.attributeValue("location"), params, html);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                return html.toString();
            }
        }
        throw new IllegalStateException("No velocity resource " + resourceName + " in " + module.attributeValue("key"));
    }

    /** The module of the element's class, created with its dependencies and initialised on first use. */
    @SuppressWarnings("unchecked")
    private <T> T module(Element element, Consumer<T> init) {
        return (T) modules.computeIfAbsent(element, created -> {
            T module = plugin.createModule(created.attributeValue("class"));
            init.accept(module);
            return module;
        });
    }

    private static String escape(String text) {
        return StringEscapeUtils.escapeHtml4(text);
    }
}
