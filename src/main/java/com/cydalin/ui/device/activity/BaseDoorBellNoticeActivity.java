/*
 * Shows a doorbell notice screen for one device from a launching intent, and closes it on its own
 * after a timeout. onCreate reads the intent, creates the tip dialog, registers the
 * close-broadcast receiver, subscribes to the message bus and arms the timeout. From then on the
 * screen closes in one of three ways. A matching answer message shows a tip and closes it.
 * answerAndClose opens the device, answers the bell and broadcasts a close. The timeout message
 * closes it. onDestroy undoes both registrations.
 */
package com.cydalin.ui.device.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.cydalin.business.family.FamilyBusinessProvider;
import com.cydalin.business.message.MessageBus;
import com.cydalin.business.message.listener.MessageUpdateListener;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.common.util.Logger;
import com.cydalin.core.db.bean.EZMessage;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.device.adapter.DeviceAdapterUtil;
import com.cydalin.ui.usr.utils.DeviceJumpUtil;
import com.cydalin.spotmau.R;

public abstract class BaseDoorBellNoticeActivity extends BaseSpotmauActivity implements MessageUpdateListener {

    /**
     * Created only in startTimeout during onCreate, so closeDialog and answerAndClose must not run
     * before onCreate. It carries the single auto-close message identified by timeoutWhat.
     */
    protected Handler timeoutHandler;

    /**
     * Per instance, so each screen shows tips on a dialog bound to itself.
     */
    private LoadingDialog tipHelper;

    /**
     * This is a compile-time constant because it is final with a constant initializer, which lets
     * it serve as a case label in startTimeout.
     */
    protected final int timeoutWhat = 1111;
    /**
     * Read once, when startTimeout runs in onCreate, so a subclass must change it before then, for
     * example in a field initializer. With the default value the screen closes itself after 60
     * seconds.
     */
    protected long timeoutMillis = 60000;


    private BaseDoorBellNoticeActivity$CloseDoorBellNoticeReceiver closeReceiver;
    protected String pushMsgUrl;
    protected String deviceId;
    protected int homeId;
    protected String homeName;
    protected String messageText;

    /**
     * Missing extras leave the strings null and homeId at -1. All five fields are read later by
     * the answer, jump and message-matching code.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        pushMsgUrl = intent.getStringExtra("push_msg_url");
        deviceId = intent.getStringExtra("device_id");
        homeId = intent.getIntExtra("home_id", -1);
        homeName = intent.getStringExtra("homeName");
        messageText = intent.getStringExtra("key_msg_text");
        Logger.log("BaseDoorBellNoticeActivity", "parseIntent:"
                + "mDevId=" + deviceId
                + " mHomeId=" + homeId
                + " mHomeName=" + homeName
                + " mMsgText=" + messageText
        );

    }


    /**
     * Acts only on messages whose go value is "EVENT_ANSWER_BELL" and whose device id is non-empty
     * and equal to the device from the launching intent. It then shows the message text as a tip
     * and closes the screen.
     */
    @Override
    public void onNewMessage(EZMessage message) {
        String url = message.getGo_v();
        String content =  message.getText();
        if (!"EVENT_ANSWER_BELL".equals(url))
            return;

        String aMsgDevId = message.getDeviceId();
        if (TextUtils.isEmpty(aMsgDevId)) {
            return;
        }

        if (aMsgDevId.equals(deviceId)) {
            showAnswerTip(content);
        }

    }

    protected void showAnswerTip(String message) {
        tipHelper.showTip(message);
        closeDialog();
    }

    /**
     * Every receiver registered for this action hears it, including this screen's own
     * closeReceiver, which stays registered until onDestroy.
     */
    public void sendCloseDialogBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.spotmau.doorbell.DIALOG_CLOSE");
        sendBroadcast(intent);
    }

    /**
     * Posts the answer action for the device together with its extra data. Only a result code
     * other than 200 produces feedback, a short server-no-response toast. The cast requires the
     * result data to be a Boolean or null.
     */
    protected void answerDoorBell() {
        String devExtra = DeviceAdapterUtil.getDeviceExtra(deviceId);
        FamilyBusinessProvider.getInstance().postDeviceAction("answer_bell", homeId, homeName, deviceId, devExtra, new ResultCallback() {

            public void handleAnswerResult(int resultCode, Boolean resultData) {
                Logger.log("BaseDoorBellNoticeActivity", "answerDoorBell:status=" + resultCode);
                if (resultCode != 200) {
                    Toast.makeText(BaseDoorBellNoticeActivity.this, R.string.server_no_response, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResultCallback(int resultCode, Object resultData) {
                handleAnswerResult(resultCode, (Boolean) resultData);
            }
        });
    }

    /**
     * Cancels the pending timeout first so it cannot fire during the jump. It then opens the
     * device screen with the push URL, answers, tells other notice screens to close, and finishes.
     */
    protected void answerAndClose() {
        timeoutHandler.removeMessages(timeoutWhat);
        DeviceJumpUtil.jumpToDevice(BaseDoorBellNoticeActivity.this, homeId, deviceId, pushMsgUrl);
        answerDoorBell();
        sendCloseDialogBroadcast();
        finish();
    }

    protected void closeDialog() {
        timeoutHandler.removeMessages(timeoutWhat);
        finish();
    }

    /**
     * A timeout message simply calls closeDialog, which removes any remaining timeout message and
     * finishes. The callback returns false after handling it.
     */
    private void startTimeout() {
        timeoutHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case timeoutWhat:
                        closeDialog();
                        break;
                }
                return false;
            }
        });
        timeoutHandler.sendEmptyMessageDelayed(timeoutWhat, timeoutMillis);
    }

    public void registerCloseReceiver() {
        closeReceiver = new BaseDoorBellNoticeActivity$CloseDoorBellNoticeReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.spotmau.doorbell.DIALOG_CLOSE");
        registerReceiver(closeReceiver, filter);
    }

    public void unregisterCloseReceiver() {
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }
    }

    /**
     * Order matters here. The intent fields must be set before the message bus can deliver
     * messages compared against deviceId, and tipHelper must exist before onNewMessage can call
     * showAnswerTip.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseIntent();
        tipHelper = new LoadingDialog(this);
        registerCloseReceiver();
        MessageBus.getInstance().register(this);
        startTimeout();
    }

    /**
     * Undoes both registrations from onCreate. unregisterCloseReceiver does nothing when the
     * receiver is already null.
     */
    @Override
    protected void onDestroy() {
        unregisterCloseReceiver();
        MessageBus.getInstance().unregister(this);
        super.onDestroy();
    }
}
