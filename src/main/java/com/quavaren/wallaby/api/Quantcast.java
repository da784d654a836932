/*
 * Reads a Quantcast key, network, streaming-label switch and comma-separated static label list
 * from JSON settings, and exposes them through getters.
 */
package com.quavaren.wallaby.api;

import com.google.gson.JsonObject;

import java.util.ArrayList;

public class Quantcast extends Api {

	private static final String SETTINGS_KEY = "key";
	private static final String SETTINGS_NETWORK = "network";
	private static final String SETTINGS_USE_STREAMING_LABEL = "streaming_label";
	private static final String SETTINGS_STATIC_LABELS = "static_labels";
	private final String _key;
	private final String _network;
	private final boolean _isStreamingLabelEnabled;
	private final ArrayList<String> _staticLabels;

	public Quantcast(JsonObject jsonObject) {
		super(ApiType.QUANTCAST, jsonObject);
		_key = getSettingString(SETTINGS_KEY);
		_network = getSettingString(SETTINGS_NETWORK);

		_isStreamingLabelEnabled = getSettingsBoolean(SETTINGS_USE_STREAMING_LABEL, false);

		// Example: "news, sports ,music" becomes [news, sports, music], and an unset value gives
		// an empty list. split drops trailing empty entries but keeps inner ones as empty strings.
		String labels = getSettingString(SETTINGS_STATIC_LABELS);
		if (labels != null) {
			String[] array = labels.split(",");
			_staticLabels = new ArrayList<>(array.length);
			for (String s : array) {
				_staticLabels.add(s.trim());
			}
		} else {
			_staticLabels = new ArrayList<>(0);
		}
	}

	public String getKey() {
		return _key;
	}

	public String getNetwork() {
		return _network;
	}

	public ArrayList<String> getStaticLabels() {
		// Returns the internal list itself, so edits made by a caller change this configuration.
		return _staticLabels;
	}

	public boolean isStreamingLabelEnabled() {
		return _isStreamingLabelEnabled;
	}
}
