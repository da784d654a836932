/*
 * Reads the bundled JSON asset into a settings tree with Gson. SerializedName maps the snake_case
 * keys to fields, and a key absent from the file leaves its field null.
 */
package com.quavaren.wallaby.data;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * The app's config, shipped as the asset app_config.json. Colours are hex without "#".
 */
public class AppConfig {

	private static final String ASSET_NAME = "app_config.json";

	public Settings settings;

	public static class Settings {
		@SerializedName("splash_ad")
		public SplashAdSettings splashAd;
		@SerializedName("main_color")
		public String mainColor;
		@SerializedName("main_text")
		public String mainText;
	}

	/**
	 * Parses the asset again on each call. A missing or unreadable asset becomes an
	 * IllegalStateException, so startup fails rather than running without config.
	 */
	public static AppConfig load(Context context) {
		try (Reader reader = new InputStreamReader(context.getAssets().open(ASSET_NAME), "UTF-8")) {
			return new Gson().fromJson(reader, AppConfig.class);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read " + ASSET_NAME, e);
		}
	}
}
