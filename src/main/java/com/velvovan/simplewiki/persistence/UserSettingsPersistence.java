/*
 * Keeps per-user key/value settings as UserSetting rows, each storing its type as text.
 */
package com.velvovan.simplewiki.persistence;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.jira.util.collect.MapBuilder;
import com.velvovan.simplewiki.model.UserSetting;

public class UserSettingsPersistence {

	private ActiveObjects ao;
	
	public UserSettingsPersistence(final ActiveObjects ao) {
		this.ao = ao;
	}

	public UserSetting[] getUserSettings(final String user) {
		return ao.find(UserSetting.class, "USER = ?", user);
	}

	/**
	 * The user's existing rows for the key are deleted before the new one is created, so a
	 * repeated call replaces the setting rather than adding another. The type is stored in its
	 * toString form.
	 */
	public void setValue(final String user, final String key, final String value, final UserSetting.Type type) {
		deleteUserSetting(user, key);
		ao.create(UserSetting.class, MapBuilder.build(
				"USER", user,
				"KEY", key,
				"VALUE", value,
				"TYPE", type.toString()));
	}

	public void deleteAllUserSettings(final String user) {
		ao.delete(ao.find(UserSetting.class, "USER = ?", user));
	}
	
	public void deleteUserSetting(final String user, final String key) {
		ao.delete(ao.find(UserSetting.class, "USER = ? AND KEY = ?", user, key));
	}
}
