/*
 * Starts a WeChat Pay payment: pay copies the order fields, plus the configured app id, into an
 * OpenSDK PayReq and hands it to the WeChat app. This class does not report the payment outcome;
 * pay returns once the request is sent.
 */
package com.cydalin.business.pay2;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.cydalin.common.log.SpLogger;
import com.cydalin.main.ApplicationHelper;
import com.cydalin.spotmau.main.App;

public class WeChatPay {

    private static PayReq buildPayRequest(String nonceStr, String packageValue, String partnerId, String prepayId, String sign, String timeStamp) {
        PayReq request = new PayReq();

        request.appId = App.getInstance().getConfig().getWeChatAppId();
        request.partnerId = partnerId;
        request.prepayId = prepayId;
        request.packageValue = packageValue;
        request.nonceStr = nonceStr;
        request.timeStamp = timeStamp;
        request.sign = sign;
        return request;
    }

    public static void pay(String nonce, String packaged, String partnerId, String prepayId, String sign, String timeStamp) {
        PayReq request = buildPayRequest(nonce, packaged, partnerId, prepayId, sign, timeStamp);

        IWXAPI weChatWrapper = WXAPIFactory.createWXAPI(ApplicationHelper.getInstance().getApplication(), null);
        // registerApp supplies the app id that createWXAPI was given as null, and it must come
        // before sendReq.
        weChatWrapper.registerApp(App.getInstance().getConfig().getWeChatAppId());
        weChatWrapper.sendReq(request);
        SpLogger.logDebug("WXPay", "pay: partnerId=" + partnerId);
    }
}
