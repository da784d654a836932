/*
 * An immutable push message with a numeric id, a required body and optional link and media URLs.
 * It is Parcelable so it can travel as an intent extra between the messaging service, the
 * notification receiver and the notification service, and its equality and hashing use the id
 * only.
 */
package com.quavaren.push.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class Message implements Parcelable {

    private final int id;
    private final String body;
    private final String linkUrl;
    private final String mediaUrl;

    public Message(int id, @NonNull String body, @Nullable String linkUrl, @Nullable String mediaUrl) {
        this.id = id;
        this.body = body;
        this.linkUrl = linkUrl;
        this.mediaUrl = mediaUrl;
    }

    public int getId() {
        return id;
    }

    @NonNull
    public String getBody() {
        return body;
    }

    @Nullable
    public String getLinkUrl() {
        return linkUrl;
    }

    @Nullable
    public String getMediaUrl() {
        return mediaUrl;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel reads in this same order: the int, then body, linkUrl and mediaUrl.
        // Changing the order, or adding a field on one side only, would mix up or misread the
        // values.
        dest.writeInt(id);
        dest.writeString(body);
        dest.writeString(linkUrl);
        dest.writeString(mediaUrl);
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            //noinspection ConstantConditions
            return new Message(in.readInt(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    @NonNull
    @Override
    public String toString() {
        return "Message{" +
                "id=" + id +
                ", body='" + body + '\'' +
                ", linkUrl='" + linkUrl + '\'' +
                ", mediaUrl='" + mediaUrl + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || Message.class != o.getClass()) return false;

        Message message = (Message) o;

        // Messages are identified by id alone.
        return id == message.id;
    }

    @Override
    public int hashCode() {
        // Returning the id keeps hashCode consistent with equals: two messages with id 7 but
        // different bodies are equal and both hash to 7.
        return id;
    }
}
