/*
 * Receives Firebase Cloud Messaging callbacks. A new registration token goes to the Jacapush
 * singleton. Each incoming data payload is logged key by key and checked for an id and a body,
 * then turned into a Message and passed on with this service as the context. Payloads that lack
 * either key, or whose id is not numeric, are logged and dropped.
 */
package com.quavaren.push;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.quavaren.push.model.Message;

import java.util.Map;

public class MessagingService extends FirebaseMessagingService {

    private static final String TAG = MessagingService.class.getSimpleName();

    /**
     * These are keys in the message's data map. Only the id and body are required; the two URL
     * values may be absent and then stay null.
     */
    private static final String DATA_ID = "message_id";
    private static final String DATA_BODY = "body";
    private static final String DATA_LINK_URL = "link_url";
    private static final String DATA_MEDIA_URL = "media_url";

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "onNewToken");
        Jacapush.getInstance().registerDevice(token);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        Log.d(TAG, "onMessageReceived " + remoteMessage.getMessageType() + " " + remoteMessage.getMessageId() + " from " + remoteMessage.getFrom());
        Map<String, String> data = remoteMessage.getData();
        if (data != null) {
            if (data.isEmpty()) {
                Log.d(TAG, "empty data");
            }
            for (Map.Entry<String, String> entry : data.entrySet()) {
                Log.d(TAG, "data " + entry.getKey() + " = " + entry.getValue());
            }
            if (data.containsKey(DATA_ID) && data.containsKey(DATA_BODY)) {
                try {
                    // The id must parse as a decimal int: "42" gives 42, while "abc" or "" throw
                    // NumberFormatException and end up in the catch below.
                    Message message = new Message(Integer.parseInt(data.get(DATA_ID)), data.get(DATA_BODY),
                            data.get(DATA_LINK_URL), data.get(DATA_MEDIA_URL));
                    Jacapush.getInstance().onMessageReceived(this, message);
                } catch (NumberFormatException e) {
                    //noinspection ConstantConditions - NFE due to null message ID
                    Log.d(TAG, "Invalid message ID: " + data.get(DATA_ID));
                }
            } else {
                Log.d(TAG, "data missing " + DATA_ID + " and/or " + DATA_BODY);
            }
        } else {
            Log.d(TAG, "no data");
        }
    }
}
