/*
 * Stand-in for the Huawei HMS agent (com.huawei.android.hms.agent, not served by Maven Central):
 * the result code of connecting to the HMS service.
 */
package com.huawei.android.hms.agent.common.handler;

public interface ConnectHandler {
    void onConnect(int rst);
}
