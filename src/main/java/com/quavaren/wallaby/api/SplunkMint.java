/*
 * Holds the Splunk MINT id read from the "id" setting at construction.
 */
package com.quavaren.wallaby.api;

import com.google.gson.JsonObject;

public class SplunkMint extends Api {

	private static final String SETTINGS_ID = "id";
	private final String _id;

	public SplunkMint(JsonObject jsonObject) {
		super(ApiType.SPLUNK_MINT, jsonObject);
		_id = getSettingString(SETTINGS_ID);
	}

	public String getId() {
		return _id;
	}

}
