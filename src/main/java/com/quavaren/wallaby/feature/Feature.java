package com.quavaren.wallaby.feature;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A feature of the app, configured by a settings object.
 */
public abstract class Feature {

	/**
	 * The setting's string, or null when the settings, the key or its value is missing or null.
	 */
	public static String getSettingString(String key, JsonObject settings) {
		if (settings == null) {
			return null;
		}
		JsonElement element = settings.get(key);
		return element == null || element.isJsonNull() ? null : element.getAsString();
	}
}
