/*
 * Turns received messages into tray notifications and handles clicks and removals on them.
 * onNoticesReceived passes messages to showMessages only when brand push is disabled. The first
 * message of each batch decides whether notifications collapse under the fixed id 0x111. In that
 * case unreadCount grows per batch and is reset when that notification is removed or clicked.
 * Click and delete broadcasts return through MessageNotifyReceiver. A click rebuilds the SMessage
 * from the intent's JSON, builds a GoMessage, dispatches navigation and then runs the removal
 * path. The single instance holds unreadCount as shared state.
 */
package com.cydalin.ui.message.notify;

import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.cydalin.business.message.MessageChecks;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.smessage.api.MessageEventListener;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.smessage.bean.SMessageContact;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.db.bean.EzSMessage;
import com.cydalin.spotmau.main.App;
import com.cydalin.ui.message.notify.go.GoMessage;
import com.cydalin.ui.message.notify.route.GoActionRegistry;
import com.cydalin.ui.message.push.PushBrandManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MessageNotifyManager extends BaseNotifier implements MessageEventListener {
    /**
     * Created eagerly when the class loads, which also reads App's context through BaseNotifier.
     */
    private static MessageNotifyManager INSTANCE = new MessageNotifyManager();

    /**
     * Number of messages counted toward the collapsed 0x111 notification; it grows only for
     * batches whose first message allows collapsing.
     */
    private int unreadCount = 0;
    private MessageNotifyManager(){

    }

    /**
     * A null message gives an empty GoMessage. The device id falls back from the body to the
     * "device_id" extra and then to "dev_id". pushData keeps the raw JSON for the navigation
     * target.
     */
    public static GoMessage buildNotifyData(SMessage msg, String pushData) {
        GoMessage goMessage = new GoMessage();
        if (msg != null) {
            goMessage.type = MessageChecks.getCustomGo(msg);
            goMessage.url = "";
            goMessage.familyId = msg.getBody().getBasicInfo().getHomeId();
            msg.getBody().getBasicInfo().getOperatorId();
            goMessage.devId = msg.getBody().getBasicInfo().getDevId();
            if (TextUtils.isEmpty(goMessage.devId)) {
                goMessage.devId = (String) msg.getEx().get("device_id");
                if (TextUtils.isEmpty(goMessage.devId)) {
                    goMessage.devId = (String) msg.getEx().get("dev_id");
                }
            }
            goMessage.content = msg.getExMsgUrlFromEx();
            goMessage.pushData = pushData;
        }

        return goMessage;
    }

    public static MessageNotifyManager getInstance() {
        return INSTANCE;
    }

    /**
     * 单个消息点击
     * @param intent
     */
    public void onNotifyClick(Intent intent) {
        // Holds the JSON written by createClickIntent. fromJson returns null for empty or
        // unparsable input, and buildNotifyData then yields an empty GoMessage.
        String json = intent.getStringExtra("msg_content");
        SMessage msg = fromJson(json);

        SpLogger.logDebug("notify", "onNotifyClick ");

        GoMessage goMessage = buildNotifyData(msg, json);

        dispatchNotification(goMessage);

        // Runs the removal logic too, so clicking the 0x111 notification also resets unreadCount.
        onNotifyRemove(intent);
    }

    /**
     * Returns "" for null, which fromJson reads back as no message.
     */
    public static String toJson(SMessage msg) {
        if (msg != null) {
            return JsonUtils.toJson2(msg);
        }
        return "";
    }

    public static SMessage fromJson(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                return (SMessage) JsonUtils.fromJson2(json, SMessage.class);
            } catch (Exception e) {
                SpLogger.logError("notify", "ex:" + Log.getStackTraceString(e));
            }
        }
        return null;
    }

    /**
     * 通知多条通知， 汇总成一条将要显示（ui上的通知）
     * @param msgList
     */
    public void showMessages(List<SMessage> msgList) {
        if (msgList == null || msgList.isEmpty()) {
            return;
        }

        NotifyParams params = new NotifyParams();
        SMessage msg = msgList.get(0);
        EzSMessage ezMessage = msg.transformToEzSMessage();
        String goActionType = MessageChecks.getCustomGo(msg);

        // Whether the action registered for the first message's custom go target can handle null
        // decides both collapsing and counting.
        params.cancelPrevious = GoActionRegistry.getInstance().getAction(goActionType).canHandle(null);
        if (params.cancelPrevious) {
            unreadCount += msgList.size();
        }

        //FIXME　params.cancelPrevious 有可能为false
        if (params.cancelPrevious && unreadCount > 1) {
            params.title = App.getInstance().getConfig().getNotifyTitle();
            params.text = ResourceUtils.getString(R.string.msg_notification_hint, unreadCount);
            params.notifyId = 0x111;
            // The summary's click carries a copy of the first message with title and text set to
            // "default" and custom_go and rule_id emptied.
            SMessage notifyMessage = fromEzMessage(ezMessage);
            params.contentIntent = createClickIntent(notifyMessage, 0x111);
        } else {
            params.title = ezMessage.getBodyTitle();
            params.text = ezMessage.getBodyText();
            // Non-collapsing messages get random ids so each stays as its own notification.
            params.notifyId = (params.cancelPrevious ? 0x111 : new Random().nextInt());
            params.contentIntent = createClickIntent(msg, params.notifyId);
        }

        showNotification(params);
    }

    private SMessage fromEzMessage(EzSMessage ezMessage) {
        // Changes the EzSMessage passed in; showMessages does not use it again afterwards.
        ezMessage.setBodyTitle("default");
        ezMessage.setBodyText("default");
        SMessage msg = new SMessage();
        msg.transformFromEzSMessage(ezMessage);
        if (msg.getEx() != null) {
            msg.getEx().put("custom_go", "");
            msg.getEx().put("rule_id", "");
        }

        return msg;
    }

    @Override
    public void onNotifyRemove(Intent intent) {
        super.onNotifyRemove(intent);

        // A missing id gives -1, which never matches the summary id.
        int notifyId = intent.getIntExtra("NOTIFY_ID", -1);
        if (notifyId == 0x111) {
            unreadCount = 0;
        }
    }

    protected PendingIntent createClickIntent(SMessage msg, int notifyId) {
        Intent intent = MessageNotifyReceiver.buildContentIntent();
        intent.putExtra("msg_content", toJson(msg));
        intent.putExtra("NOTIFY_ID", notifyId);

        // A random request code keeps each click intent's msg_content and NOTIFY_ID extras
        // separate.
        return PendingIntent.getBroadcast(
                context,
                new Random().nextInt(),
                intent, 0);
    }


    @Override
    public void onNoticesReceived(ArrayList<SMessage> arrayList) {
        // Local notifications are posted only while brand push is disabled.
        if (!PushBrandManager.getInstance().isPushEnabled()) {
            showMessages(arrayList);
        }
    }

    @Override
    public void onMessagesUpdated(ArrayList<SMessageContact> arrayList) {

    }

    @Override
    public void onSyncFinished() {

    }
}
