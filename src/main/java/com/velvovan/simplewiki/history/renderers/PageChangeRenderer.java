/*
 * Renders page edits. An entry whose field object id is PAGE_CONTENT gets a body-specific title
 * template and a summary showing the start of the new content. Every other change uses the general
 * change template and has no summary. The title map comes from the base class, while the summary
 * map is built here from the page object's summary.
 */
package com.velvovan.simplewiki.history.renderers;

import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.streams.api.Html;
import com.atlassian.streams.api.StreamsEntry;
import com.atlassian.streams.api.StreamsEntry.ActivityObject;
import com.atlassian.streams.api.common.Option;
import com.atlassian.streams.spi.renderer.Renderers;
import com.atlassian.templaterenderer.TemplateRenderer;

import java.util.HashMap;
import java.util.Map;

/**
 * Rendering of general page changes in the activity stream.
 * 
 */
public class PageChangeRenderer extends AbstractRenderer {

  private static String BODY_TEMPLATE = "templates/plugins/simplewiki/activity/page-body-title.vm";  
  private static String CHANGE_TEMPLATE = "templates/plugins/simplewiki/activity/page-change-title.vm";

  public PageChangeRenderer (
      TemplateRenderer templateRenderer, I18nResolver i18nResolver)
  {
    super(templateRenderer, i18nResolver);
  }
  
  @Override
  public Html renderTitleAsHtml(StreamsEntry entry) {
    // Special case for a change in the page body itself.
    String template;
    if (isBodyChange(entry.getActivityObjects()))
      template = BODY_TEMPLATE;
    else
      template = CHANGE_TEMPLATE;
    
    String content = Renderers.render(
        templateRenderer, template, getTitleMap(entry));
    return new Html(content);
  }
  
  @Override
  public Option<Html> renderSummaryAsHtml(StreamsEntry entry) {
    if (isBodyChange(entry.getActivityObjects()))
    {
      String content = Renderers.render(
          templateRenderer, 
          "templates/plugins/simplewiki/activity/page-body-summary.vm", 
          getSummaryMap(entry));

      return Option.some(new Html(content));
    }
    return Option.none();
  }
  
  /**
   * Returns the summary content we want to display.  In this case, 
   * it's just the page content, truncated to 250 characters.
   */
  private Map<String, Object> getSummaryMap(StreamsEntry entry) {
    final Map<String, Object> params = new HashMap<String, Object>();
    ActivityObject page = this.getActivityObjectOfType("page", entry.getActivityObjects());
    // Without a page summary the map stays empty, and the template gets no summaryHtml.
    if (page.getSummary().isDefined())
    {
      String content = page.getSummary().get();
      // Content longer than 250 characters is cut to its first 250, so 300 characters become 250,
      // while exactly 250 is left whole. The truncated flag and doclink are set only when the page
      // link exists, so a cut summary without a link carries no truncated flag.
      if (content.length() > 250)
      {
        content = content.substring(0, 250);
        if (page.getAlternateLinkUri().isDefined())
        {
          params.put("truncated", true);
          params.put("doclink", page.getAlternateLinkUri().get().toString());
        }
      }
      params.put("summaryHtml", content);
    }
    
    return params;
  }
  
  /**
   * Check if this change included the body of the page.
   */
  private boolean isBodyChange(Iterable<ActivityObject> objects)
  {
    // The constant comes first in the comparison, so a null field type from an entry without a
    // field object yields false.
    return "PAGE_CONTENT".equals(getFieldType(objects));
  }
}
