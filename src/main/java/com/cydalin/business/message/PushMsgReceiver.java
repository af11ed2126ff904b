/*
 * Receives a broadcast and parses its pushMsg string extra into a PushBean with Gson; registered
 * is a public static flag that starts out false.
 */
package com.cydalin.business.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.cydalin.core.xmpp.bean.PushBean;

public class PushMsgReceiver extends BroadcastReceiver {

	public static boolean registered = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		 String message = intent.getStringExtra("pushMsg");
		 Gson gson = new Gson();
		 PushBean pushMsg = gson.fromJson(message, PushBean.class);
	}

}
