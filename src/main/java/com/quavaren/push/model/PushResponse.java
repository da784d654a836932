package com.quavaren.push.model;

/**
 * The push server's answer to a registration, a subscription update or an event.
 */
public class PushResponse {

    private final boolean success;

    private final String message;

    public PushResponse(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
