/* Stand-in for the host's activity stream: asks the descriptor's activity-streams providers for their feed and shows its entries as plain HTML. */
package standin;

import com.atlassian.streams.api.ActivityRequest;
import com.atlassian.streams.api.Html;
import com.atlassian.streams.api.StreamsEntry;
import com.atlassian.streams.api.StreamsFilterType.Operator;
import com.atlassian.streams.api.UserProfile;
import com.atlassian.streams.api.common.Option;
import com.atlassian.streams.api.common.Pair;
import com.atlassian.streams.spi.StandardStreamsFilterOption;
import com.atlassian.streams.spi.StreamsActivityProvider;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.dom4j.Element;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

public class HostStreams extends HttpServlet {

    private final List<StreamsActivityProvider> providers = new ArrayList<StreamsActivityProvider>();

    /** Creates each activity-streams-provider module with its dependencies and serves the stream at /plugins/servlet/streams. */
    public static void mount(PluginContainer plugin, ServletContextHandler context) {
        HostStreams streams = new HostStreams();
        for (Element module : plugin.elements("activity-streams-provider")) {
            streams.providers.add(plugin.<StreamsActivityProvider>createModule(module.attributeValue("class")));
        }
        context.addServlet(new ServletHolder("streams", streams), "/plugins/servlet/streams");
    }

    /** Query: key (project key), user, after and before (epoch milliseconds), each repeatable; maxResults (10). */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        ActivityRequest activityRequest = activityRequest(request);
        response.setContentType("text/html;charset=UTF-8");
        PrintWriter out = response.getWriter();
        out.println("<html><body>");
        // Unlike the Streams plug-in, which serves an Atom feed and merges all providers' entries
        // by date, this writes each provider's entries in turn in descriptor order, and each
        // provider gets the full maxResults, so with 3 providers and the default 10 a page can
        // hold up to 30 entries. A provider that throws fails the whole request instead of being
        // left out.
        for (StreamsActivityProvider provider : providers) {
            Iterable<StreamsEntry> entries;
            try {
                entries = provider.getActivityFeed(activityRequest).call().getEntries();
            } catch (Exception e) {
                throw new ServletException(e);
            }
            for (StreamsEntry entry : entries) {
                write(entry, out);
            }
        }
        out.println("</body></html>");
    }

    private static ActivityRequest activityRequest(HttpServletRequest request) {
        final Multimap<String, Pair<Operator, Iterable<String>>> filters = ArrayListMultimap.create();
        addFilter(filters, "key", Operator.IS, request.getParameterValues("key"));
        addFilter(filters, StandardStreamsFilterOption.USER.getKey(), Operator.IS, request.getParameterValues("user"));
        addFilter(filters, StandardStreamsFilterOption.UPDATE_DATE.getKey(), Operator.AFTER, request.getParameterValues("after"));
        addFilter(filters, StandardStreamsFilterOption.UPDATE_DATE.getKey(), Operator.BEFORE, request.getParameterValues("before"));
        final int maxResults = request.getParameter("maxResults") == null ? 10 : Integer.parseInt(request.getParameter("maxResults"));
        return new ActivityRequest() {
            @Override
            public int getMaxResults() {
                return maxResults;
            }

            @Override
            public Multimap<String, Pair<Operator, Iterable<String>>> getStandardFilters() {
                return filters;
            }
        };
    }

    /** One filter pair per value. */
    private static void addFilter(Multimap<String, Pair<Operator, Iterable<String>>> filters, String key, Operator operator, String[] values) {
        if (values == null) {
            return;
        }
        for (String value : values) {
            filters.put(key, new Pair<Operator, Iterable<String>>(operator, Collections.singletonList(value)));
        }
    }

    private static void write(StreamsEntry entry, PrintWriter out) {
        StreamsEntry.Renderer renderer = entry.getRenderer();
        out.println("<div class=\"entry\">");
        out.println("<div class=\"title\">" + renderer.renderTitleAsHtml(entry) + "</div>");
        writeHtml("summary", renderer.renderSummaryAsHtml(entry), out);
        writeHtml("content", renderer.renderContentAsHtml(entry), out);
        for (UserProfile author : entry.getAuthors()) {
            out.println("<div class=\"author\"><a href=\"" + escape(author.getProfilePageUri().get()) + "\">" + escape(author.getFullName()) + "</a></div>");
        }
        out.println("<div class=\"date\">" + entry.getPostedDate() + "</div>");
        out.println("<div class=\"links\"><a rel=\"alternate\" href=\"" + escape(entry.getAlternateLinkUri()) + "\">" + escape(entry.getAlternateLinkUri()) + "</a>");
        for (Map.Entry<String, StreamsEntry.Link> link : entry.getLinks().entries()) {
            Option<String> title = link.getValue().getTitle();
            out.println("<a rel=\"" + escape(link.getKey()) + "\" href=\"" + escape(link.getValue().getHref()) + "\">"
                    + escape(title.isDefined() ? title.get() : link.getValue().getHref()) + "</a>");
        }
        out.println("</div></div>");
    }

    private static void writeHtml(String name, Option<Html> html, PrintWriter out) {
        if (html.isDefined()) {
            out.println("<div class=\"" + name + "\">" + html.get() + "</div>");
        }
    }

    private static String escape(Object text) {
        return StringEscapeUtils.escapeHtml(String.valueOf(text));
    }
}
