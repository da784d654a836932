/*
 * Connects an app to a push backend: it registers the device's messaging token, syncs the topic
 * list into a local Room database, sends subscription changes, shows notifications for incoming
 * messages and reports received and clicked events. One instance is built through Builder and
 * initialize(), and getInstance() returns it after that. Network calls go through a Retrofit API
 * whose OkHttp client adds a Basic Authorization header to every request. Blocking work (topic
 * refresh, database writes) runs on the executor, and asynchronous Retrofit callbacks hand
 * database writes back to it. Received events are reported by a WorkManager job that calls back
 * into the singleton.
 */
package com.quavaren.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.room.Room;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.iid.FirebaseInstanceId;
import com.quavaren.jacapush.R;
import com.quavaren.push.model.DeviceRegistration;
import com.quavaren.push.model.Event;
import com.quavaren.push.model.Message;
import com.quavaren.push.model.PushResponse;
import com.quavaren.push.model.Status;
import com.quavaren.push.model.Subscription;
import com.quavaren.push.model.SubscriptionUpdate;
import com.quavaren.push.model.Topic;
import com.quavaren.push.model.TopicList;
import com.quavaren.push.repository.PushDatabase;
import com.quavaren.push.repository.TopicDao;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.moshi.Moshi;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

/**
 * Entry point and singleton holding the API client, topic DAO, preferences and LiveData state
 * shared by every public and package-level method.
 */
@SuppressWarnings("WeakerAccess")
public class Jacapush {

    private static final String TAG = "Jacapush";

    /**
     * Intent extra under which onNotificationClicked puts the Message parcelable and from which
     * handleIntent reads it back.
     */
    private static final String EXTRA_PUSH_MESSAGE = "com.quavaren.push.EXTRA_PUSH_MESSAGE";

    private static final String PREFS_NAME = "com.quavaren.push.settings";
    private static final String PREFS_PUSH_ENABLED = "PUSH_ENABLED";
    /**
     * Written with the token after each successful registration.
     */
    private static final String PREFS_REGISTERED_TOKEN = "REGISTERED_TOKEN";

    private static final String DATABASE_NAME = "com.quavaren.push.database";

    /**
     * Key of the message id passed to MessageReceivedWorker; doWork falls back to 0 when the key
     * is missing.
     */
    private static final String DATA_MESSAGE_ID = "MESSAGE_ID";

    private static final String BASE_URL = "https://push.example/";

    /**
     * First notification id handed out; getNextNotificationId cycles ids from here up to 1023.
     */
    private static final int NOTIFICATION_ID_START = 10;

    /**
     * Sent with each registration, in the form "Android <release> - <model>".
     */
    private static final String DEVICE_TYPE = "Android " + Build.VERSION.RELEASE + " - " + Build.MODEL;

    // 1 hour
    private static final long TOPIC_MAX_AGE = 60 * 60 * 1000L;

    /**
     * Volatile so a thread that sees it non-null outside the lock also sees the fully built
     * instance.
     */
    private static volatile Jacapush __instance;

    private final PushApi pushApi;
    private final TopicDao topicDao;
    private final MutableLiveData<Status> topicStatus;
    /**
     * Diagnostic text for the host app: the registration log, or the last received message's
     * toString.
     */
    private MutableLiveData<String> lastLogMessage;
    private final Picasso picasso;

    private final SharedPreferences sharedPreferences;

    private final String packageName;
    private final String versionName;
    private final String deviceId;

    private final Executor executor;
    /**
     * Guards registerDevice against a second concurrent registration; cleared in both Retrofit
     * callbacks.
     */
    private boolean registering;

    /**
     * Time of the last successful topic fetch, kept only in memory, so the first refresh after
     * construction always hits the network.
     */
    private long topicTimestamp;
    /**
     * Next notification id; read and advanced only inside getNextNotificationId's lock.
     */
    private Integer notificationId = NOTIFICATION_ID_START;

    /**
     * Refreshes the topic table from the server when it is stale or empty, posting LOADING, then
     * NONE or ERROR, to topicStatus; runs on the executor because it makes a blocking network call
     * and queries Room.
     */
    private final Runnable getTopicsRunnable = new Runnable() {
        @Override
        public void run() {
            // Stale means more than an hour since the last success: with topicTimestamp at 0 the
            // sum is 3,600,000, far below the current epoch time, so the fetch always runs; an
            // empty table forces it even when fresh.
            if (topicTimestamp + TOPIC_MAX_AGE < System.currentTimeMillis() || topicDao.getCount() == 0) {
                Call<TopicList> call = pushApi.getTopics(packageName, deviceId);
                try {
                    // postValue rather than setValue, since this runs on an executor thread.
                    topicStatus.postValue(Status.LOADING);
                    Response<TopicList> response = call.execute();
                    if (response.isSuccessful()) {
                        // TopicList is itself a List of Topic, so the body is used directly as the
                        // list to store.
                        List<Topic> topics = response.body();
                        if (topics == null) {
                            Log.w(TAG, "getTopics returned null");
                            topics = Collections.emptyList();
                        }
                        Log.d(TAG, "updating topics: " + topics.size());
                        // The timestamp advances only on success, so after an HTTP error or
                        // IOException the next call tries again.
                        topicTimestamp = System.currentTimeMillis();
                        topicDao.updateAll(topics);
                        topicStatus.postValue(Status.NONE);
                    } else {
                        Log.w(TAG, "Error getting topics: " + response.code() + " " + response.message());
                        topicStatus.postValue(Status.ERROR);
                    }
                } catch (IOException e) {
                    Log.w(TAG, "Error getting topics: " + e.getMessage(), e);
                    topicStatus.postValue(Status.ERROR);
                }
            } else {
                Log.d(TAG, "getTopics up to date");
                topicStatus.postValue(Status.NONE);
            }
        }
    };

    /**
     * Shortcut for initialize(Builder) with every optional Builder setting left at its default.
     */
    public static void initialize(@NonNull Context context, @NonNull String pushKey, @NonNull String pushSecret) {
        initialize(new Builder(context, pushKey, pushSecret));
    }

    /**
     * Builds the singleton on the first call; a later call after the instance exists returns
     * without doing anything, and the exception is thrown only when another thread set the
     * instance between the two checks.
     */
    public static void initialize(@NonNull Builder builder) {
        if (__instance == null) {
            synchronized (Jacapush.class) {
                if (__instance != null) {
                    throw new IllegalStateException("Already initialized.");
                }
                __instance = builder.build();
            }
        }
    }

    /**
     * Throws IllegalStateException until initialize has completed.
     */
    @NonNull
    public static Jacapush getInstance() {
        if (__instance == null) {
            synchronized (Jacapush.class) {
                if (__instance == null) {
                    throw new IllegalStateException("Jacapush.getInstance() called before initialized.");
                }
            }
        }
        return __instance;
    }

    /**
     * Wires up storage, the API and LiveData, then starts device registration; called only from
     * Builder.build.
     */
    private Jacapush(Context context,
                     String packageName,
                     OkHttpClient okHttpClient,
                     Moshi moshi,
                     Picasso picasso,
                     Executor executor,
                     String baseUrl) {
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        this.executor = executor;
        // The application context is used so the database does not hold on to an Activity.
        PushDatabase pushDatabase = Room.databaseBuilder(context.getApplicationContext(), PushDatabase.class, DATABASE_NAME).build();
        topicDao = pushDatabase.topicDao();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .client(okHttpClient)
                .build();

        pushApi = retrofit.create(PushApi.class);

        this.picasso = picasso;

        this.packageName = packageName;
        // If InstanceId.get fails, a random UUID is used instead, so that instance reports a
        // device id the server has not seen before.
        String deviceId;
        try {
            deviceId = InstanceId.get(context);
        } catch (IOException e) {
            Log.w(TAG, "IOException getting device ID: " + e.getMessage(), e);
            deviceId = UUID.randomUUID().toString();
        }
        this.deviceId = deviceId;
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "NameNotFoundException getting package info for version name: " + e.getMessage(), e);
        }
        // Falls back to "unknown" when the package lookup fails.
        versionName = packageInfo != null ? packageInfo.versionName : "unknown";

        topicStatus = new MutableLiveData<>();
        // LiveData.setValue must run on the main thread, so initialize has to be called from it.
        topicStatus.setValue(Status.NONE);

        lastLogMessage = new MutableLiveData<>();
        lastLogMessage.setValue("");

        // Notification channels exist only from Android O; older versions post without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(context);
        }

        Log.d(TAG, "initialized: " + packageName + " " + versionName + " " + deviceId);

        // Runs last, once every field is set, because its callback calls registerDevice, which
        // reads them.
        updateRegistration();
    }

    public LiveData<String> getLastLogMessage() {
        return lastLogMessage;
    }

    /**
     * Push is treated as enabled until setEnabled(false) has been stored.
     */
    public boolean isEnabled() {
        return sharedPreferences.getBoolean(PREFS_PUSH_ENABLED, true);
    }

    /**
     * Only controls whether onMessageReceived shows a notification; the received-event job is
     * scheduled either way.
     */
    public void setEnabled(boolean enabled) {
        sharedPreferences.edit().putBoolean(PREFS_PUSH_ENABLED, enabled).apply();
    }

    /**
     * Starts a background refresh and returns Room's LiveData for the table, which emits again
     * once the refresh writes new rows.
     */
    public LiveData<List<Topic>> getTopics() {
        executor.execute(getTopicsRunnable);
        return topicDao.getAll();
    }

    /**
     * Zeroing the timestamp makes the staleness check pass, so the next run always fetches.
     */
    public void reloadTopics() {
        topicTimestamp = 0;
        executor.execute(getTopicsRunnable);
    }

    public LiveData<Status> getTopicStatus() {
        return topicStatus;
    }

    /**
     * Sends one topic's new subscription state and, only after the server reports success, stores
     * the topic with that state; does nothing if the topic already has the requested state.
     */
    public void updateSubscription(@NonNull final Topic topic, final boolean subscribed) {
        if (topic.isSubscribed() != subscribed) {
            Subscription subscription = new Subscription(topic.getTopicId(), subscribed);
            SubscriptionUpdate subscriptionUpdate = new SubscriptionUpdate(deviceId, Collections.singletonList(subscription));
            Log.d(TAG, "updateSubscription: " + subscriptionUpdate);

            Call<PushResponse> call = pushApi.updateSubscriptions(subscriptionUpdate);
            call.enqueue(new Callback<PushResponse>() {
                @Override
                public void onResponse(@NonNull Call<PushResponse> call, @NonNull Response<PushResponse> response) {
                    if (response.isSuccessful()) {
                        PushResponse pushResponse = response.body();
                        if (pushResponse != null) {
                            if (pushResponse.isSuccess()) {
                                Log.d(TAG, "subscription update success");
                                final Topic updatedTopic = topic.withSubscribed(subscribed);
                                // Retrofit on Android calls back on the main thread, so the Room
                                // write is moved to the executor.
                                executor.execute(() -> topicDao.update(updatedTopic));
                            } else {
                                Log.w(TAG, "subscription update failed: " + pushResponse.getMessage());
                            }
                        } else {
                            Log.w(TAG, "subscription update missing body");
                        }
                    } else {
                        Log.w(TAG, "subscription update failed: " + response.code() + " " + response.message());
                    }
                }

                @Override
                public void onFailure(@NonNull Call<PushResponse> call, @NonNull Throwable e) {
                    Log.w(TAG, "subscription update failed: " + e.getMessage(), e);
                }
            });
        }
    }

    /**
     * Sends each topic's current isSubscribed flag in a single request, so callers pass topics
     * already carrying the desired state; null or empty lists send nothing, and the local rows are
     * written only on server success.
     */
    public void updateSubscriptions(final List<Topic> topics) {
        if (topics != null && !topics.isEmpty()) {
            List<Subscription> subscriptionList = new ArrayList<>(topics.size());
            for (Topic topic : topics) {
                subscriptionList.add(new Subscription(topic.getTopicId(), topic.isSubscribed()));
            }
            SubscriptionUpdate subscriptionUpdate = new SubscriptionUpdate(deviceId, subscriptionList);

            Log.d(TAG, "updateSubscriptions: " + subscriptionUpdate);

            pushApi.updateSubscriptions(subscriptionUpdate).enqueue(new Callback<PushResponse>() {
                @Override
                public void onResponse(@NonNull Call<PushResponse> call, @NonNull Response<PushResponse> response) {
                    if (response.isSuccessful()) {
                        PushResponse pushResponse = response.body();
                        if (pushResponse != null) {
                            if (pushResponse.isSuccess()) {
                                Log.d(TAG, "subscriptions update success");
                                // The same topic objects that were sent are written, off the main
                                // thread.
                                executor.execute(() -> topicDao.updateList(topics));
                            } else {
                                Log.w(TAG, "subscriptions update failed: " + pushResponse.getMessage());
                            }
                        } else {
                            Log.w(TAG, "subscriptions update missing body");
                        }
                    } else {
                        Log.w(TAG, "subscriptions update failed: " + response.code() + " " + response.message());
                    }
                }

                @Override
                public void onFailure(@NonNull Call<PushResponse> call, @NonNull Throwable e) {
                    Log.w(TAG, "subscriptions update failed: " + e.getMessage(), e);
                }
            });
        }
    }

    /**
     * Returns true and hands the link to linkHandler only when the intent carries a push message
     * with a non-empty link URL; the host activity calls this with the intent built by
     * onNotificationClicked.
     */
    public boolean handleIntent(@NonNull Intent intent, @NonNull PushLinkHandler linkHandler) {
        if (intent.hasExtra(EXTRA_PUSH_MESSAGE)) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Without the library's class loader the Bundle may fail to unparcel the Message
                // class.
                extras.setClassLoader(Message.class.getClassLoader());
                Message message = extras.getParcelable(EXTRA_PUSH_MESSAGE);
                if (message != null && message.getLinkUrl() != null && !message.getLinkUrl().isEmpty()) {
                    linkHandler.openPushLink(message.getLinkUrl());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Registers the token with the server; on success stores it and refreshes topics, and in every
     * outcome posts an accumulated log text to lastLogMessage.
     */
    void registerDevice(@NonNull final String token) {
        // A call made while a request is in flight is only logged, not queued, so that token is
        // not sent.
        if (registering) {
            lastLogMessage.postValue("Register Device while already registering.");
        } else {
            registering = true;
            // Collects the request line and the outcome line so the final post shows both, e.g.
            // "Register Device with token: X" then "success: ...".
            final StringBuilder log = new StringBuilder();
            log.append("Register Device with token: ").append(token);
            lastLogMessage.postValue(log.toString());

            DeviceRegistration registration = new DeviceRegistration(packageName, versionName, token, deviceId, DEVICE_TYPE);
            Log.d(TAG, "Register Device: " + registration);
            pushApi.registerDevice(registration).enqueue(new Callback<PushResponse>() {
                @Override
                public void onResponse(@NonNull Call<PushResponse> call, @NonNull Response<PushResponse> response) {
                    // Cleared before the response is examined so any outcome allows a new
                    // registration.
                    registering = false;
                    if (response.isSuccessful()) {
                        PushResponse pushResponse = response.body();
                        if (pushResponse != null) {
                            if (pushResponse.isSuccess()) {
                                Log.d(TAG, "registerDevice success: " + pushResponse.getMessage());
                                sharedPreferences.edit().putString(PREFS_REGISTERED_TOKEN, token).apply();
                                log.append('\n').append("success: ").append(pushResponse.getMessage());

                                // Topics are fetched after registration, once the server knows
                                // this device id.
                                executor.execute(getTopicsRunnable);
                            } else {
                                Log.w(TAG, "registerDevice failed: " + pushResponse.getMessage());
                                log.append('\n').append("failed: ").append(pushResponse.getMessage());
                            }
                        } else {
                            Log.w(TAG, "registerDevice missing body");
                            log.append('\n').append("failed: response missing body");
                        }
                    } else {
                        Log.w(TAG, "Failed to register device: " + response.code() + " " + response.message());
                        log.append('\n').append("failed: ").append(response.code()).append(' ').append(response.message());
                    }
                    lastLogMessage.postValue(log.toString());
                }

                @Override
                public void onFailure(@NonNull Call<PushResponse> call, @NonNull Throwable e) {
                    Log.w(TAG, "Failed to register device: " + e.getMessage(), e);
                    registering = false;
                    log.append('\n').append("Network error: ").append(e.getMessage());
                    lastLogMessage.postValue(log.toString());
                }
            });
        }
    }

    /**
     * Schedules the received-event report and, if push is enabled, shows the message: messages
     * with a media URL go to NotificationService, the rest are shown here at once.
     */
    void onMessageReceived(@NonNull Context context, @NonNull Message message) {
        lastLogMessage.postValue(message.toString());
        // A random 0 to 4999 ms delay spreads the received-event calls of many devices getting the
        // same push.
        long initialDelay = random.nextInt(5000);
        Log.d(TAG, "onMessageReceived: " + message + ", initial delay = " + initialDelay);

        Data data = new Data.Builder().putInt(DATA_MESSAGE_ID, message.getId()).build();

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        // The job waits for a network connection and gets only the message id; the worker reads
        // everything else from the singleton.
        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(MessageReceivedWorker.class)
                .setConstraints(constraints)
                .setInitialDelay(initialDelay, TimeUnit.MILLISECONDS)
                .setInputData(data)
                .build();

        WorkManager.getInstance().enqueue(work);

        if (isEnabled()) {
            if (message.getMediaUrl() != null && !message.getMediaUrl().isEmpty()) {
                NotificationService.enqueueMessage(context, message);
            } else {
                showNotification(context, message);
            }
        } else {
            Log.d(TAG, "message received while not enabled");
        }
    }

    /**
     * Builds and posts a notification whose tap goes to NotificationReceiver; with a media URL it
     * swaps the big-text style for a big picture.
     */
    void showNotification(Context context, Message message) {
        int id = getNextNotificationId();
        Intent notificationIntent = NotificationReceiver.create(context, message);
        // Using the unique notification id as request code keeps each PendingIntent separate; with
        // a shared code FLAG_UPDATE_CURRENT would overwrite earlier notifications' extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getString(R.string.push_notification_channel_id))
                .setAutoCancel(true)
                .setContentText(message.getBody())
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                .setShowWhen(true)
                .setSmallIcon(R.drawable.ic_push_notification)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message.getBody()))
                .setContentIntent(pendingIntent)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
        ;

        if (message.getMediaUrl() != null && !message.getMediaUrl().isEmpty()) {
            try {
                // Picasso's get() loads synchronously and throws when called on the main thread,
                // so a message with a media URL must be shown from a background thread.
                Bitmap bigPicture = picasso.load(message.getMediaUrl()).get();
                builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bigPicture));
            } catch (IOException e) {
                Log.w(TAG, "Error loading push image: " + message.getMediaUrl(), e);
            }
        }

        // Posting with an id still in use replaces that notification, which can happen after the
        // ids wrap.
        NotificationManagerCompat.from(context).notify(id, builder.build());
    }

    /**
     * Brings the app's launch activity to the front with the message attached, then reports the
     * click asynchronously; the report is sent even when no launch intent exists.
     */
    void onNotificationClicked(Context context, Message message) {
        Log.d(TAG, "onNotificationClicked: " + message);

        // Null when the package has no launcher activity, in which case nothing is started.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .putExtra(EXTRA_PUSH_MESSAGE, message);
            context.startActivity(intent);
        }

        final Event event = Event.newClicked(message.getId(), deviceId);
        Log.d(TAG, "onNotificationClicked: " + event);

        Call<PushResponse> call = pushApi.logEvent(event);
        call.enqueue(new Callback<PushResponse>() {
            @Override
            public void onResponse(@NonNull Call<PushResponse> call, @NonNull Response<PushResponse> response) {
                if (response.isSuccessful()) {
                    PushResponse pushResponse = response.body();
                    if (pushResponse != null) {
                        if (pushResponse.isSuccess()) {
                            Log.d(TAG, "clicked event success");
                        } else {
                            Log.w(TAG, "clicked event error: " + pushResponse.getMessage());
                        }
                    } else {
                        Log.w(TAG, "clicked event missing body");
                    }
                } else {
                    Log.w(TAG, "clicked event failed: " + response.code() + " " + response.message());
                }
            }

            @Override
            public void onFailure(@NonNull Call<PushResponse> call, @NonNull Throwable e) {
                Log.w(TAG, "clicked event failed: " + e.getMessage(), e);
            }
        });
    }

    /**
     * Asks Firebase for the current messaging token and registers it; a failed lookup is only
     * logged and registration is not attempted.
     */
    private void updateRegistration() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        Log.w(TAG, "getInstanceId failed", task.getException());
                        return;
                    }
                    String token = task.getResult().getToken();
                    registerDevice(token);
                });
    }

    /**
     * Creates the channel whose id showNotification passes to every notification; creating an
     * existing channel again is allowed by Android.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel(Context context) {
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            String id = context.getString(R.string.push_notification_channel_id);
            CharSequence name = context.getString(R.string.push_notification_channel_name);
            NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(context.getString(R.string.push_notification_channel_description));
            channel.setShowBadge(true);
            channel.enableVibration(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Hands out ids 10 through 1023 in turn: after 1023 is returned the counter holds 1024, so the
     * next call resets it and returns 10.
     */
    private int getNextNotificationId() {
        synchronized (Jacapush.class) {
            if (notificationId > (1 << 10) - 1) {
                // wrap around once the ID passes 1023
                notificationId = NOTIFICATION_ID_START;
            }
            return notificationId++;
        }
    }

    /**
     * Reports a received event synchronously for the worker: true on server success or when there
     * is no id, false on an HTTP or server-side error, and IOException for network failures so the
     * worker can retry.
     */
    private boolean callMessageReceived(int messageId) throws IOException {
        Log.d(TAG, "callMessageReceived: " + messageId);
        // An id of 0 is the worker's fallback for missing input, so nothing is sent and the job
        // counts as done.
        if (messageId != 0) {
            Event event = Event.newReceived(messageId, deviceId);
            Log.d(TAG, "callMessageReceived: " + event);
            Call<PushResponse> call = pushApi.logEvent(event);
            Response<PushResponse> response = call.execute();
            if (response.isSuccessful()) {
                PushResponse pushResponse = response.body();
                if (pushResponse != null) {
                    if (pushResponse.isSuccess()) {
                        Log.d(TAG, "received event success");
                        return true;
                    } else {
                        Log.w(TAG, "received event error: " + pushResponse.getMessage());
                    }
                } else {
                    Log.w(TAG, "received event missing body");
                }
            } else {
                Log.w(TAG, "received event failed: " + response.code() + " " + response.message());
            }
            return false;
        }
        return true;
    }

    /**
     * Collects the credentials and optional dependencies; any left null gets a default in build.
     */
    public static final class Builder {
        private final String token;
        private final Context context;
        private String packageName;
        private OkHttpClient okHttpClient;
        private Moshi moshi;
        private Picasso picasso;
        private Executor executor;
        private String baseUrl;
        private boolean extraLoggingEnabled;

        /**
         * Key and secret are joined as "key:secret" and Base64-encoded without line breaks, which
         * AuthenticationInterceptor sends as a Basic credential.
         */
        public Builder(@NonNull Context context, String pushKey, String pushSecret) {
            this.context = context;
            String token;
            try {
                token = Base64.encodeToString((pushKey + ":" + pushSecret).getBytes("UTF-8"), Base64.NO_WRAP);
            } catch (UnsupportedEncodingException e) {
                Log.d(TAG, "UnsupportedEncodingException generating token", e);
                // Fallback using the platform default charset, in case UTF-8 is reported
                // unsupported.
                token = Base64.encodeToString((pushKey + ":" + pushSecret).getBytes(), Base64.NO_WRAP);
            }
            this.token = token;
        }

        @NonNull
        public Builder packageName(@Nullable String packageName) {
            this.packageName = packageName;
            return this;
        }

        @NonNull
        public Builder okHttpClient(@Nullable OkHttpClient okHttpClient) {
            this.okHttpClient = okHttpClient;
            return this;
        }

        @NonNull
        public Builder moshi(@Nullable Moshi moshi) {
            this.moshi = moshi;
            return this;
        }

        @NonNull
        public Builder picasso(@Nullable Picasso picasso) {
            this.picasso = picasso;
            return this;
        }

        @NonNull
        public Builder executor(@Nullable Executor executor) {
            this.executor = executor;
            return this;
        }

        @NonNull
        public Builder baseUrl(@Nullable String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        /**
         * If true, extra logging will be enabled for network requests.
         */
        @NonNull
        public Builder extraLoggingEnabled(boolean extraLoggingEnabled) {
            this.extraLoggingEnabled = extraLoggingEnabled;
            return this;
        }

        /**
         * Fills defaults and adds the authentication, and optionally logging, interceptors; the
         * order matters for the Picasso default below.
         */
        @NonNull
        Jacapush build() {
            if (packageName == null) {
                packageName = context.getPackageName();
            }
            if (okHttpClient == null) {
                okHttpClient = new OkHttpClient.Builder().build();
            }
            if (picasso == null) {
                // The default Picasso is built from the client before the interceptors are added;
                // newBuilder leaves that client unchanged, so image downloads carry no
                // Authorization header.
                picasso = new Picasso.Builder(context).downloader(new OkHttp3Downloader(okHttpClient)).build();
            }
            final OkHttpClient.Builder builder = okHttpClient.newBuilder()
                    .addInterceptor(new AuthenticationInterceptor(token));
            // Level BODY logs full request and response bodies of API calls.
            if (extraLoggingEnabled) {
                HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
                httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                builder.addInterceptor(httpLoggingInterceptor);
            }
            okHttpClient = builder.build();

            if (moshi == null) {
                moshi = new Moshi.Builder().build();
            }

            if (executor == null) {
                // A cached pool creates threads as needed, so concurrent topic refreshes and
                // database writes can run in parallel.
                executor = Executors.newCachedThreadPool();
            }

            if (baseUrl == null) {
                baseUrl = BASE_URL;
            }

            return new Jacapush(context, packageName, okHttpClient, moshi, picasso, executor, baseUrl);
        }
    }

    /**
     * Adds the prebuilt Basic Authorization header to every request sent through the API client.
     */
    private static class AuthenticationInterceptor implements Interceptor {
        private final String authenticationHeader;

        AuthenticationInterceptor(String token) {
            this.authenticationHeader = "Basic " + token;
        }

        @Override
        public @NonNull okhttp3.Response intercept(@Nonnull Chain chain) throws IOException {
            return chain.proceed(
                    chain.request()
                            .newBuilder()
                            .addHeader("Authorization", authenticationHeader)
                            .build()
            );
        }
    }

    /**
     * WorkManager job that reports a received event; it needs the singleton, so initialize must
     * have run in the process before the job executes.
     */
    public static class MessageReceivedWorker extends Worker {

        public MessageReceivedWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
            super(context, workerParams);
        }

        @Override
        public @NonNull
        Result doWork() {
            try {
                // 0 means no id, which callMessageReceived accepts without a network call.
                int messageId = getInputData().getInt(DATA_MESSAGE_ID, 0);
                if (getInstance().callMessageReceived(messageId)) {
                    return Result.success();
                }
                return Result.failure();
            } catch (IOException e) {
                Log.w(TAG, "received event failed", e);
                // Only network failures are retried; server rejections end the job with failure.
                return Result.retry();
            }
        }
    }

    /**
     * Implemented by the host app to open a push message's link; called from handleIntent.
     */
    public interface PushLinkHandler {
        void openPushLink(@NonNull String linkUrl);
    }

    /**
     * Source of the random delay in onMessageReceived.
     */
    private final Random random = new Random();
}
