/*
 * Renders page-level actions with the base title map and a page action title template, and gives
 * no summary.
 */
package com.velvovan.simplewiki.history.renderers;

import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.streams.api.Html;
import com.atlassian.streams.api.StreamsEntry;
import com.atlassian.streams.api.common.Option;
import com.atlassian.streams.spi.renderer.Renderers;
import com.atlassian.templaterenderer.TemplateRenderer;

public class PageActionRenderer extends AbstractRenderer {

	public PageActionRenderer(TemplateRenderer templateRenderer,
			I18nResolver i18nResolver) {
		super(templateRenderer, i18nResolver);
	}

	/**
	 * The template receives username, userlink and verb, plus whichever of title, doclink,
	 * newValue and field the entry supplies; the entry needs an author and a page object.
	 */
	public Html renderTitleAsHtml(StreamsEntry entry) {
		String content = Renderers.render(templateRenderer,
				"templates/plugins/simplewiki/activity/page-action-title.vm",
				getTitleMap(entry));
		return new Html(content);
	}

	@Override
	public Option<Html> renderSummaryAsHtml(StreamsEntry se) {
		return Option.none();
	}
}
