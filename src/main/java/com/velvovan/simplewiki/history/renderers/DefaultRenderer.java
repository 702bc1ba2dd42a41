/*
 * Fallback renderer: the title is one fixed localised message and there is no summary.
 */
package com.velvovan.simplewiki.history.renderers;

import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.streams.api.Html;
import com.atlassian.streams.api.StreamsEntry;
import com.atlassian.streams.api.common.Option;
import com.atlassian.templaterenderer.TemplateRenderer;

public class DefaultRenderer extends AbstractRenderer {

	public DefaultRenderer(TemplateRenderer templateRenderer,
			I18nResolver i18nResolver) {
		super(templateRenderer, i18nResolver);
	}

	@Override
	public Html renderTitleAsHtml(StreamsEntry se) {
		// Ignores the entry entirely, so every entry rendered here gets the same text.
		return new Html(i18nResolver.getText("activity.unknow.event"));
	}

	@Override
	public Option<Html> renderSummaryAsHtml(StreamsEntry se) {
		return Option.none();
	}
}
