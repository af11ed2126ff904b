package com.cydalin.ehouse.ui.usr.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.cydalin.common.util.AppUtil;

public class UserinfoNotifyReceiver extends BroadcastReceiver {
    private static final String TAG = UserinfoNotifyReceiver.class.getSimpleName();

    public Handler handler;
    private  Context context;

    /**
     * 接收广播
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        String action = intent.getAction();
        Log.d(TAG, "action:" + action);
        // Only this action reacts, and only while the app is in the foreground. The check uses the
        // context this broadcast arrives with. handler must be set before such a broadcast
        // arrives.
        if("com.e1719.app.view.SHOW_LOGOUT_DIALOG".equals( action )&& !AppUtil.isAppInBackground(this.context)){
            handler.sendEmptyMessage(0);
        }
    }

}
