package com.quavaren.registration;

import androidx.fragment.app.FragmentActivity;

import com.quavaren.wallaby.feature.Registration;

/**
 * A client of one registration API, made for one activity by that API's getClient.
 */
public abstract class RegistrationClient {

    protected final FragmentActivity fragmentActivity;
    protected final RegistrationFeatureProvider provider;
    protected final Registration feature;
    private final boolean showOnLaunch;

    protected RegistrationClient(FragmentActivity fragmentActivity, RegistrationFeatureProvider provider,
            Registration feature, boolean showOnLaunch) {
        this.fragmentActivity = fragmentActivity;
        this.provider = provider;
        this.feature = feature;
        this.showOnLaunch = showOnLaunch;
    }

    /**
     * Whether registration is offered when the app launches.
     */
    public boolean isShowOnLaunch() {
        return showOnLaunch;
    }
}
