/*
 * Parses notification tag options from the "tags" JSON array and stores each user's choice in
 * SharedPreferences under a per-tag key. It pushes the keys of subscribed tags to the Urban
 * Airship push manager. getTags refreshes every Tag's state from preferences, the public
 * Tag.setSubscribed writes a change back, and applyTags sends the whole subscribed set. The Tag
 * objects are shared and mutable, so every getTags caller sees the same instances.
 */
package com.quavaren.wallaby.api;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.urbanairship.UAirship;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UrbanAirship extends Api {

	public static class Tag {
		private final String _key;
		private final String _display;
		private final String _description;
		private final boolean _defaultOptIn;
		/**
		 * In-memory subscription state, meaningful only after getTags or setSubscribed has set it.
		 */
		private boolean _isSubscribed;

		Tag(String key, String display, String description, boolean defaultOptIn) {
			_key = key;
			_display = display;
			_description = description;
			_defaultOptIn = defaultOptIn;
		}

		public String getKey() {
			return _key;
		}

		public String getDisplay() {
			return _display;
		}

		public String getDescription() {
			return _description;
		}

		public boolean isDefaultOptIn() {
			return _defaultOptIn;
		}

		public boolean isSubscribed() {
			return _isSubscribed;
		}

		/**
		 * Saves the choice to preferences and updates memory. apply() writes asynchronously.
		 */
		public void setSubscribed(SharedPreferences prefs, boolean subscribed) {
			prefs.edit()
			     .putBoolean(PREFS_URBAN_AIRSHIP_TAG + _key, subscribed)
			     .apply();
			_isSubscribed = subscribed;
		}

		/**
		 * Updates memory only. getTags uses it when loading state from preferences.
		 */
		void setSubscribed(boolean subscribed) {
			_isSubscribed = subscribed;
		}

	}

	private static final String SETTINGS_TAGS = "tags";

	private static final String TAG_KEY = "key";
	private static final String TAG_DESCRIPTION = "long";
	private static final String TAG_OPT_IN = "opt-in";
	private static final String TAG_OPT_IN_VALUE_OFF = "off";
	private static final String TAG_DISPLAY = "display";

	/**
	 * The prefix plus a tag key forms the preference name; for example, key "news" gives this
	 * prefix followed by "news".
	 */
	private static final String PREFS_URBAN_AIRSHIP_TAG = "com.quavaren.wallaby.URBAN_AIRSHIP_TAG.";

	private final List<Tag> _tags;

	public UrbanAirship(JsonObject jsonObject) {
		super(ApiType.URBAN_AIRSHIP, jsonObject);

		JsonArray array = getSettingsArray(SETTINGS_TAGS);
		if (array != null && array.size() > 0) {
			_tags = new ArrayList<>(array.size());
			for (JsonElement element : array) {
				try {
					JsonObject object = element.getAsJsonObject();
					// Entries without both a key and a display value are skipped. A non-object
					// entry makes getAsJsonObject throw IllegalStateException, which the catch
					// swallows, so the entry is dropped.
					if (object.has(TAG_KEY) && object.has(TAG_DISPLAY)) {
						// Get description, if available
						String description;
						if (object.has(TAG_DESCRIPTION)) {
							description = object.get(TAG_DESCRIPTION).getAsString();
						} else {
							description = null;
						}

						// Get default opt-in, if available
						boolean defaultOptIn = true;
						if (object.has(TAG_OPT_IN)) {
							// Any value other than "off" leaves the tag opted in by default.
							defaultOptIn = !TAG_OPT_IN_VALUE_OFF.equals(object.get(TAG_OPT_IN)
							                                                  .getAsString());
						}
						_tags.add(new Tag(object.get(TAG_KEY).getAsString(),
						                  object.get(TAG_DISPLAY).getAsString(),
						                  description,
						                  defaultOptIn));
					}
				} catch (IllegalStateException | ClassCastException ignored) {
				}
			}
		} else {
			// An empty immutable list, so hasTags returns false and applyTags returns early.
			_tags = Collections.emptyList();
		}
	}

	public boolean hasTags() {
		return _tags.size() > 0;
	}

	@NonNull
	public List<Tag> getTags(SharedPreferences prefs) {
		// A stored preference overrides the default; the tag's default opt-in applies only when
		// the user never chose.
		for (Tag tag : _tags) {
			boolean subscribed = prefs.getBoolean(PREFS_URBAN_AIRSHIP_TAG + tag.getKey(),
			                                      tag.isDefaultOptIn());
			tag.setSubscribed(subscribed);
		}
		return _tags;
	}

	public void applyTags(SharedPreferences prefs) {
		// With no tags configured, the push manager's tags are left untouched.
		if (_tags.size() == 0) {
			return;
		}
		// Urban Airship gets the keys of the tags the user is subscribed to
		Set<String> keys = new HashSet<>();
		for (Tag tag : getTags(prefs)) {
			if (tag.isSubscribed()) {
				keys.add(tag.getKey());
			}
		}
		// Sends the full set of subscribed keys in one call.
		UAirship.shared().getPushManager().setTags(keys);
	}

}
