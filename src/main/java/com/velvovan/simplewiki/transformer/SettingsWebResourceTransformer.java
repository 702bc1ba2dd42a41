/*
 * Supplies the variable map for a web resource transformer whose base class is given the template
 * renderer. On every call it reads the plugin-wide display and cleanup settings. It adds the
 * current user's settings as JSON text, or an empty string when nobody is logged in.
 */
package com.velvovan.simplewiki.transformer;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.velvovan.jira.transformer.AbstractWebResourceTransformer;
import com.velvovan.simplewiki.WikiPluginProperties;
import com.velvovan.simplewiki.service.UserSettingsService;

import java.util.Map;

public class SettingsWebResourceTransformer extends AbstractWebResourceTransformer {
	private final WikiPluginProperties wikiPluginProperties;
	private final UserSettingsService userSettingsService;
	private final JiraAuthenticationContext authenticationContext;

	public SettingsWebResourceTransformer(WikiPluginProperties wikiPluginProperties,
										  UserSettingsService userSettingsService,
										  JiraAuthenticationContext authenticationContext,
										  TemplateRenderer templateRenderer) {
		super(templateRenderer);
		this.wikiPluginProperties = wikiPluginProperties;
		this.userSettingsService = userSettingsService;
		this.authenticationContext = authenticationContext;
	}

	@Override
	protected Map<String, Object> getContext() {
		// Anonymous requests never call the settings service, so the template sees an empty string
		// rather than JSON.
		String userSettings = authenticationContext.isLoggedInUser() ? new Gson().toJson(userSettingsService.getUserSettings()) : "";

		// Guava's builder rejects null values and duplicate keys, so every property getter must
		// return a non-null value or the map cannot be built.
		return ImmutableMap.<String, Object>builder()
				.put("jsErrorLogging", wikiPluginProperties.isJsErrorLoggingEnabled())
				.put("showRecentProjects", wikiPluginProperties.getShowRecentProjects())
				.put("showRecentPages", wikiPluginProperties.getShowRecentPages())
				.put("disableAutocomplete", !wikiPluginProperties.getEnableAutoComplete())
				.put("showRelatedPages", wikiPluginProperties.getShowRelatedToIssuePages())
				.put("numberOfProjectsToShow", wikiPluginProperties.getNumberOfProjectsToShow())
				.put("numberOfPagesToShow", wikiPluginProperties.getNumberOfPagesToShow())
				.put("pageAccessLogCleanupIntervalInDays", wikiPluginProperties.getPageAccessLogCleanupIntervalInDays())
				.put("userSettings", userSettings)
				.build();
	}
}
