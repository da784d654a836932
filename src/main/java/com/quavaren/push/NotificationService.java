/*
 * A background work queue for displaying messages. enqueueMessage wraps a Message in an intent and
 * queues it, and onHandleWork later unwraps it off the main thread and asks Jacapush to show the
 * notification.
 */
package com.quavaren.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.quavaren.push.model.Message;

public class NotificationService extends JobIntentService {

    /**
     * JobIntentService requires the same job id for every enqueueWork call made for this class.
     */
    private static final int JOB_ID = 1001;

    private static final String EXTRA_NOTIFICATION_MESSAGE = "com.quavaren.push.EXTRA_NOTIFICATION_MESSAGE";

    /**
     * Convenience method for enqueuing work in to this service.
     *
     * @param context Context for starting work.
     * @param message Message for display.
     */
    static void enqueueMessage(Context context, Message message) {
        enqueueWork(context, NotificationService.class, JOB_ID,
                new Intent().putExtra(EXTRA_NOTIFICATION_MESSAGE, message));
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Bundle data = intent.getExtras();
        if (data != null) {
            // This is set before getParcelable so the Bundle can find the Message class while
            // unparcelling.
            data.setClassLoader(Message.class.getClassLoader());
            Message message = data.getParcelable(EXTRA_NOTIFICATION_MESSAGE);
            Jacapush.getInstance().showNotification(this, message);
        }
    }
}
