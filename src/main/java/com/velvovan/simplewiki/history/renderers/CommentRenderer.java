/*
 * Renders entries about comments: the title names the commenting user and the page, and the
 * summary shows the comment itself. Both go through Velocity templates in the activity template
 * folder. The title map overrides the base one to use comment-specific verb keys and to leave out
 * the field and newValue entries.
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

public class CommentRenderer extends AbstractRenderer {

	public CommentRenderer(TemplateRenderer templateRenderer,
			I18nResolver i18nResolver) {
		super(templateRenderer, i18nResolver);
	}

	public Html renderTitleAsHtml(StreamsEntry entry) {
		String content = Renderers.render(templateRenderer,
				"templates/plugins/simplewiki/activity/comment-action-title.vm",
				getTitleMap(entry));
		return new Html(content);
	}

	@Override
	public Option<Html> renderSummaryAsHtml(StreamsEntry entry) {
		String content = Renderers.render(templateRenderer,
				"templates/plugins/simplewiki/activity/comment-action-summary.vm",
				getSummaryMap(entry));
		return Option.some(new Html(content));
	}

	/**
	 * Reads the first object of type comment, which must exist and carry an id. Its title is
	 * passed as titleHtml only when defined, so the template has to cope when it is absent.
	 */
	protected Map<String, Object> getSummaryMap(StreamsEntry entry) {
		final Map<String, Object> params = new HashMap<String, Object>();
		ActivityObject activityObject = getActivityObjectOfType("comment",
				entry.getActivityObjects());

		params.put("id", activityObject.getId().get());
		if (activityObject.getTitle().isDefined())
			params.put("titleHtml", activityObject.getTitle().get());

		return params;
	}

	/**
	 * Verb keys gain a comment segment, so verb post looks up activity.verb.comment.post. The page
	 * object is still required for the title and doclink, even though the entry is about a
	 * comment.
	 */
	@Override
	protected Map<String, Object> getTitleMap(StreamsEntry entry) {
		Map<String, Object> params = new HashMap<String, Object>();
		UserProfile userProfile = getFirstItem(entry.getAuthors());
		ActivityObject activityObject = getActivityObjectOfType("page",
				entry.getActivityObjects());
		String verbKey = String.format("activity.verb.comment.%s", entry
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
