/*
 * Tests the push client end to end under Robolectric. A MockWebServer answers with the PushServer
 * stub, and each test checks the stub's recorded devices, subscriptions and events against the
 * LiveData Jacapush exposes. Each test starts with a cleared singleton and its own WorkManager,
 * registers, then feeds messages through MessagingService as FCM would. Await.until pumps the main
 * looper to wait for asynchronous results. Received-message work runs by hand through
 * runReceivedWork.
 */
package com.quavaren.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Intent;

import androidx.lifecycle.LiveData;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.firebase.messaging.RemoteMessage;
import com.quavaren.Await;
import com.quavaren.jacapush.R;
import com.quavaren.push.model.Message;
import com.quavaren.push.model.Status;
import com.quavaren.push.model.Topic;
import com.quavaren.stubs.PushServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class JacapushTest {

    /**
     * Started in setUp and shut down in tearDown. Its dispatcher is the stub, so PushServer
     * answers every request the client sends.
     */
    private final MockWebServer web = new MockWebServer();
    /**
     * Built with the key and secret that start("secret") uses; start("wrong") passes another
     * secret, which the stub refuses with 401.
     */
    private final PushServer server = new PushServer("key", "secret");
    private Application app;
    private WorkManagerImpl workManager;
    private String deviceId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        forgetInstance();
        // The host starts WorkManager through its initializer provider, which Robolectric skips.
        Configuration configuration = new Configuration.Builder().build();
        // setDelegate makes this the instance WorkManager hands out, so enqueued work lands where
        // runReceivedWork and the tag queries look.
        workManager = new WorkManagerImpl(app, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true);
        WorkManagerImpl.setDelegate(workManager);
        // Two topics, the second with a null description, so the tests expect topic lists of size
        // 2.
        server.addTopic(1, "news", "News", "Breaking news");
        server.addTopic(2, "sports", "Sports", null);
        web.setDispatcher(server);
        web.start();
        // InstanceId writes the ID file once and returns the same value on every later call, so
        // this matches the ID the server stub keys its records by.
        deviceId = InstanceId.get(app);
    }

    /** A new process: Robolectric keeps static fields from one test to the next. */
    private static void forgetInstance() throws Exception {
        Field instance = Jacapush.class.getDeclaredField("__instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        web.shutdown();
    }

    /**
     * Registration begins as soon as initialize runs; callers learn how it ended from the last log
     * message.
     */
    private Jacapush start(String secret) {
        // One background thread: the registration's topic fetch runs before any the test asks for.
        Jacapush.initialize(new Jacapush.Builder(app, "key", secret).baseUrl(web.url("/").toString())
                .executor(Executors.newSingleThreadExecutor()));
        return Jacapush.getInstance();
    }

    private Jacapush startRegistered() {
        Jacapush jacapush = start("secret");
        // Waits for the last log message to mention success, and fails the test after Await's 10 s
        // limit.
        Await.until(() -> jacapush.getLastLogMessage().getValue().contains("success"));
        return jacapush;
    }

    /**
     * Room may first emit an empty or older list, so this waits for an emission of the expected
     * size and returns the latest one. For example, with size 2, an empty first emission is
     * skipped.
     */
    private static List<Topic> observe(LiveData<List<Topic>> liveData, int size) {
        List<List<Topic>> values = new ArrayList<>();
        liveData.observeForever(values::add);
        Await.until(() -> !values.isEmpty() && values.get(values.size() - 1).size() == size);
        return values.get(values.size() - 1);
    }

    /**
     * Finds a topic by ID, not position, because "SELECT * FROM Topic" has no ORDER BY and does
     * not fix the row order.
     */
    private static Topic topic(List<Topic> topics, int topicId) {
        for (Topic topic : topics) {
            if (topic.getTopicId() == topicId) {
                return topic;
            }
        }
        throw new AssertionError("no topic " + topicId);
    }

    /**
     * Takes keys and values in alternating order: ("message_id", "7", "body", "Hello") becomes
     * {message_id=7, body=Hello}.
     */
    private void receive(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // A fresh service for each message, built through Robolectric so its onCreate runs before
        // the message is delivered.
        Robolectric.buildService(MessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("sender", "fcm-1", null, data));
    }

    private List<Notification> notifications() {
        // Reads the shadow NotificationManager's record, so each call sees every notification
        // posted so far in the test.
        return shadowOf((NotificationManager) app.getSystemService(app.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Runs each MessageReceivedWorker enqueued so far, as WorkManager does once the network is up. */
    private void runReceivedWork() throws Exception {
        // Work is found by the worker's class name as its tag, and startWork runs each item at
        // once, whatever its constraints.
        for (WorkInfo info : workManager.getWorkInfosByTag(Jacapush.MessageReceivedWorker.class.getName()).get()) {
            workManager.startWork(info.getId().toString());
        }
    }

    @Test
    public void initializeRegistersTheDeviceAndCachesTopics() {
        Jacapush jacapush = startRegistered();

        // The stub's record of this device, keyed by the same ID; its fields show what the client
        // sent at registration.
        Map<String, Object> device = server.device(deviceId);
        assertEquals("com.quavaren.wallaby", device.get("app_id"));
        assertEquals("1.0", device.get("app_version"));
        assertEquals("android", device.get("platform"));
        // The log line must quote the very token the server stored, which ties it to this
        // registration.
        assertTrue(jacapush.getLastLogMessage().getValue().startsWith("Register Device with token: " + device.get("token")));
        List<Topic> topics = observe(jacapush.getTopics(), 2);
        assertEquals(Arrays.asList("News", "Sports"), Arrays.asList(topic(topics, 1).getDisplayName(), topic(topics, 2).getDisplayName()));
        // The registration's fetch filled the cache, which getTopics serves without asking again.
        Await.until(() -> ShadowLog.getLogsForTag("Jacapush").stream().anyMatch(log -> log.msg.equals("getTopics up to date")));
        // A count above 1 would mean getTopics fetched again instead of serving the cache.
        assertEquals(1, server.topicRequests());
    }

    @Test
    public void aRefusedCredentialFailsRegistrationAndTopics() {
        Jacapush jacapush = start("wrong");
        // The stub refuses the wrong secret with 401, so it stores no device under this ID.
        Await.until(() -> jacapush.getLastLogMessage().getValue().contains("failed: 401"));
        assertNull(server.device(deviceId));

        jacapush.getTopics();
        // With the device never registered, the topic fetch fails as well, and the status settles
        // on ERROR.
        Await.until(() -> jacapush.getTopicStatus().getValue() == Status.ERROR);
    }

    @Test
    public void reloadTopicsFetchesAgain() {
        Jacapush jacapush = startRegistered();
        observe(jacapush.getTopics(), 2);

        jacapush.reloadTopics();
        // The registration's fetch was request 1, so 2 is the reload; NONE afterwards shows the
        // refresh ended without error.
        Await.until(() -> server.topicRequests() == 2 && jacapush.getTopicStatus().getValue() == Status.NONE);
    }

    @Test
    public void updateSubscriptionChangesTheServerThenTheRow() {
        Jacapush jacapush = startRegistered();
        LiveData<List<Topic>> topics = jacapush.getTopics();

        jacapush.updateSubscription(topic(observe(topics, 2), 1), true);
        // Awaited rather than asserted at once: the row turns subscribed only after the server's
        // answer has come back.
        Await.until(() -> topic(topics.getValue(), 1).isSubscribed());
        // Copied into a list so equals compares the stub's subscriptions, in order, against just
        // topic 1.
        assertEquals(Arrays.asList(1), new ArrayList<>(server.subscriptions(deviceId)));
    }

    @Test
    public void updateSubscriptionsSendsTheListAndARefusalLeavesTheRows() throws Exception {
        Jacapush jacapush = startRegistered();
        LiveData<List<Topic>> topics = jacapush.getTopics();
        List<Topic> cached = observe(topics, 2);

        // Both topics go in one update, and the wait lasts until both cached rows read subscribed.
        jacapush.updateSubscriptions(Arrays.asList(topic(cached, 1).withSubscribed(true), topic(cached, 2).withSubscribed(true)));
        Await.until(() -> topic(topics.getValue(), 1).isSubscribed() && topic(topics.getValue(), 2).isSubscribed());
        assertEquals(2, server.subscriptions(deviceId).size());

        // Topic 99 is unknown to the server, which refuses the whole update.
        int requests = web.getRequestCount();
        // Sends topic 1 unsubscribed beside unknown topic 99. Had the update been applied, topic 1
        // would read unsubscribed afterwards.
        jacapush.updateSubscriptions(Arrays.asList(topic(cached, 1), new Topic(99, "x", "X", null, true)));
        // A refused update gives no signal to wait on. So the test waits for the request, sleeps
        // 300 ms for the reply, then pumps the looper once more.
        Await.until(() -> web.getRequestCount() > requests);
        Thread.sleep(300);
        Await.until(() -> true);
        assertTrue(topic(topics.getValue(), 1).isSubscribed());
        // Still 2: the refusal left the server's subscriptions as they were.
        assertEquals(2, server.subscriptions(deviceId).size());
    }

    @Test
    public void aMessageIsShownAndItsReceiptSent() throws Exception {
        Jacapush jacapush = startRegistered();
        // A message without media is posted within this call, so the count can be checked without
        // waiting.
        receive("message_id", "7", "body", "Hello");

        assertEquals(1, notifications().size());
        assertEquals("Hello", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        // The receipt is sent by the queued MessageReceivedWorker, so nothing reaches the server
        // until that worker runs.
        runReceivedWork();
        Await.until(() -> server.events(7).equals(Arrays.asList("Received " + deviceId)));
    }

    @Test
    public void disabledPostsNothingButStillReportsReceiptAndStaysOffAfterARestart() throws Exception {
        startRegistered().setEnabled(false);
        receive("message_id", "8", "body", "Quiet");

        assertEquals(0, notifications().size());
        runReceivedWork();
        // A receipt is still sent while disabled: exactly one event for message 8.
        Await.until(() -> server.events(8).size() == 1);

        forgetInstance();
        // Still false after the singleton is cleared and rebuilt, so the enabled flag is kept
        // outside the instance.
        assertFalse(start("secret").isEnabled());
    }

    @Test
    public void badMessagesAreDropped() throws Exception {
        startRegistered();
        // A message ID that is not a number, then a message with no body: both are dropped before
        // any notification or receipt work is made.
        receive("message_id", "abc", "body", "Hello");
        receive("message_id", "9");

        assertEquals(0, notifications().size());
        // No work tagged with the receipt worker exists, so neither message would ever send a
        // receipt.
        assertTrue(workManager.getWorkInfosByTag(Jacapush.MessageReceivedWorker.class.getName()).get().isEmpty());
    }

    @Test
    public void aMessageWithMediaGoesThroughNotificationServiceAsABigPicture() throws Exception {
        startRegistered();
        // A second server gives the launcher icon as the picture; one queued response answers
        // exactly one request.
        MockWebServer images = new MockWebServer();
        try (InputStream png = app.getResources().openRawResource(R.drawable.ic_launcher)) {
            images.enqueue(new MockResponse().setBody(new Buffer().readFrom(png)));
        }
        images.start();
        Message message = new Message(10, "Look", null, images.url("/picture.png").toString());
        receive("message_id", "10", "body", "Look", "media_url", message.getMediaUrl());

        // Media defers posting: nothing shows until the scheduled NotificationService job runs.
        assertEquals(0, notifications().size());
        assertTrue(((JobScheduler) app.getSystemService(app.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().stream()
                .anyMatch(job -> job.getService().getClassName().equals(NotificationService.class.getName())));
        // The job runs off the main thread, as JobScheduler runs it, with the message it was given.
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        Thread worker = new Thread(() -> service.onHandleWork(
                new Intent().putExtra("com.quavaren.push.EXTRA_NOTIFICATION_MESSAGE", message)));
        worker.start();
        // Waits at most 10 s; the image server shuts down only after the job has had its chance to
        // download.
        worker.join(10_000);
        images.shutdown();

        assertEquals(1, notifications().size());
        // A picture extra shows the image was downloaded and shown as a big picture.
        assertNotNull(notifications().get(0).extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void aNewTokenRegistersAgain() {
        startRegistered();
        // A token refresh registers again, and the stub's device record then holds the new token.
        Robolectric.buildService(MessagingService.class).create().get().onNewToken("new-token");
        Await.until(() -> "new-token".equals(server.device(deviceId).get("token")));
    }

    @Test
    public void aClickOpensTheAppWithTheMessageAndHandsOnItsLink() throws Exception {
        Jacapush jacapush = startRegistered();
        receive("message_id", "11", "body", "Open", "link_url", "https://example.org/story");

        // Sending the content intent stands in for a tap; the click event and the activity start
        // follow from it.
        notifications().get(0).contentIntent.send();
        Await.until(() -> server.events(11).equals(Arrays.asList("Clicked " + deviceId)));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.quavaren.wallaby.MainActivity", started.getComponent().getClassName());

        List<String> links = new ArrayList<>();
        // For a message intent with a link, handleIntent returns true and passes the link on; for
        // a message without one it returns false.
        assertTrue(jacapush.handleIntent(started, links::add));
        assertEquals(Arrays.asList("https://example.org/story"), links);
        assertFalse(jacapush.handleIntent(new Intent().putExtra("com.quavaren.push.EXTRA_PUSH_MESSAGE",
                new Message(12, "No link", null, null)), links::add));
    }
}
