/*
 * A broadcast receiver that carries a Message inside its own intent. create builds the explicit
 * intent, and onReceive reads the Message back and reports it to Jacapush as a clicked
 * notification.
 */
package com.quavaren.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quavaren.push.model.Message;

public class NotificationReceiver extends BroadcastReceiver {

    private static final String EXTRA_NOTIFICATION_MESSAGE = "com.quavaren.push.EXTRA_NOTIFICATION_MESSAGE";

    static Intent create(Context context, Message message) {
        return new Intent(context, NotificationReceiver.class)
                .putExtra(EXTRA_NOTIFICATION_MESSAGE, message);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle data = intent.getExtras();
        if (data != null) {
            // The class loader lets the Bundle rebuild the Message parcelable when it unparcels
            // this extra.
            data.setClassLoader(Message.class.getClassLoader());
            Message message = data.getParcelable(EXTRA_NOTIFICATION_MESSAGE);
            Jacapush.getInstance().onNotificationClicked(context, message);
        }
    }
}
