/*
 * Reacts to network broadcasts. With a network it asks GpbClient to reconnect; without one it
 * feeds a type 11, status 1215 status event into onStatEvent, which also reconnects and notifies
 * status listeners. Any exception is caught and printed.
 */
package com.cydalin.core.gpb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cydalin.common.util.NetworkUtils;
import com.cydalin.core.gpb.bean.StatEvent;

public class GpbClient$GPBNetworkConnectChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
             if (NetworkUtils.isNetworkAvailable(context)) {
                GpbClient.getInstance().reconnectService();
            } else {
                StatEvent se = new StatEvent();
                se.setType(11);
                se.setStatus(1215);
                GpbClient.getInstance().onStatEvent(se);
                Log.d("HH", "无网络连接!");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
