/*
 * Lets the code work with any registration API through a RegistrationClient built from this
 * interface.
 */
package com.quavaren.wallaby.api;

import androidx.fragment.app.FragmentActivity;

import com.quavaren.registration.RegistrationClient;
import com.quavaren.registration.RegistrationFeatureProvider;
import com.quavaren.wallaby.feature.Registration;

/**
 * An API that users register or sign in through.
 */
public interface RegistrationApi {
	/**
	 * Returns a client tied to the given activity, provider and feature.
	 */
	RegistrationClient getClient(FragmentActivity fragmentActivity,
	                             RegistrationFeatureProvider provider,
	                             Registration feature);
}
