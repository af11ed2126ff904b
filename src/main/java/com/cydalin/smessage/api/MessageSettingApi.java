/*
 * Retrofit endpoints for the message center. They read and replace a family's do-not-disturb
 * settings, with the family id in the path, and create, update, delete and list message
 * subscriptions. Update and delete address a subscription by subId; delete and list turn each
 * entry of their string map into one query parameter.
 */
package com.cydalin.smessage.api;

import com.cydalin.smessage.bean.MessageDisturbSettings;
import com.cydalin.smessage.bean.Subscription;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface MessageSettingApi {


    @GET("/v5/msgcent/setting/home/{familyId}")
    Call<MessageDisturbSettings> getMessageSetting(@Path("familyId") int familyId);

    /**
     * PUT sends the full settings object as the body.
     */
    @PUT("/v5/msgcent/setting/home/{familyId}")
    Call<Void> updateMessageSetting(@Path("familyId") int familyId, @Body MessageDisturbSettings request);

    @POST("/v5/msgcent/msg_subscription")
    Call<Subscription> createSubscription(@Body Subscription subscription);

    @PUT("/v5/msgcent/msg_subscription/{subId}")
    Call<Void> updateSubscription(@Path("subId") String subId, @Body Subscription subscription);

    @DELETE("/v5/msgcent/msg_subscription/{subId}")
    Call<Void> deleteSubscription(@Path("subId") String subId, @QueryMap HashMap<String, String> receivers);

    @GET("/v5/msgcent/msg_subscriptions")
    Call<ArrayList<Subscription>> listSubscriptions(@QueryMap HashMap<String, String> parameters);
}
