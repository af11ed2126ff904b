package com.cydalin.business.family.service;

import android.os.Message;

/**
 * Answer of a FamilyService request. On failure msg.arg1 holds the error code of the cloud.
 */
public interface FamilyServiceCallback {

    void onRequestDone(boolean isSuccess, Message msg, Object extraData);
}
