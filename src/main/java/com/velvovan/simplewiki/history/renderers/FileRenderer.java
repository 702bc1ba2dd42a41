/*
 * Renders attachment activity on a page. The title names the user, the verb and the page. When a
 * file object is present, the summary shows the file name, its link and an optional thumbnail
 * image. Both parts fill Velocity templates from maps built here, and the verb keys sit in a
 * file-specific namespace.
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

import java.util.HashMap;
import java.util.Map;

public class FileRenderer extends AbstractRenderer {

	public FileRenderer(TemplateRenderer templateRenderer,
			I18nResolver i18nResolver) {
		super(templateRenderer, i18nResolver);
	}

	public Html renderTitleAsHtml(StreamsEntry entry) {
		String content = Renderers.render(templateRenderer,
				"templates/plugins/simplewiki/activity/file-action-title.vm",
				getTitleMap(entry));
		return new Html(content);
	}

	@Override
	public Option<Html> renderSummaryAsHtml(StreamsEntry entry) {
		// The provider leaves out the file object of an attachment that can no longer be read,
		// e.g. a deleted one; such an entry has no summary.
		if (getActivityObjectOfType("file", entry.getActivityObjects()) == null) {
			return Option.none();
		}
		String content = Renderers.render(templateRenderer,
				"templates/plugins/simplewiki/activity/file-action-summary.vm",
				getSummaryMap(entry));
		return Option.some(new Html(content));
	}

	/**
	 * The "file" object's id, title and alternate link are read without checks, so all three must
	 * be present; renderSummaryAsHtml only calls this when the file object is there.
	 */
	protected Map<String, Object> getSummaryMap(StreamsEntry entry) {
		final Map<String, Object> params = new HashMap<String, Object>();
		ActivityObject activityObject = getActivityObjectOfType("file",
				entry.getActivityObjects());

		params.put("id", activityObject.getId().get());
		params.put("filename", activityObject.getTitle().get());
		params.put("filelink", activityObject.getAlternateLinkUri().get()
				.toString());

		// Only the first thumbnail object counts; when present, its link becomes the image
		// parameter, and that link must be defined.
		ActivityObject thumbnailActivityObject = getActivityObjectOfType("thumbnail", entry.getActivityObjects());
		if(thumbnailActivityObject != null) {
			params.put("image", thumbnailActivityObject.getAlternateLinkUri().get().toString());
		}

		return params;
	}

	/**
	 * Mirrors the base title map but uses activity.verb.file keys, so verb post looks up
	 * activity.verb.file.post, and it leaves out field and newValue. The page object must be
	 * present.
	 */
	@Override
	protected Map<String, Object> getTitleMap(StreamsEntry entry) {
		Map<String, Object> params = new HashMap<String, Object>();
		UserProfile userProfile = getFirstItem(entry.getAuthors());
		ActivityObject activityObject = getActivityObjectOfType("page",
				entry.getActivityObjects());
		String verbKey = String.format("activity.verb.file.%s", entry
				.getVerb().key());

		params.put("username", userProfile.getUsername());
		params.put("userlink", userProfile.getProfilePageUri().get());
		params.put("verb", i18nResolver.getText(verbKey));

		if (activityObject.getTitle().isDefined())
			params.put("title", activityObject.getTitle().get());
		if (activityObject.getAlternateLinkUri().isDefined())
			params.put("doclink", activityObject.getAlternateLinkUri().get()
					.toString());

		return params;
	}
}
