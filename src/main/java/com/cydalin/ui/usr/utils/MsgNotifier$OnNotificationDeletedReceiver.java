package com.cydalin.ui.usr.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cydalin.common.util.Logger;

/**
 * 通知显示的广播接收响应类
 */
public class MsgNotifier$OnNotificationDeletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Setting the count to zero makes the next grouped notification start counting from the
        // new messages only.
        synchronized (MsgNotifier.class) {
            Logger.debug("MsgNotifier", "OnDeletedReceiver.onReceive:clear notification");
            MsgNotifier.notificationCount = 0;
        }
    }
}
