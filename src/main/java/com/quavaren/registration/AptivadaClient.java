/*
 * Wraps the AptivadaService calls that Retrofit builds with a Gson converter, and enqueues each
 * one so it runs asynchronously. signIn is the only method that changes state: it stores the
 * access token from a successful response. updateUser then sends that token in its authorization
 * header, so it needs an earlier successful signIn to carry a real token. Sign-up, sign-in and
 * password reset need no earlier call.
 */
package com.quavaren.registration;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.quavaren.wallaby.feature.Registration;

import java.util.Collections;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Signs users up and in through AptivadaService. Every request carries the API key and the
 * account ID as client_id; sign-up and update carry the registration attribute. Results go back
 * through the caller's callback.
 */
public class AptivadaClient extends RegistrationClient {

    private final AptivadaService service;
    private final String apiKey;
    private final String accountId;
    private final Map<String, String> registrationAttributes;
    /**
     * Null until a signIn succeeds. A later success overwrites it; a failed sign-in leaves it as
     * it was.
     */
    private String accessToken;

    public AptivadaClient(FragmentActivity fragmentActivity, RegistrationFeatureProvider provider,
            Registration feature, String apiKey, String accountId, String regAttributeKey,
            String regAttributeValue, boolean showOnLaunch, String baseUrl) {
        super(fragmentActivity, provider, feature, showOnLaunch);
        this.apiKey = apiKey;
        this.accountId = accountId;
        // One immutable key/value pair, built once and sent unchanged with every sign-up and
        // update request.
        registrationAttributes = Collections.singletonMap(regAttributeKey, regAttributeValue);
        // Retrofit's builder throws IllegalArgumentException right here, when the client is
        // constructed, if baseUrl is malformed or does not end with "/".
        service = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(AptivadaService.class);
    }

    public void signUp(String firstName, String lastName, String email, String password, String zip,
            String birthday, boolean female, @NonNull Callback<AptivadaService.UserResponse> callback) {
        AptivadaService.NewUser user = new AptivadaService.NewUser(firstName, lastName, email, password,
                zip, birthday, female, registrationAttributes);
        // The callback gets the response as it is; unlike signIn, a sign-up stores no token.
        service.signUp(apiKey, new AptivadaService.NewUserRequest(accountId, user)).enqueue(callback);
    }

    /**
     * On success the access token is kept for updateUser.
     */
    public void signIn(String email, String password, @NonNull final Callback<AptivadaService.UserResponse> callback) {
        service.signIn(apiKey, new AptivadaService.UserCredentials(accountId, email, password))
                .enqueue(new Callback<AptivadaService.UserResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<AptivadaService.UserResponse> call,
                            @NonNull Response<AptivadaService.UserResponse> response) {
                        AptivadaService.UserResponse body = response.body();
                        // A token is kept only when the body parsed, reports success and holds a
                        // token. An HTTP error gives a null body and leaves any earlier token in
                        // place.
                        if (body != null && body.isSuccess() && body.getAccessToken() != null) {
                            accessToken = body.getAccessToken();
                        }
                        // The token is stored before the caller is notified, so a callback that
                        // calls updateUser right away already sends the new token.
                        callback.onResponse(call, response);
                    }

                    @Override
                    public void onFailure(@NonNull Call<AptivadaService.UserResponse> call, @NonNull Throwable t) {
                        // Network and conversion failures are passed straight on, and the stored
                        // token stays unchanged.
                        callback.onFailure(call, t);
                    }
                });
    }

    public void resetPassword(String email, @NonNull Callback<AptivadaService.ResetPasswordResponse> callback) {
        // Needs no sign-in: only the API key and the account ID go with the email.
        service.resetPassword(apiKey, new AptivadaService.ResetPasswordRequest(email, accountId)).enqueue(callback);
    }

    /**
     * Sends the registration attribute for the signed-in user, with the token signIn kept.
     */
    public void updateUser(@NonNull Callback<AptivadaService.UpdateUserResponse> callback) {
        // The header is built from the stored token at call time, so it uses whichever sign-in
        // succeeded last.
        service.updateUser(apiKey, AptivadaService.UpdateUserRequest.authorizationHeader(String.valueOf(accessToken)),
                new AptivadaService.UpdateUserRequest(accountId, registrationAttributes)).enqueue(callback);
    }
}
