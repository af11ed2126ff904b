/*
 * Reports whether the WeChat app is installed, asking through an OpenSDK API object made with the
 * configured WeChat app id.
 */
package com.cydalin.business.pay2;

import android.app.Activity;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.cydalin.spotmau.main.App;

public class WeChatInstallChecker {
    public static boolean isWeChatInstalled(Activity activity){
        IWXAPI wXAPI= WXAPIFactory.createWXAPI(activity, App.getInstance().getConfig().getWeChatAppId());
        return wXAPI.isWXAppInstalled();
    }
}
