// A plain stand-in for the Aptivada API that AptivadaClient talks to (a sign-in service is not
// rebuilt), for runs and tests on loopback: an OkHttp MockWebServer dispatcher. It takes requests
// with its API key and client ID only, keeps the users that sign up, gives an access token on a
// right password, resets the password of a known email and takes an update only with a token it
// gave.
package com.quavaren.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A request gets 403 unless its x-api-key header and the client_id in its JSON body match the
 * constructor's values, and an empty body fails too. Users are kept in memory by email, and each
 * token from /oauth/token maps back to an email, which /userupdate uses to merge the sent
 * attributes into that user. JSON replies carry status success or failed, and a success carries a
 * profile built from the stored user. dispatch and user share one lock, so a test can read a user
 * while requests run.
 */
public class AptivadaServer extends Dispatcher {

    private final Gson gson = new Gson();
    private final String apiKey;
    private final String clientId;
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();

    public AptivadaServer(String apiKey, String clientId) {
        this.apiKey = apiKey;
        this.clientId = clientId;
    }

    /** The user kept under this email, as signed up and updated, or null. */
    public synchronized JsonObject user(String email) {
        return users.get(email);
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        JsonObject body = gson.fromJson(request.getBody().readUtf8(), JsonObject.class);
        if (!apiKey.equals(request.getHeader("x-api-key")) || body == null
                || !clientId.equals(string(body, "client_id"))) {
            return new MockResponse().setResponseCode(403);
        }
        switch (request.getRequestUrl().encodedPath()) {
            case "/signup": {
                JsonObject user = body.getAsJsonObject("user");
                String email = string(user, "email");
                if (email == null || users.containsKey(email)) {
                    return answer(failed("user exists or has no email"));
                }
                users.put(email, user);
                return answer(withUser(success(), "user", email));
            }
            case "/oauth/token": {
                JsonObject user = users.get(string(body, "username"));
                if (user == null || !string(user, "password").equals(string(body, "password"))) {
                    return answer(failed("wrong email or password"));
                }
                String token = UUID.randomUUID().toString();
                tokens.put(token, string(user, "email"));
                JsonObject answer = withUser(success(), "user", string(user, "email"));
                answer.addProperty("access_token", token);
                return answer(answer);
            }
            case "/password_reset": {
                String email = string(body, "username");
                if (!users.containsKey(email)) {
                    return answer(failed("unknown user"));
                }
                JsonObject answer = success();
                answer.addProperty("user", email);
                return answer(answer);
            }
            case "/userupdate": {
                String header = request.getHeader("Authorization");
                String email = header == null ? null : tokens.get(header.replaceFirst("^Bearer ", ""));
                if (email == null) {
                    return answer(failed("invalid access token"));
                }
                JsonObject user = users.get(email);
                JsonObject attributes = user.has("attributes") ? user.getAsJsonObject("attributes") : new JsonObject();
                for (Map.Entry<String, com.google.gson.JsonElement> entry : body.getAsJsonObject("attributes").entrySet()) {
                    attributes.add(entry.getKey(), entry.getValue());
                }
                user.add("attributes", attributes);
                return answer(withUser(success(), "profile", email));
            }
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    private JsonObject withUser(JsonObject answer, String name, String email) {
        JsonObject user = users.get(email);
        JsonObject profile = new JsonObject();
        profile.addProperty("user", email);
        profile.addProperty("first_name", string(user, "first_name"));
        profile.addProperty("last_name", string(user, "last_name"));
        profile.addProperty("email", email);
        answer.add(name, profile);
        return answer;
    }

    private static String string(JsonObject object, String name) {
        return object != null && object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : null;
    }

    private static JsonObject success() {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        return answer;
    }

    private static JsonObject failed(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "failed");
        answer.addProperty("message", message);
        return answer;
    }

    private MockResponse answer(JsonObject answer) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(answer));
    }
}
