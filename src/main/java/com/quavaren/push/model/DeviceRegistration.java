/*
 * An immutable request body describing one device's push registration, which Moshi serializes from
 * its fields. The @Json names turn Java field names into snake_case keys, so appId is written as
 * "app_id" and deviceType as "device_type".
 */
package com.quavaren.push.model;

import androidx.annotation.NonNull;

import com.squareup.moshi.Json;

public class DeviceRegistration {

    /**
     * Every instance reports this platform, because the constructor sets it and takes no platform
     * argument.
     */
    private static final String PLATFORM_ANDROID = "android";

    private final String platform;

    @Json(name = "app_id")
    private final String appId;

    @Json(name = "app_version")
    private final String appVersion;

    private final String token;

    @Json(name = "device_id")
    private final String deviceId;

    @Json(name = "device_type")
    private final String deviceType;

    public DeviceRegistration(String appId, String appVersion, String token, String deviceId, String deviceType) {
        platform = PLATFORM_ANDROID;
        this.appId = appId;
        this.appVersion = appVersion;
        this.token = token;
        this.deviceId = deviceId;
        this.deviceType = deviceType;
    }

    public String getPlatform() {
        return platform;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getToken() {
        return token;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    /**
     * Lists all six fields in declaration order, token included.
     */
    @NonNull
    @Override
    public String toString() {
        return "DeviceRegistration{" +
                "platform='" + platform + '\'' +
                ", appId='" + appId + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", token='" + token + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", deviceType='" + deviceType + '\'' +
                '}';
    }
}
