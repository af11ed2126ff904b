/*
 * Handles vivo push callbacks. A registration id is reported under the vivo brand name, and a
 * clicked notification's "ex" parameter is parsed into an SMessage and opened through
 * MessageNotifyManager and HomeGoAction.
 */
package com.cydalin.ui.message.push;

import android.content.Context;

import com.google.gson.Gson;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.cydalin.common.log.SpLogger;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.ui.message.notify.MessageNotifyManager;
import com.cydalin.ui.message.notify.go.GoMessage;
import com.cydalin.ui.message.notify.go.HomeGoAction;
import com.cydalin.ui.push.PushTokenReporter;

import java.util.Map;

public class VivoPushMessageReceiver extends OpenClientPushMessageReceiver {
    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
        SpLogger.logDebug("PushMessageReceiver", "onNotificationMessageClicked:" + msg);
        Map<String, String> map = msg.getParams();
        Gson gson = new Gson();
        // The SMessage JSON travels as a string under the "ex" key of the notification's params
        // map, the same payload shape the other brands use.
        SMessage sMessage = gson.fromJson(map.get("ex"), SMessage.class);

        GoMessage goMessage = MessageNotifyManager.buildNotifyData(sMessage, MessageNotifyManager.toJson(sMessage));
        HomeGoAction action = new HomeGoAction(context, goMessage.type);
        action.startAction(goMessage);
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        SpLogger.logDebug("PushMessageReceiver", "onReceiveRegId: " + regId);
        // 上报推送token
        PushTokenReporter.report(regId, PushBrand.VIVO.getBrandName());
    }
}
