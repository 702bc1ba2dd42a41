/* Stand-in for the host's wiki renderer and its text fields: escapes the markup and keeps its line breaks; every text field of an issue is rendered as wiki markup. */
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

import java.util.Collections;
import java.util.Set;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringEscapeUtils;

public class HostWikiRenderer implements RendererManager, FieldManager, FieldLayoutManager {

    public static final String WIKI_RENDERER = "atlassian-wiki-renderer";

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

    @Override
    public String getRenderedContent(String rendererType, String markup, IssueRenderContext renderContext) {
        if (markup == null) {
            return "";
        }
        return StringEscapeUtils.escapeHtml(markup).replace("\r\n", "\n").replace("\n", "<br/>\n");
    }

    @Override
    public JiraRendererPlugin getRendererForField(FieldLayoutItem fieldLayoutItem) {
        return new JiraRendererPlugin() {
            @Override
            public String getRendererType() {
                return WIKI_RENDERER;
            }
        };
    }

    @Override
    public Set<OrderableField> getOrderableFields() {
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
