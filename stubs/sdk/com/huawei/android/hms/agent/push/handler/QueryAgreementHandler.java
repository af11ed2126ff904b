/*
 * Stand-in for the Huawei HMS agent (com.huawei.android.hms.agent, not served by Maven Central):
 * the result code of asking whether the user agreed to the push terms.
 */
package com.huawei.android.hms.agent.push.handler;

public interface QueryAgreementHandler {
    void onResult(int rtnCode);
}
