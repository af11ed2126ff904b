package com.cydalin.ui.message.push;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.mcssdk.PushService;
import com.coloros.mcssdk.h.a_2;
import com.coloros.mcssdk.h.b_2;
import com.coloros.mcssdk.h.d;
import com.google.gson.Gson;
import com.cydalin.common.log.Logger2;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.ui.message.notify.MessageNotifyManager;
import com.cydalin.ui.message.notify.go.GoMessage;
import com.cydalin.ui.message.notify.go.HomeGoAction;
import com.cydalin.ui.util.MsgIconResolver;

import org.json.JSONObject;

/**
 * Handles OPPO push callbacks. Only command messages open a screen; app and data messages are only
 * logged.
 */
public class OppoPushService extends PushService {

    @Override
    public void a(Context context, a_2 appMessage) {
        super.a(context, appMessage);
        Logger2.logDebug("OppoPushService", "AppMessage title: " + appMessage.f()
                + "   content: " + appMessage.e());
    }

    @Override
    public void a(Context context, d sptDataMessage) {
        super.a(context, sptDataMessage);
        Logger2.logDebug("OppoPushService", "SptDataMessage description: " + sptDataMessage.f()
                + "   content: " + sptDataMessage.e());
    }

    @Override
    public void a(Context context, b_2 commandMessage) {
        super.a(context, commandMessage);
        Logger2.logDebug("OppoPushService", "CommandMessage params: " + commandMessage.g()
                + "   content: " + commandMessage.f());

        try {
            // params is a JSON object whose "ex" field holds the SMessage JSON, such as
            // {"ex":"{...}"}. Empty params end the call quietly.
            String params = commandMessage.g();
            if (TextUtils.isEmpty(params)) {
                return;
            }
            JSONObject extras = new JSONObject(params);
            // optString returns "" when "ex" is absent, so the empty check also covers a missing
            // key.
            String ex = extras.optString("ex");

            if (TextUtils.isEmpty(ex)) {
                return;
            }
            Gson gson = new Gson();
            SMessage sMessage = gson.fromJson(ex, SMessage.class);

            GoMessage goMessage = MsgIconResolver.buildGoMessage(sMessage, MessageNotifyManager.showNotification(sMessage));
            HomeGoAction action = new HomeGoAction(context, goMessage.type);
            action.startAction(goMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
