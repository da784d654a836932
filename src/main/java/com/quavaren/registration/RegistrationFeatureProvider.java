package com.quavaren.registration;

/**
 * Implemented by the host that offers the registration feature to a registration client.
 */
public interface RegistrationFeatureProvider {
}
