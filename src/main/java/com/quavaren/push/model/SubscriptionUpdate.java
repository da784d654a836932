/*
 * A request body that groups a device id with a list of Subscription entries. Moshi serializes it
 * under the keys device_id and subscriptions.
 */
package com.quavaren.push.model;

import androidx.annotation.NonNull;

import com.squareup.moshi.Json;

import java.util.List;

public class SubscriptionUpdate {

    @Json(name = "device_id")
    private final String deviceId;

    private final List<Subscription> subscriptions;

    public SubscriptionUpdate(String deviceId, List<Subscription> subscriptions) {
        this.deviceId = deviceId;
        // The list is stored as passed, not copied, so later changes to it show up here.
        this.subscriptions = subscriptions;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public List<Subscription> getSubscriptions() {
        return subscriptions;
    }

    @NonNull
    @Override
    public String toString() {
        return "SubscriptionUpdate{" +
                "deviceId='" + deviceId + '\'' +
                ", subscriptions=" + subscriptions +
                '}';
    }
}
