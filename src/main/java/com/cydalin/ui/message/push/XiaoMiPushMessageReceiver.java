/*
 * Handles MiPush callbacks. Pass-through and arrived notifications are only logged, a clicked
 * notification opens its screen, and a successful registration reports the reg id. Clicks read the
 * SMessage JSON from the message extras under "ex" and send it through
 * MessageNotifyManager.buildNotifyData and HomeGoAction, like the other brands. Command results
 * are logged with up to two arguments.
 */
package com.cydalin.ui.message.push;

import android.content.Context;

import com.google.gson.Gson;
import com.cydalin.common.log.SpLogger;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.ui.message.notify.MessageNotifyManager;
import com.cydalin.ui.message.notify.go.GoMessage;
import com.cydalin.ui.message.notify.go.HomeGoAction;
import com.cydalin.ui.push.PushTokenReporter;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class XiaoMiPushMessageReceiver extends PushMessageReceiver {

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        SpLogger.logDebug("XiaoMiPushMessageReceiver", "onReceivePassThroughMessage:" + message.getContent());
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Gson gson = new Gson();
        // Only the "ex" extra is used; the rest of the message is just logged after the action
        // starts.
        SMessage sMessage = gson.fromJson(message.getExtra().get("ex"), SMessage.class);

        GoMessage goMessage = MessageNotifyManager.buildNotifyData(sMessage, MessageNotifyManager.toJson(sMessage));
        HomeGoAction action = new HomeGoAction(context, goMessage.type);
        action.startAction(goMessage);
        SpLogger.logDebug("XiaoMiPushMessageReceiver", "onNotificationMessageClicked:" + message);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        SpLogger.logDebug("XiaoMiPushMessageReceiver", "onNotificationMessageArrived:" + message.getContent());
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Guards against null or short argument lists: with one argument, cmdArg1 is that value
        // and cmdArg2 is null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        SpLogger.logDebug("XiaoMiPushMessageReceiver", "command:" + command
                + " arg1:" + cmdArg1
                + " arg2:" + cmdArg2);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);

        // For a register command the first argument is the reg id, and it is reported only when
        // the result code is 0; other codes reach only the log below.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                // 上报推送token
                PushTokenReporter.report(cmdArg1, PushBrand.XIAOMI.getBrandName());
            }
        }
        SpLogger.logDebug("XiaoMiPushMessageReceiver", "onReceiveRegisterResult:" + cmdArg1);
    }
}
