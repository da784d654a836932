/*
 * Reads Aptivada registration settings from the API's JSON configuration once, at construction.
 * Each getClient call passes those stored values into a new AptivadaClient. The show-on-launch
 * flag is read with true as its default, and the base URL falls back to AptivadaService.BASE_URL
 * when the setting is null.
 */
package com.quavaren.wallaby.api;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.quavaren.registration.AptivadaClient;
import com.quavaren.registration.AptivadaService;
import com.quavaren.registration.RegistrationClient;
import com.quavaren.registration.RegistrationFeatureProvider;
import com.quavaren.wallaby.feature.Registration;

public class Aptivada extends Api implements RegistrationApi {
	private static final String SETTINGS_API_KEY = "api_key";
	private static final String SETTINGS_ACCOUNT_ID = "account_id";
	private static final String SETTINGS_REG_ATTRIBUTE_KEY = "reg_attr_key";
	private static final String SETTINGS_REG_ATTRIBUTE_VALUE = "reg_attr_value";
	private final String apiKey;
	private final String accountId;
	private final String regAttributeKey;
	private final String regAttributeValue;
	private final boolean showOnLaunch;
	private final String baseUrl;

	public Aptivada(JsonObject jsonObject) {
		super(ApiType.APTIVADA, jsonObject);
		apiKey = getSettingString(SETTINGS_API_KEY);
		accountId = getSettingString(SETTINGS_ACCOUNT_ID);
		regAttributeKey = getSettingString(SETTINGS_REG_ATTRIBUTE_KEY);
		regAttributeValue = getSettingString(SETTINGS_REG_ATTRIBUTE_VALUE);
		// true is passed as the default for show_on_launch.
		showOnLaunch = getSettingsBoolean("show_on_launch", true);
		String url = getSettingString("base_url");
		// A null base_url setting selects the service's built-in URL instead.
		baseUrl = url != null ? url : AptivadaService.BASE_URL;
	}

	@Override
	public RegistrationClient getClient(FragmentActivity fragmentActivity,
	                                    RegistrationFeatureProvider provider,
	                                    Registration feature) {
		// Creates a new client on every call. The values were fixed at construction, so changed
		// settings need a new Aptivada instance.
		return new AptivadaClient(fragmentActivity,
		                          provider,
		                          feature,
		                          apiKey,
		                          accountId,
		                          regAttributeKey,
		                          regAttributeValue,
		                          showOnLaunch,
		                          baseUrl);
	}
}
