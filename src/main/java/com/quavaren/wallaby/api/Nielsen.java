/*
 * Keeps Nielsen measurement settings, with separate test and production app ids and sfcodes, and
 * renders them as JSON strings. getAppInfo builds the app-info JSON fresh on each call, picking
 * the production or test pair and adding the debug flag only for test. getMetadata builds the
 * stream metadata once and caches the string.
 */
package com.quavaren.wallaby.api;

import com.google.gson.JsonObject;
import com.quavaren.wallaby.feature.Feature;

public class Nielsen extends Api {

	private static final String INFO_APP_NAME = "appname";
	private static final String INFO_APP_ID = "appid";
	private static final String INFO_APP_VERSION = "appversion";
	private static final String INFO_SFCODE = "sfcode";
	private static final String INFO_DEBUG = "nol_devDebug";
	private static final String DEBUG_VALUE = "DEBUG";
	private static final String META_CMS = "cms";
	private static final String META_RADIO = "radio";
	private static final String META_SRC = "dataSrc";
	private static final String META_TYPE = "type";
	private static final String META_PROVIDER = "provider";
	private static final String META_STATION_TYPE = "stationType";
	private static final String META_ASSET_ID = "assetid";
	protected String _testAppId;
	protected String _productionAppId;
	protected String _assetId;
	protected String _testSfcode;
	protected String _productionSfcode;
	protected String _provider;
	protected String _stationType;
	protected String _metadata;

	public Nielsen(JsonObject jsonObject) {
		super(ApiType.NIELSEN, jsonObject);

		// The nested "test" and "prod" objects each supply an app_id and an sfcode, read through
		// Feature.getSettingString.
		JsonObject testSettings = getSettingsObject("test");
		_testAppId = Feature.getSettingString("app_id", testSettings);
		_testSfcode = Feature.getSettingString("sfcode", testSettings);

		JsonObject prodSettings = getSettingsObject("prod");
		_productionAppId = Feature.getSettingString("app_id", prodSettings);
		_productionSfcode = Feature.getSettingString("sfcode", prodSettings);

		_assetId = getSettingString("asset_id");

		_provider = getSettingString("provider");
		_stationType = getSettingString("station_type");
	}

	public String getMetadata() {
		// Built on the first call and cached afterwards, so later changes to _assetId,
		// _stationType or _provider are not reflected.
		if (_metadata == null) {
			JsonObject json = new JsonObject();
			json.addProperty(META_SRC, META_CMS);
			json.addProperty(META_TYPE, META_RADIO);
			json.addProperty(META_ASSET_ID, _assetId);
			json.addProperty(META_STATION_TYPE, _stationType);
			json.addProperty(META_PROVIDER, _provider);
			_metadata = json.toString();
		}
		return _metadata;
	}

	public String getAppInfo(String appName,
	                         String appVersion,
	                         boolean production) {
		JsonObject json = new JsonObject();
		json.addProperty(INFO_APP_NAME, appName);
		// Example: production false yields appname, the test appid, appversion, the test sfcode,
		// and "nol_devDebug":"DEBUG".
		json.addProperty(INFO_APP_ID, production ? _productionAppId : _testAppId);
		json.addProperty(INFO_APP_VERSION, appVersion);
		json.addProperty(INFO_SFCODE, production ? _productionSfcode : _testSfcode);
		if (!production) {
			json.addProperty(INFO_DEBUG, DEBUG_VALUE);
		}
		return json.toString();
	}

}
