/*
 * One result method per kind of subscription request.
 */
package com.cydalin.smessage.api;

import com.cydalin.smessage.bean.Subscription;

import java.util.ArrayList;

/**
 * Results of the message subscription requests; errorCode 200 is success.
 */
public interface SubscribeCallback {

    /**
     * MessageMaster passes a null subscriptionId when the call failed or the answer had no body.
     */
    void onCreateResult(int errorCode, boolean isSuc, String subscriptionId);

    void onUpdateResult(int errorCode, boolean isSuc);

    void onDeleteResult(int errorCode, boolean isSuc);

    void onQueryResult(int errorCode, boolean isSuc, ArrayList<Subscription> subList);
}
