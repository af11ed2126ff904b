/*
 * Routes notifications with MainActivity as the target and UserLoginActivity as the fallback. When
 * no activity is tracked, it routes through SplashActivity first. It also builds the
 * doorbell-ringing message and its bundle, which launchFromBundle can turn back into a GoMessage.
 */
package com.cydalin.ui.message.notify.go;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cydalin.common.util.JsonUtils;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.spotmau.db.bean.EzSMessage;
import com.cydalin.spotmau.main.ActivityTracker;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.entrance.activity.SplashActivity;
import com.cydalin.ui.message.notify.MessageNotifyManager;
import com.cydalin.ui.usr.activity.UserLoginActivity;

/**
 * 以MainActivity为目标的跳转动作
 */

public class HomeGoAction extends BaseGoAction {


    public HomeGoAction(Context context, String type) {
        super(context, type);
    }

    /**
     * A null bundle or an empty push_msg_data does nothing. Otherwise the message is rebuilt from
     * JSON and opened only through the registered action, which bypasses buildIntent's routing.
     */
    public static void launchFromBundle(Context context, Bundle bundle) {
        if (bundle != null) {
            String json = bundle.getString("push_msg_data");
            if (!TextUtils.isEmpty(json)) {
                // 获取消息
                SMessage sMessage = MessageNotifyManager.fromJson(json);
                GoMessage data = MessageNotifyManager.buildNotifyData(sMessage, json);
                new HomeGoAction(context, data.type).startActionNewTask(data);
            }
        }
    }

    @Override
    protected Class getTargetClass() {
        return MainActivity.class;
    }

    /**
     * This is reached only when the message's family differs from the current one and MainActivity
     * is alive. It opens MainActivity with is_from_msg set.
     */
    @Override
    public void dispatch(GoMessage notifyData) {
        // 跳转到目标类
        startTargetActivity(notifyData);
    }

    @Override
    protected Intent buildCustomIntent(GoMessage notifyData) {
        // 开机动画页
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("key_msg_bundle", buildBundle(notifyData));
        return intent;
    }

    /**
     * 创建门铃来电消息
     */
    public static EzSMessage createRingingMessage(int familyId, String devId) {
        EzSMessage message = new EzSMessage();
        // "EVENT_MDB_RINGING" is one of the types GoActionRegistry maps to DeviceDetailAction.
        message.setCustomGoValue("EVENT_MDB_RINGING");
        message.setHomeId(familyId);
        message.setBodyBasicDevId(devId);
        return message;
    }
    /**
     * 从消息中创建Bundle
     */
    public static Bundle bundleFromMessage(EzSMessage message) {
        Bundle bundle = new Bundle();
        // These are the same two keys buildBundle uses, with the whole message serialized as JSON.
        bundle.putString("push_msg_data", JsonUtils.toJson2(message));
        bundle.putInt("family_id", message.getHomeId());
        return bundle;
    }

    @Override
    protected Class getFallbackClass() {
        return UserLoginActivity.class;
    }

    @Override
    protected boolean needsCustomCheck(GoMessage notifyData) {
        // 没有存活的Activity时先经过开屏页
        return !ActivityTracker.getInstance().hasActivities();
    }


}
