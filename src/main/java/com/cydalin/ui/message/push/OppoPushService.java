/*
 * Receives OPPO push SDK messages. App and data messages are passed to the SDK base class and
 * logged, while command messages also carry the navigation payload. A command's params string is
 * parsed as a JSON object and its "ex" field as an SMessage. MessageNotifyManager and HomeGoAction
 * then turn that into a screen launch, as the other brands' receivers do.
 */
package com.cydalin.ui.message.push;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.mcssdk.PushService;
import com.coloros.mcssdk.mode.AppMessage;
import com.coloros.mcssdk.mode.CommandMessage;
import com.coloros.mcssdk.mode.SptDataMessage;
import com.google.gson.Gson;
import com.cydalin.common.log.SpLogger;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.ui.message.notify.MessageNotifyManager;
import com.cydalin.ui.message.notify.go.GoMessage;
import com.cydalin.ui.message.notify.go.HomeGoAction;

import org.json.JSONObject;

public class OppoPushService extends PushService {

    @Override
    public void processMessage(Context context, AppMessage appMessage) {
        super.processMessage(context, appMessage);
        SpLogger.logDebug("OppoPushService", "AppMessage title: " + appMessage.getTitle()
                + "   content: " + appMessage.getContent());
    }

    @Override
    public void processMessage(Context context, SptDataMessage sptDataMessage) {
        super.processMessage(context, sptDataMessage);
        SpLogger.logDebug("OppoPushService", "SptDataMessage description: " + sptDataMessage.getDescription()
                + "   content: " + sptDataMessage.getContent());
    }

    @Override
    public void processMessage(Context context, CommandMessage commandMessage) {
        super.processMessage(context, commandMessage);
        SpLogger.logDebug("OppoPushService", "CommandMessage params: " + commandMessage.getParams()
                + "   content: " + commandMessage.getContent());

        try {
            String params = commandMessage.getParams();
            // Empty or null params mean there is no payload, so nothing is launched.
            if (TextUtils.isEmpty(params)) {
                return;
            }
            JSONObject extras = new JSONObject(params);
            // optString returns an empty string when "ex" is absent, which the next check turns
            // into an early return.
            String ex = extras.optString("ex");

            if (TextUtils.isEmpty(ex)) {
                return;
            }
            Gson gson = new Gson();
            SMessage sMessage = gson.fromJson(ex, SMessage.class);

            GoMessage goMessage = MessageNotifyManager.buildNotifyData(sMessage, MessageNotifyManager.toJson(sMessage));
            HomeGoAction action = new HomeGoAction(context, goMessage.type);
            action.startAction(goMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
