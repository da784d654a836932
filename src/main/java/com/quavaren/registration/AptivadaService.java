/*
 * Defines a Retrofit interface for a remote registration API covering sign-up, sign-in, password
 * reset and profile-attribute update. Each call is a POST with an x-api-key header and a JSON body
 * whose keys come from the nested classes' field names or their @SerializedName annotations.
 * Callers build one of the immutable request classes, invoke the matching method to get a Call,
 * and read the reply from a response class. That response's isSuccess treats every status except
 * "failed", including a missing one, as success. updateUser also needs an Authorization header,
 * produced from an access token by UpdateUserRequest.authorizationHeader.
 */
package com.quavaren.registration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface AptivadaService {

    /**
     * Retrofit resolves relative paths such as "signup" against a base URL that ends in "/", so
     * the trailing slash is required.
     */
    String BASE_URL = "https://api.aptivada.com/";
    String GENDER_MALE = "M";
    String GENDER_FEMALE = "F";

    /**
     * Each isSuccess below compares this constant against the status, calling equals on the
     * constant so a null status counts as success rather than throwing.
     */
    String STATUS_FAILED = "failed";

    /**
     * Like the others, this returns a Call that sends nothing until it is executed or enqueued.
     */
    @POST("signup")
    Call<UserResponse> signUp(@Header("x-api-key") @NonNull String token,
            @Body @NonNull NewUserRequest newUserRequest);

    @POST("password_reset")
    Call<ResetPasswordResponse> resetPassword(@Header("x-api-key") @NonNull String token,
            @Body @NonNull ResetPasswordRequest resetPasswordRequest);

    /**
     * Sign-in shares UserResponse with sign-up, so both paths yield the same user plus
     * access_token shape.
     */
    @POST("oauth/token")
    Call<UserResponse> signIn(@Header("x-api-key") @NonNull String token,
            @Body @NonNull UserCredentials userCredentials);

    /**
     * The Authorization value must be the full header string from
     * UpdateUserRequest.authorizationHeader, not the bare token.
     */
    @POST("userupdate")
    Call<UpdateUserResponse> updateUser(@Header("x-api-key") @NonNull String token,
            @Header("Authorization") @NonNull String accessTokenHeader,
            @Body @NonNull UpdateUserRequest updateUserRequest);

    /**
     * Pairs the new user with client_id; its constructor is package-private, so only code in this
     * package can build one.
     */
    class NewUserRequest {

        @SerializedName("client_id")
        private final String mClientId;
        private final NewUser user;

        NewUserRequest(String clientId, NewUser user) {
            mClientId = clientId;
            this.user = user;
        }

        public String getClientId() {
            return mClientId;
        }

        public NewUser getUser() {
            return user;
        }
    }

    class NewUser {

        @SerializedName("first_name")
        private final String mFirstName;
        @SerializedName("last_name")
        private final String mLastName;
        private final String email;
        private final String password;
        private final String city;
        private final String state;
        private final String zip;
        private final String address;
        @SerializedName("address_2")
        private final String mAddress2;
        private final String birthday;
        private final String gender;
        /**
         * Kept as the caller's map instance and sent as a nested JSON object of string pairs.
         */
        private final Map<String, String> attributes;

        /**
         * City, state, address and address_2 cannot be supplied here; they are fixed to empty
         * strings below.
         */
        public NewUser(String firstName, String lastName, String email, String password, String zip,
                String birthday, boolean female, Map<String, String> attributes) {

            mFirstName = firstName;
            mLastName = lastName;
            this.email = email;
            this.password = password;
            // Empty strings are still serialized as keys, unlike nulls, so these four fields
            // always appear in the JSON.
            city = "";
            state = "";
            this.zip = zip;
            address = "";
            mAddress2 = "";
            this.birthday = birthday;
            // The boolean maps to exactly two codes: true gives "F" and false gives "M"; no other
            // gender value can be sent.
            gender = female ? GENDER_FEMALE : GENDER_MALE;
            this.attributes = attributes;
        }

        public String getFirstName() {
            return mFirstName;
        }

        public String getLastName() {
            return mLastName;
        }

        public String getEmail() {
            return email;
        }

        public String getPassword() {
            return password;
        }

        public String getCity() {
            return city;
        }

        public String getState() {
            return state;
        }

        public String getZip() {
            return zip;
        }

        public String getAddress() {
            return address;
        }

        public String getAddress2() {
            return mAddress2;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getGender() {
            return gender;
        }

        public Map<String, String> getAttributes() {
            return attributes;
        }
    }

    /**
     * Shared reply of signUp and signIn; every field is nullable, so check isSuccess and
     * null-check user and accessToken before use.
     */
    class UserResponse {

        @Nullable
        private final User user;
        @Nullable
        @SerializedName("access_token")
        private final String accessToken;
        @Nullable
        private final String status;
        @Nullable
        private final String message;

        public UserResponse(@Nullable User user, @Nullable String accessToken,
                @Nullable String status, @Nullable String message) {
            this.user = user;
            this.accessToken = accessToken;
            this.status = status;
            this.message = message;
        }

        @Nullable
        public User getUser() {
            return user;
        }

        @Nullable
        public String getAccessToken() {
            return accessToken;
        }

        @Nullable
        public String getStatus() {
            return status;
        }

        @Nullable
        public String getMessage() {
            return message;
        }

        /**
         * Example: status "failed" gives false, while null or any other string gives true, so a
         * reply missing its status reads as success.
         */
        public boolean isSuccess() {
            return !STATUS_FAILED.equals(status);
        }
    }

    /**
     * Nested user record inside UserResponse and UpdateUserResponse; the user field keeps its name
     * as the JSON key "user".
     */
    class User {

        private final String user;
        @SerializedName("first_name")
        private final String firstName;
        @SerializedName("last_name")
        private final String lastName;
        private final String email;

        public User(String user, String firstName, String lastName, String email) {
            this.user = user;
            this.firstName = firstName;
            this.lastName = lastName;
            this.email = email;
        }

        public String getUser() {
            return user;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getEmail() {
            return email;
        }
    }

    /**
     * The constructor is package-private; the request carries client_id, a profile map and the
     * attributes map.
     */
    class UpdateUserRequest {

        @SerializedName("client_id")
        private final String mClientId;
        private final Map<String, String> profile;
        private final Map<String, String> attributes;

        /**
         * Example: an access token "abc" yields "Bearer abc".
         */
        @NonNull
        static String authorizationHeader(@NonNull String accessToken) {
            return "Bearer " + accessToken;
        }

        UpdateUserRequest(String clientId, Map<String, String> attributes) {
            mClientId = clientId;
            // Always an empty immutable map, so the body carries "profile": {} and only attributes
            // carry changes.
            profile = Collections.emptyMap();
            this.attributes = attributes;
        }

        public String getClientId() {
            return mClientId;
        }

        public Map<String, String> getProfile() {
            return profile;
        }

        public Map<String, String> getAttributes() {
            return attributes;
        }
    }

    /**
     * isSuccess reads status with the same null-tolerant rule as UserResponse.
     */
    class UpdateUserResponse {

        private final User profile;
        private final String status;
        private final String message;

        public UpdateUserResponse(User profile, String status, String message) {
            this.profile = profile;
            this.status = status;
            this.message = message;
        }

        public User getProfile() {
            return profile;
        }

        public String getStatus() {
            return status;
        }

        public String getMessage() {
            return message;
        }

        /**
         * Example: status "failed" gives false; null or any other string gives true.
         */
        public boolean isSuccess() {
            return !STATUS_FAILED.equals(status);
        }
    }

    /**
     * Body of signIn; clientId is sent as client_id, while username and password keep their own
     * names as JSON keys.
     */
    class UserCredentials {

        @SerializedName("client_id")
        private final String clientId;
        private final String username;
        private final String password;

        public UserCredentials(String clientId, String username, String password) {
            this.clientId = clientId;
            this.username = username;
            this.password = password;
        }

        public String getClientId() {
            return clientId;
        }

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }
    }

    class ResetPasswordRequest {

        /**
         * The email is sent under the JSON key "username", not "email".
         */
        @SerializedName("username")
        private final String mEmail;
        @SerializedName("client_id")
        private final String mClientId;

        /**
         * Parameter order is email then client id, the reverse of the other request constructors.
         */
        ResetPasswordRequest(String email, String clientId) {
            mEmail = email;
            mClientId = clientId;
        }

        public String getEmail() {
            return mEmail;
        }

        public String getClientId() {
            return mClientId;
        }
    }

    /**
     * Unlike UserResponse, user here is a plain string rather than a User object.
     */
    class ResetPasswordResponse {

        @Nullable
        private final String user;
        @Nullable
        private final String status;
        @Nullable
        private final String message;

        public ResetPasswordResponse(@Nullable final String user, @Nullable final String status,
                @Nullable final String message) {
            this.user = user;
            this.status = status;
            this.message = message;
        }

        @Nullable
        public String getUser() {
            return user;
        }

        @Nullable
        public String getStatus() {
            return status;
        }

        @Nullable
        public String getMessage() {
            return message;
        }

        /**
         * Example: status "failed" gives false; null or any other string gives true.
         */
        public boolean isSuccess() {
            return !STATUS_FAILED.equals(status);
        }
    }
}
