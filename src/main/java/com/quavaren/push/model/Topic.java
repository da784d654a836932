/*
 * A Topic row for a Room table that also serves as a Moshi JSON object: topic_id is both the
 * primary key and the JSON key, and display_name maps displayName the same way. Instances are
 * immutable, so changing the subscription state goes through withSubscribed.
 */
package com.quavaren.push.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.squareup.moshi.Json;

@Entity
public class Topic {

    @Json(name = "topic_id")
    @ColumnInfo(name = "topic_id")
    @PrimaryKey
    private final int topicId;

    private final String name;

    @Json(name = "display_name")
    @ColumnInfo(name = "display_name")
    private final String displayName;

    private final String description;

    private final boolean subscribed;

    public Topic(int topicId, String name, String displayName, String description, boolean subscribed) {
        this.topicId = topicId;
        this.name = name;
        this.displayName = displayName;
        this.description = description;
        this.subscribed = subscribed;
    }

    public int getTopicId() {
        return topicId;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    /**
     * When the state is unchanged this returns the same instance, so a reference comparison tells
     * whether anything changed. Otherwise it copies every other field into a new Topic.
     */
    public Topic withSubscribed(boolean subscribed) {
        if (this.subscribed == subscribed) {
            return this;
        } else {
            return new Topic(topicId, name, displayName, description, subscribed);
        }
    }
}
