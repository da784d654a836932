package com.quavaren.wallaby.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quavaren.wallaby.feature.Feature;

/**
 * An outside API's entry in the app's config: its settings sit in the "settings" object of the
 * entry, e.g. {"settings": {"id": "abc"}}. A missing or null setting reads as null, or as the
 * given default.
 */
public abstract class Api {

	private static final String SETTINGS = "settings";

	private final ApiType _type;
	private final JsonObject _settings;

	protected Api(ApiType type, JsonObject jsonObject) {
		_type = type;
		JsonElement settings = jsonObject.get(SETTINGS);
		_settings = settings != null && settings.isJsonObject() ? settings.getAsJsonObject() : new JsonObject();
	}

	public ApiType getType() {
		return _type;
	}

	protected String getSettingString(String key) {
		return Feature.getSettingString(key, _settings);
	}

	protected boolean getSettingsBoolean(String key, boolean defaultValue) {
		JsonElement element = getSetting(key);
		return element == null ? defaultValue : element.getAsBoolean();
	}

	protected JsonObject getSettingsObject(String key) {
		JsonElement element = getSetting(key);
		return element == null ? null : element.getAsJsonObject();
	}

	protected JsonArray getSettingsArray(String key) {
		JsonElement element = getSetting(key);
		return element == null ? null : element.getAsJsonArray();
	}

	/**
	 * The setting, or null when it is missing or null.
	 */
	private JsonElement getSetting(String key) {
		JsonElement element = _settings.get(key);
		return element == null || element.isJsonNull() ? null : element;
	}
}
