/* Stand-in for the host's wiki renderer and its text fields: escapes the markup and keeps its line breaks, hands {macro} blocks to the plug-in's macros and [links] to its link resolvers; every text field of an issue is rendered as wiki markup. */
package standin;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.RendererManager;
import com.atlassian.jira.issue.fields.AbstractTextSystemField;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.issue.fields.OrderableField;
import com.atlassian.jira.issue.fields.layout.field.FieldLayout;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.issue.fields.renderer.IssueRenderContext;
import com.atlassian.jira.issue.fields.renderer.JiraRendererPlugin;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.links.ContentLinkResolver;
import com.atlassian.renderer.links.GenericLinkParser;
import com.atlassian.renderer.links.Link;
import com.atlassian.renderer.v2.RenderMode;
import com.atlassian.renderer.v2.macro.BaseMacro;
import com.atlassian.renderer.v2.macro.MacroException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.dom4j.Element;

public class HostWikiRenderer implements RendererManager, FieldManager, FieldLayoutManager {

    public static final String WIKI_RENDERER = "atlassian-wiki-renderer";

    /** A macro's start tag, {name} or {name:params}, or a link, [text]. */
    private static final Pattern TOKEN = Pattern.compile("\\{(\\w+)(?::([^}]*))?\\}|\\[([^\\]\\n]+)\\]");

    private static final OrderableField DESCRIPTION = new AbstractTextSystemField() {
        @Override
        public String getValueFromIssue(Issue issue) {
            try {
                return (String) PropertyUtils.getProperty(issue, "description");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    };

    private final Map<String, BaseMacro> macros = new HashMap<String, BaseMacro>();
    private final List<ContentLinkResolver> linkResolvers = new ArrayList<ContentLinkResolver>();

    /** Creates, once, the macros and the content link resolvers that the plug-in's descriptor registers. */
    public void setPlugin(PluginContainer plugin) {
        for (Element macro : plugin.elements("macro")) {
            macros.put(macro.attributeValue("name"), plugin.<BaseMacro>createModule(macro.attributeValue("class")));
        }
        for (Element resolver : plugin.elements("content-link-resolver")) {
            linkResolvers.add(plugin.<ContentLinkResolver>createModule(resolver.attributeValue("class")));
        }
    }

    @Override
    public String getRenderedContent(String rendererType, String markup, IssueRenderContext renderContext) {
        if (markup == null) {
            return "";
        }
        return render(markup, renderContext);
    }

    /** Known macros and resolved links become their HTML; everything else is text. */
    private String render(String markup, RenderContext context) {
        StringBuilder html = new StringBuilder();
        Matcher token = TOKEN.matcher(markup);
        int start = 0;
        int from = 0;
        while (token.find(from)) {
            html.append(text(markup.substring(start, token.start())));
            start = token.start();
            int end = token.group(1) != null ? macro(markup, token, context, html) : link(token, context, html);
            if (end < 0) {
                from = token.start() + 1;
            } else {
                start = end;
                from = end;
            }
        }
        return html.append(text(markup.substring(start))).toString();
    }

    /** Writes the macro's HTML and answers where its markup ends; -1 for an unknown macro or a body without its end tag. */
    private int macro(String markup, Matcher token, RenderContext context, StringBuilder html) {
        BaseMacro macro = macros.get(token.group(1));
        // An unknown macro is left as escaped text here, whereas the host's renderer shows an
        // unknown-macro error in its place.
        if (macro == null) {
            return -1;
        }
        int end = token.end();
        String body = "";
        if (macro.hasBody()) {
            String endTag = "{" + token.group(1) + "}";
            int bodyEnd = markup.indexOf(endTag, end);
            if (bodyEnd < 0) {
                return -1;
            }
            body = markup.substring(end, bodyEnd);
            end = bodyEnd + endTag.length();
            if (macro.getBodyRenderMode() != RenderMode.NO_RENDER) {
                body = render(body, context);
            }
        }
        try {
            html.append(macro.execute(params(token.group(2)), body, context));
        } catch (MacroException e) {
            html.append("<span class=\"error\">").append(text(e.getMessage())).append("</span>");
        }
        return end;
    }

    /** Named params as name=value, the others by their position: "0", "1", ... */
    private static Map<String, Object> params(String markup) {
        Map<String, Object> params = new HashMap<String, Object>();
        if (markup != null) {
            int position = 0;
            for (String param : markup.split("\\|")) {
                int equals = param.indexOf('=');
                if (equals < 0) {
                    params.put(String.valueOf(position++), param);
                } else {
                    params.put(param.substring(0, equals), param.substring(equals + 1));
                }
            }
        }
        return params;
    }

    /** Writes the link of the first resolver that gives one and answers where its markup ends; -1 when none does. */
    private int link(Matcher token, RenderContext context, StringBuilder html) {
        for (ContentLinkResolver resolver : linkResolvers) {
            Link link;
            try {
                link = resolver.createContentLink(context, new GenericLinkParser(token.group(3)));
            } catch (ParseException e) {
                link = null;
            }
            if (link != null) {
                html.append("<a href=\"").append(text(link.getUrl())).append('"').append(link.getLinkAttributes()).append('>')
                        .append(text(link.getLinkBody())).append("</a>");
                return token.end();
            }
        }
        return -1;
    }

    private static String text(String markup) {
        return StringEscapeUtils.escapeHtml(markup).replace("\r\n", "\n").replace("\n", "<br/>\n");
    }

    @Override
    public JiraRendererPlugin getRendererForField(FieldLayoutItem fieldLayoutItem) {
        // Every field gets the wiki renderer here, whatever renderer its layout configures.
        return new JiraRendererPlugin() {
            @Override
            public String getRendererType() {
                return WIKI_RENDERER;
            }
        };
    }

    @Override
    public Set<OrderableField> getOrderableFields() {
        // Only the description is offered as a field, whereas the host returns all its orderable
        // fields, with summary, environment and custom fields among them.
        return Collections.singleton(DESCRIPTION);
    }

    @Override
    public FieldLayout getFieldLayout(Issue issue) {
        return new FieldLayout() {
            @Override
            public FieldLayoutItem getFieldLayoutItem(OrderableField field) {
                return new FieldLayoutItem() {
                };
            }
        };
    }
}
