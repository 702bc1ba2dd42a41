/*
 * Stores the current user's settings as typed strings keyed by name. putAll picks a type tag from
 * each value's runtime class (null, Boolean, Number, List or Map as Gson JSON, anything else via
 * toString) and saves the text with that tag. getUserSettings reads them back, turns each text
 * into a value through its type's parse, and returns them in key order. Every method works on the
 * settings of the user named by the authentication context.
 */
package com.velvovan.simplewiki.service;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.google.gson.Gson;
import com.velvovan.simplewiki.model.UserSetting;
import com.velvovan.simplewiki.persistence.UserSettingsPersistence;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class UserSettingsService {
	private final UserSettingsPersistence userSettingsPersistence;

	private final JiraAuthenticationContext authenticationContext;

	public UserSettingsService(UserSettingsPersistence userSettingsPersistence,
			JiraAuthenticationContext authenticationContext) {
		this.userSettingsPersistence = userSettingsPersistence;
		this.authenticationContext = authenticationContext;
	}

	public Map<String, Object> getUserSettings() {
		String user = authenticationContext.getUser().getName();
		UserSetting[] settings = userSettingsPersistence.getUserSettings(user);
		// A TreeMap, so the returned settings are sorted by key.
		Map<String, Object> result = new TreeMap<>();

		for (UserSetting userSetting : settings) {
			// Type.valueOf throws IllegalArgumentException if a stored type name matches no
			// constant.
			UserSetting.Type type = UserSetting.Type.valueOf(userSetting.getType());
			result.put(userSetting.getKey(), type.parse(userSetting.getValue()));
		}

		return result;
	}

	public void putAll(Map<String, Object> values) {
		String user = authenticationContext.getUser().getName();

		for (Map.Entry<String, Object> entry : values.entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();

			// A null value is stored as an empty string tagged NULL.
			String strValue = "";
			UserSetting.Type type;

			if (value == null) {
				type = UserSetting.Type.NULL;
			} else if (value instanceof Boolean) {
				type = UserSetting.Type.BOOLEAN;
				strValue = String.valueOf(value);
			} else if (value instanceof Number) {
				type = UserSetting.Type.NUMBER;
				strValue = String.valueOf(value);
			} else if (value instanceof List<?>) {
				// A List is checked before a Map; for example [1, 2] is stored as JSON_ARRAY
				// "[1,2]", while 3 becomes NUMBER "3".
				type = UserSetting.Type.JSON_ARRAY;
				strValue = (new Gson()).toJson(value);
			} else if (value instanceof Map<?, ?>) {
				type = UserSetting.Type.JSON_OBJECT;
				strValue = (new Gson()).toJson(value);
			} else {
				type = UserSetting.Type.STRING;
				strValue = value.toString();
			}

			// Each entry is written separately, so keys absent from the map keep their stored
			// values.
			userSettingsPersistence.setValue(user, key, strValue, type);
		}
	}

	public void deleteAll() {
		String user = authenticationContext.getUser().getName();
		userSettingsPersistence.deleteAllUserSettings(user);
	}

	public void deleteUserSetting(String key) {
		String user = authenticationContext.getUser().getName();
		userSettingsPersistence.deleteUserSetting(user, key);
	}
}
