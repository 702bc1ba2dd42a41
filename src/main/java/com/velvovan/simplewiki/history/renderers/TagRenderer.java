/*
 * Renders tag changes on a page: the title lists the entry's tag ids along with the user and the
 * page, and there is no summary.
 */
package com.velvovan.simplewiki.history.renderers;

import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.streams.api.Html;
import com.atlassian.streams.api.StreamsEntry;
import com.atlassian.streams.api.StreamsEntry.ActivityObject;
import com.atlassian.streams.api.UserProfile;
import com.atlassian.streams.api.common.Option;
import com.atlassian.streams.spi.renderer.Renderers;
import com.atlassian.templaterenderer.TemplateRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Renders tag changes in the activity stream.
 * 
 */
public class TagRenderer extends AbstractRenderer {

	public TagRenderer(TemplateRenderer templateRenderer,
			I18nResolver i18nResolver) {
		super(templateRenderer, i18nResolver);
	}

	public Html renderTitleAsHtml(StreamsEntry entry) {
		String content = Renderers.render(templateRenderer,
				"templates/plugins/simplewiki/activity/tag-change-title.vm",
				getTitleMap(entry));
		return new Html(content);
	}

	@Override
	public Option<Html> renderSummaryAsHtml(StreamsEntry se) {
		return Option.none();
	}

	/**
	 * Unlike the base map there is no verb or field entry; the template gets username, userlink
	 * and tags, plus title and doclink when they are defined. A page object must be present.
	 */
	protected Map<String, Object> getTitleMap(StreamsEntry entry) {
		final Map<String, Object> params = new HashMap<String, Object>();
		UserProfile userProfile = getFirstItem(entry.getAuthors());
		ActivityObject activityObject = getActivityObjectOfType("page",
				entry.getActivityObjects());

		params.put("username", userProfile.getUsername());
		params.put("userlink", userProfile.getProfilePageUri().get());

		// Every tag object counts, in entry order, and each must have an id, which serves as the
		// tag name. With no tags the list is empty rather than missing.
		List<ActivityObject> tagActivityObjects = getActivityObjectsOfType(
				"tag", entry.getActivityObjects());
		List<String> tags = new ArrayList<String>();
		for (ActivityObject tagActivityObject : tagActivityObjects) {
			tags.add(tagActivityObject.getId().get());
		}
		params.put("tags", tags);

		if (activityObject.getTitle().isDefined())
			params.put("title", activityObject.getTitle().get());
		// The document link is the page object's own link.
		if (activityObject.getAlternateLinkUri().isDefined())
			params.put("doclink", activityObject.getAlternateLinkUri().get().toString());

		return params;
	}
}
