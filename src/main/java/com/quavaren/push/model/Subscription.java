/*
 * An immutable pair of a topic id and the desired subscribed state, which Moshi serializes with
 * the id under the key topic_id.
 */
package com.quavaren.push.model;

import com.squareup.moshi.Json;

public class Subscription {

    @Json(name = "topic_id")
    private final int topicId;

    private final boolean subscribed;

    public Subscription(int topicId, boolean subscribed) {
        this.topicId = topicId;
        this.subscribed = subscribed;
    }

    public int getTopicId() {
        return topicId;
    }

    public boolean isSubscribed() {
        return subscribed;
    }
}
