/*
 * An immutable tracking record that ties a message id to a device id with an event kind. Moshi
 * serializes it under the keys message_id, device_id and event.
 */
package com.quavaren.push.model;

import androidx.annotation.NonNull;

import com.squareup.moshi.Json;

public class Event {

    /**
     * These are the only values the event field can hold, since the constructor is private and
     * each factory passes one of them.
     */
    private static final String RECEIVED = "Received";
    private static final String CLICKED = "Clicked";

    @Json(name = "message_id")
    private final int messageId;

    @Json(name = "device_id")
    private final String deviceId;

    private final String event;

    /**
     * Builds the "Received" event; newClicked below does the same with "Clicked".
     */
    public static Event newReceived(int messageId, @NonNull String deviceId) {
        return new Event(messageId, deviceId, RECEIVED);
    }

    public static Event newClicked(int messageId, @NonNull String deviceId) {
        return new Event(messageId, deviceId, CLICKED);
    }

    private Event(int messageId, @NonNull String deviceId, @NonNull String event) {
        this.messageId = messageId;
        this.deviceId = deviceId;
        this.event = event;
    }

    public int getMessageId() {
        return messageId;
    }

    @NonNull
    public String getDeviceId() {
        return deviceId;
    }

    @NonNull
    public String getEvent() {
        return event;
    }

    @NonNull
    @Override
    public String toString() {
        return "Event{" +
                "messageId=" + messageId +
                ", deviceId='" + deviceId + '\'' +
                ", event='" + event + '\'' +
                '}';
    }
}
