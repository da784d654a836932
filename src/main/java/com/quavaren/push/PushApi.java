package com.quavaren.push;

import com.quavaren.push.model.DeviceRegistration;
import com.quavaren.push.model.Event;
import com.quavaren.push.model.PushResponse;
import com.quavaren.push.model.SubscriptionUpdate;
import com.quavaren.push.model.TopicList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The push server's API. Paths are relative, so they resolve against the base URL given to
 * Retrofit, which must end with "/".
 */
interface PushApi {

    @POST("devices")
    Call<PushResponse> registerDevice(@Body DeviceRegistration registration);

    @GET("topics")
    Call<TopicList> getTopics(@Query("app_id") String packageName, @Query("device_id") String deviceId);

    @POST("subscriptions")
    Call<PushResponse> updateSubscriptions(@Body SubscriptionUpdate subscriptionUpdate);

    @POST("events")
    Call<PushResponse> logEvent(@Body Event event);
}
