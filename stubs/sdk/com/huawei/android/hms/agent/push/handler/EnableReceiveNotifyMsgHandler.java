/*
 * Stand-in for the Huawei HMS agent (com.huawei.android.hms.agent, not served by Maven Central):
 * the result code of switching on notification messages.
 */
package com.huawei.android.hms.agent.push.handler;

public interface EnableReceiveNotifyMsgHandler {
    void onResult(int rtnCode);
}
