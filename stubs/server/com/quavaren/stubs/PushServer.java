// A small working replacement for the push server that Jacapush's PushApi talks to, for runs and
// tests on loopback: an OkHttp MockWebServer dispatcher. It checks the Basic credential made from
// key:secret, keeps the registered devices, the topics it is given, each device's subscriptions
// and the events each message got.
package com.quavaren.stubs;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A request gets 401 unless its Authorization header equals the Basic credential built in the
 * constructor. Method and path then pick a handler, and unreadable or wrongly typed JSON gives 400
 * instead of an exception. Topics come only from addTopic, and GET /topics lists them in insertion
 * order with a subscribed flag for the device asked about, counting each call in topicRequests.
 * Subscriptions and events are refused for a device that has not registered, and a subscription
 * batch naming an unknown topic changes nothing. Every method holds the same lock, so a test can
 * read state while the server runs.
 */
public class PushServer extends Dispatcher {

    private final JsonAdapter<Map<String, Object>> json = new Moshi.Builder().build()
            .adapter(Types.newParameterizedType(Map.class, String.class, Object.class));
    private final String credential;
    private final Map<Integer, Map<String, Object>> topics = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> devices = new HashMap<>();
    private final Map<String, Set<Integer>> subscriptions = new HashMap<>();
    private final Map<Integer, List<String>> events = new HashMap<>();
    private int topicRequests;

    public PushServer(String key, String secret) {
        credential = Credentials.basic(key, secret);
    }

    public synchronized void addTopic(int topicId, String name, String displayName, String description) {
        Map<String, Object> topic = new LinkedHashMap<>();
        topic.put("topic_id", topicId);
        topic.put("name", name);
        topic.put("display_name", displayName);
        topic.put("description", description);
        topics.put(topicId, topic);
    }

    /** The registration the device last sent, or null. */
    public synchronized Map<String, Object> device(String deviceId) {
        return devices.get(deviceId);
    }

    public synchronized Set<Integer> subscriptions(String deviceId) {
        return new HashSet<>(subscriptions.getOrDefault(deviceId, new HashSet<>()));
    }

    /** Each event a message got, as "event device_id". */
    public synchronized List<String> events(int messageId) {
        return new ArrayList<>(events.getOrDefault(messageId, new ArrayList<>()));
    }

    public synchronized int topicRequests() {
        return topicRequests;
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        if (!credential.equals(request.getHeader("Authorization"))) {
            return new MockResponse().setResponseCode(401);
        }
        HttpUrl url = request.getRequestUrl();
        try {
            switch (request.getMethod() + " " + url.encodedPath()) {
                case "POST /devices":
                    return register(json.fromJson(request.getBody().readUtf8()));
                case "GET /topics":
                    return topics(url.queryParameter("device_id"));
                case "POST /subscriptions":
                    return subscribe(json.fromJson(request.getBody().readUtf8()));
                case "POST /events":
                    return event(json.fromJson(request.getBody().readUtf8()));
                default:
                    return new MockResponse().setResponseCode(404);
            }
        } catch (IOException | RuntimeException e) {
            return new MockResponse().setResponseCode(400);
        }
    }

    private MockResponse register(Map<String, Object> registration) {
        String deviceId = (String) registration.get("device_id");
        if (deviceId == null || registration.get("token") == null) {
            return answer(false, "device_id and token are required");
        }
        devices.put(deviceId, registration);
        return answer(true, "registered " + deviceId);
    }

    private MockResponse topics(String deviceId) {
        Set<Integer> subscribed = subscriptions.getOrDefault(deviceId, new HashSet<>());
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> topic : topics.values()) {
            Map<String, Object> copy = new LinkedHashMap<>(topic);
            copy.put("subscribed", subscribed.contains(topic.get("topic_id")));
            list.add(copy);
        }
        topicRequests++;
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("topics", list);
        return new MockResponse().setBody(json.toJson(body));
    }

    @SuppressWarnings("unchecked")
    private MockResponse subscribe(Map<String, Object> update) {
        String deviceId = (String) update.get("device_id");
        if (!devices.containsKey(deviceId)) {
            return answer(false, "unknown device " + deviceId);
        }
        List<Map<String, Object>> list = (List<Map<String, Object>>) update.get("subscriptions");
        for (Map<String, Object> subscription : list) {
            if (!topics.containsKey(((Number) subscription.get("topic_id")).intValue())) {
                return answer(false, "unknown topic " + subscription.get("topic_id"));
            }
        }
        Set<Integer> subscribed = subscriptions.computeIfAbsent(deviceId, id -> new HashSet<>());
        for (Map<String, Object> subscription : list) {
            int topicId = ((Number) subscription.get("topic_id")).intValue();
            if (Boolean.TRUE.equals(subscription.get("subscribed"))) {
                subscribed.add(topicId);
            } else {
                subscribed.remove(topicId);
            }
        }
        return answer(true, "updated " + list.size());
    }

    private MockResponse event(Map<String, Object> event) {
        String deviceId = (String) event.get("device_id");
        if (!devices.containsKey(deviceId)) {
            return answer(false, "unknown device " + deviceId);
        }
        int messageId = ((Number) event.get("message_id")).intValue();
        events.computeIfAbsent(messageId, id -> new ArrayList<>()).add(event.get("event") + " " + deviceId);
        return answer(true, "logged");
    }

    private MockResponse answer(boolean success, String message) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("success", success);
        body.put("message", message);
        return new MockResponse().setBody(json.toJson(body));
    }
}
