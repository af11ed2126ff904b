/*
 * Turns callbacks of the P2P library into app broadcasts: a rejected call carries its reason, and
 * a friends-status answer carries two parallel arrays of contact ids and states. The static send
 * is shared with SettingListener and broadcasts through the application.
 */
package com.cydalin.ehouse.ui.ipc.fragment;

import android.app.Application;
import android.content.Intent;

import com.cydalin.common.util.LogUtils;
import com.cydalin.main.AppContext;
import com.p2p.core.P2PInterface.IP2P;

/**
 * Call and presence events of the camera P2P link, handed on as the "com.yoosee.*" broadcasts
 * that the monitor screens register for.
 */
public class P2PListener implements IP2P {
    private static final String TAG = "P2PListener";

    @Override
    public void vReject(String reason) {
        LogUtils.d(TAG, "reject:" + reason);
        Intent intent = new Intent("com.yoosee.P2P_REJECT");
        intent.putExtra("reason", reason);
        send(intent);
    }

    @Override
    public void vRetFriendsStatus(String[] contactIds, int[] status) {
        Intent intent = new Intent("com.yoosee.GET_FRIENDS_STATE");
        intent.putExtra("contactIds", contactIds);
        intent.putExtra("status", status);
        send(intent);
    }

    /**
     * With no application available the intent is dropped without any log.
     */
    static void send(Intent intent) {
        Application app = AppContext.getInstance().getApplication();
        if (app != null) {
            app.sendBroadcast(intent);
        }
    }
}
