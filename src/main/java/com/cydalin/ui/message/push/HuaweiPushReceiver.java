/*
 * Handles HMS push callbacks. A new token is logged and reported under the Huawei brand name. A
 * pass-through message is decoded as an SMessage and opens MdbCallActivity directly, and
 * notification events are handled only while ActivityTracker still knows a MainActivity. For a
 * tapped notification, the JSON payload is parsed as a list of string maps and the first map's
 * "ex" entry becomes an SMessage. MessageNotifyManager then turns it into a GoMessage, and
 * HomeGoAction starts the matching screen.
 */
package com.cydalin.ui.message.push;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.hms.support.api.push.PushReceiver;
import com.cydalin.common.log.SpLogger;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.spotmau.main.ActivityTracker;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.message.notify.CallNotifier;
import com.cydalin.ui.message.notify.MessageNotifyManager;
import com.cydalin.ui.message.notify.go.GoMessage;
import com.cydalin.ui.message.notify.go.HomeGoAction;
import com.cydalin.ui.mdb.activity.MdbCallActivity;
import com.cydalin.ui.push.PushTokenReporter;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class HuaweiPushReceiver extends PushReceiver {

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        SpLogger.logDebug("HuaweiPushReceiver", "HW Token为:" + token);
        // 上报推送token
        PushTokenReporter.report(token, PushBrand.HUAWEI.getBrandName());
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            // Java guarantees UTF-8 support, so this catch is not reached in practice. The decoded
            // text is the call's SMessage as JSON, as the other brands' "ex" carries it.
            String content = new String(msg, "UTF-8");
            SpLogger.logDebug("HuaweiPushReceiver", "收到PUSH透传消息,消息内容为:" + content);
            // This path skips any notification: the call screen opens as soon as the message
            // arrives.
            startCallActivity(context, new Gson().fromJson(content, SMessage.class));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        SpLogger.logDebug("HuaweiPushReceiver", "Push连接状态为:" + pushState);
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        // A missing "pushNotifyId" reads as 0, which later means no notification is cancelled.
        int notifyId = extras.getInt("pushNotifyId", 0);
        SpLogger.logDebug("HuaweiPushReceiver", "onEvent:" + event + " notifyId:" + notifyId);
        // Without a tracked MainActivity the method returns before any branch, so no event is
        // handled and super.onEvent is not called either.
        if (!ActivityTracker.getInstance().hasActivityNamed(MainActivity.class.getSimpleName())) {
            SpLogger.logDebug("HuaweiPushReceiver", "onEvent:" + event + "main activity is not alived");
            return;
        }

        if (Event.NOTIFICATION_OPENED.equals(event)) {
            String pushMsg = extras.getString("pushMsg");
            SpLogger.logDebug("HuaweiPushReceiver", "message:" + pushMsg);
            if (notifyId != 0) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
            Gson gson = new Gson();
            Type type = new TypeToken<List<HashMap<String, String>>>() {
            }.getType();
            // Example: a pushMsg of [{"ex":"{...}"}] gives one map holding the SMessage JSON as a
            // string under "ex"; a null or empty list skips navigation.
            List<HashMap<String, String>> list = gson.fromJson(pushMsg, type);
            if (list != null && !list.isEmpty()) {
                HashMap<String, String> map = list.get(0);
                String smessageStr = map.get("ex");
                SMessage sMessage = gson.fromJson(smessageStr, SMessage.class);
                GoMessage goMessage = MessageNotifyManager.buildNotifyData(sMessage, MessageNotifyManager.toJson(sMessage));
                // HomeGoAction is built from the GoMessage's type, then started with the whole
                // GoMessage.
                HomeGoAction action = new HomeGoAction(context, goMessage.type);
                action.startAction(goMessage);
            }
        } else if (Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            if (notifyId != 0) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
        } else {
            // Other event kinds go to the HMS base class.
            super.onEvent(context, event, extras);
        }
    }

    private void startCallActivity(Context context, SMessage msg) {
        Intent intent = new Intent(context, MdbCallActivity.class);
        // The device id comes from the body's basic info, and CallNotifier derives the image URL
        // from the same message.
        intent.putExtra("deviceId", msg.getBody().getBasicInfo().getDevId());
        intent.putExtra("imgCloudUrl", CallNotifier.getInstance().getImageUrl(msg));
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
