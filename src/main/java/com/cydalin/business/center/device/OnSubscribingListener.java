/*
 * Outcome callbacks for subscribe and unsubscribe requests, each given the Monitorable, any error
 * status, and an isLocal flag set by the caller.
 */
package com.cydalin.business.center.device;

public interface OnSubscribingListener {
    /**
     * 订阅成功
     */
    void onSubscribeSuccess(Monitorable monitor, boolean isLocal);

    /**
     * 订阅失败
     */
    void onSubscribeFail(Monitorable monitor, int errCode, boolean isLocal);

    /**
     * 取消订阅成功
     */
    void onUnsubscribeSuccess(Monitorable monitor, boolean isLocal);

    /**
     * 取消订阅失败
     */
    void onUnsubscribeFail(Monitorable monitor, int errCode, boolean isLocal);
}
