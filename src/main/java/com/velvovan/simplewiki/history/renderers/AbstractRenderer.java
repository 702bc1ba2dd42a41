/*
 * Shared base for the activity-stream renderers. It holds the template renderer and message
 * resolver that every subclass uses. It also supplies lookups over an entry's activity objects and
 * a default map of title parameters. Subclasses pick a Velocity template and fill it from a map
 * built here or in their own override, and the keys username, userlink, verb, title and doclink
 * recur across them. Every lookup matches objects by their activity object type key, so each
 * object on an entry must carry a type.
 */
package com.velvovan.simplewiki.history.renderers;

import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.streams.api.Html;
import com.atlassian.streams.api.StreamsEntry;
import com.atlassian.streams.api.StreamsEntry.ActivityObject;
import com.atlassian.streams.api.UserProfile;
import com.atlassian.streams.api.common.Option;
import com.atlassian.templaterenderer.TemplateRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The abstract renderer for all the activity streams, all the needed utility methods here.
 * 
 */
public abstract class AbstractRenderer implements StreamsEntry.Renderer {

	protected TemplateRenderer templateRenderer;
	protected I18nResolver i18nResolver;

	public AbstractRenderer(TemplateRenderer templateRenderer,
			I18nResolver i18nResolver) {
	    this.templateRenderer = templateRenderer;
	    this.i18nResolver = i18nResolver;
	}
	
	/**
	 * None of the subclasses shown override this, so no entry gets a content section; only the
	 * title and summary differ between renderers.
	 */
	@Override
	public Option<Html> renderContentAsHtml(final StreamsEntry entry) {
	    return Option.none();
	}

	/**
	 * Throws NoSuchElementException on an empty iterable, so callers rely on every entry having at
	 * least one author.
	 */
	protected <T> T getFirstItem(Iterable<T> iterable) {
		return iterable.iterator().next();
	}

	/**
	 * Builds the title parameters from the first author and the first object of type page, which
	 * must exist. The verb is localised by key, so verb key update looks up activity.verb.update.
	 * When the entry has a field object, its id in lower case picks the field label, so
	 * PAGE_CONTENT looks up activity.field.page_content.
	 */
	protected Map<String, Object> getTitleMap(StreamsEntry entry) {
		final Map<String, Object> params = new HashMap<String, Object>();
		UserProfile userProfile = getFirstItem(entry.getAuthors());
		ActivityObject activityObject = getActivityObjectOfType("page",
				entry.getActivityObjects());
		String verbKey = String.format("activity.verb.%s", entry.getVerb().key());
		params.put("username", userProfile.getUsername());
		// The profile page URI is read without a check, so it must be defined.
		params.put("userlink", userProfile.getProfilePageUri().get());
		params.put("verb", i18nResolver.getText(verbKey));
		if (activityObject.getSummary().isDefined())
			params.put("newValue", activityObject.getSummary().get());
		if (getFieldType(entry.getActivityObjects()) != null) {
			String fieldKey = String.format("activity.field.%s",
					getFieldType(entry.getActivityObjects()).toLowerCase());
			params.put("field", i18nResolver.getText(fieldKey));
		}
		if (activityObject.getTitle().isDefined())
			params.put("title", activityObject.getTitle().get());
		// The document link is the page object's own link.
		if (activityObject.getAlternateLinkUri().isDefined())
			params.put("doclink", activityObject.getAlternateLinkUri().get().toString());
		return params;
	}

	/**
	 * Returns the id of the first field object, or null when the entry has none; callers compare
	 * the result against names such as PAGE_CONTENT.
	 */
	protected String getFieldType(Iterable<ActivityObject> objects) {
		ActivityObject fieldActivityObject = getActivityObjectOfType("field",
				objects);
		return fieldActivityObject == null ? null : fieldActivityObject
				.getId().get();
	}

	/**
	 * Linear scan that returns the first object whose type key matches, or null; later objects of
	 * the same type are ignored. Each scanned object's type is read without a check, so it must be
	 * defined.
	 */
	protected ActivityObject getActivityObjectOfType(String type,
			Iterable<ActivityObject> objects) {
		for (ActivityObject object : objects) {
			if (type.equals(object
					.getActivityObjectType().get().key()))
				return object;
		}
		return null;
	}

	/**
	 * Works like the single lookup but keeps every match in the order found, and gives an empty
	 * list rather than null when nothing matches.
	 */
	protected List<ActivityObject> getActivityObjectsOfType(String type, Iterable<ActivityObject> objects) {
		List<ActivityObject> result = new ArrayList<ActivityObject>();
		for(ActivityObject object: objects) {
			if(type.equals(object.getActivityObjectType().get().key())) {
				result.add(object);
			}
		}

		return result;
	}
}
