/*
 * Values for one notification, filled by notifiers and read by their showNotification methods.
 */
package com.cydalin.ui.message.notify;

import android.app.PendingIntent;

public class NotifyParams {
    int notifyId = 0x111;
    boolean cancelPrevious; // 取消前面的通知
    String title;
    String text;
    PendingIntent contentIntent;
    boolean silent; // 不采用声音、振动
    String deviceId;
}
