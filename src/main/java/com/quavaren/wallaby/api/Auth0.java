/*
 * Holds the Auth0 client id, domain and show-on-launch flag read from JSON settings. Each
 * getClient call builds an Auth0Client from them, using the fixed username-password database
 * connection.
 */
package com.quavaren.wallaby.api;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.quavaren.registration.Auth0Client;
import com.quavaren.registration.RegistrationClient;
import com.quavaren.registration.RegistrationFeatureProvider;
import com.quavaren.wallaby.feature.Registration;

public class Auth0 extends Api implements RegistrationApi {
	private static final String SETTINGS_CLIENT_ID = "client_id";
	private static final String SETTINGS_DOMAIN = "domain";
	/**
	 * Connection name passed to every client built here. No setting read here changes it.
	 */
	private static final String DEFAULT_DATABASE_CONNECTION = "Username-Password-Authentication";

	private final String _clientId;
	private final String _domain;
	private final boolean _showOnLaunch;

	public Auth0(JsonObject jsonObject) {
		super(ApiType.AUTH0, jsonObject);

		_clientId = getSettingString(SETTINGS_CLIENT_ID);
		_domain = getSettingString(SETTINGS_DOMAIN);
		// true is passed as the default for show_on_launch.
		_showOnLaunch = getSettingsBoolean("show_on_launch", true);
	}

	@Override
	public RegistrationClient getClient(FragmentActivity fragmentActivity,
	                                    RegistrationFeatureProvider provider,
	                                    Registration feature) {
		return new Auth0Client(fragmentActivity,
		                       provider,
		                       feature,
		                       _clientId,
		                       _domain,
		                       DEFAULT_DATABASE_CONNECTION,
		                       _showOnLaunch);
	}
}
