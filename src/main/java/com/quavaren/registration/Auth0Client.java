/*
 * Holds a client ID, a domain and a database connection name as fixed values, read back through
 * getters. It makes no network calls and adds no behaviour to RegistrationClient.
 */
package com.quavaren.registration;

import androidx.fragment.app.FragmentActivity;

import com.quavaren.wallaby.feature.Registration;

/**
 * Keeps the Auth0 settings that Auth0.getClient hands it.
 */
public class Auth0Client extends RegistrationClient {

    /**
     * Set once in the constructor and never changed, so the getters return exactly what was passed
     * in, null included.
     */
    private final String clientId;
    private final String domain;
    private final String databaseConnection;

    public Auth0Client(FragmentActivity fragmentActivity, RegistrationFeatureProvider provider,
            Registration feature, String clientId, String domain, String databaseConnection,
            boolean showOnLaunch) {
        super(fragmentActivity, provider, feature, showOnLaunch);
        this.clientId = clientId;
        this.domain = domain;
        this.databaseConnection = databaseConnection;
    }

    public String getClientId() {
        return clientId;
    }

    public String getDomain() {
        return domain;
    }

    public String getDatabaseConnection() {
        return databaseConnection;
    }
}
