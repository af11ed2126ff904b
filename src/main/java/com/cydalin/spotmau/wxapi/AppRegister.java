/*
 * Registers the app with WeChat whenever this receiver gets a broadcast: it builds an IWXAPI with
 * no app id, then registers the pay app id taken from the app config.
 */
package com.cydalin.spotmau.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.cydalin.spotmau.main.App;

public class AppRegister extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
	    final IWXAPI wxapi = WXAPIFactory.createWXAPI(context, null);

	    // 将该app注册到微信
	    wxapi.registerApp(App.getInstance().getConfig().getWxPayAppId());
	}
}
