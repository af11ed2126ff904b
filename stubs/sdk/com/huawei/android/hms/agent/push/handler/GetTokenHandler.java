/*
 * Stand-in for the Huawei HMS agent (com.huawei.android.hms.agent, not served by Maven Central):
 * the result code of asking for a push token (the token itself comes to PushReceiver.onToken).
 */
package com.huawei.android.hms.agent.push.handler;

public interface GetTokenHandler {
    void onResult(int rtnCode);
}
