/*
 * Shows a warning or reminder message as a centered, dialog-style activity filled from intent
 * extras. parseIntent reads the title, text, level, device, event state and button labels into
 * fields. The setters then push those fields into the views found by bindViews, both on creation
 * and on each onNewIntent. A broadcast with the action com.spotmau.msg.warning.DIALOG_CLOSE
 * finishes the dialog, and its receiver is held from onCreate to onDestroy. The left button closes
 * the dialog; the right one, when the event state is 0, resolves the device's family and opens
 * MainActivity at that home.
 */
package com.cydalin.ui.message.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.BasePresenter;
import app.component.AppServices;
import app.ui.ScreenUtil;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.ipc.IpcManager;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.message.notify.CallNotifier;
import com.cydalin.ui.message.notify.go.HomeGoAction;

/**
 * 提醒\警告类消息弹窗
 */

public class WarningMessageDialogActivity extends BaseActivity {
    /**
     * Finishes the hosting dialog when the close action arrives; the action check ignores case,
     * and any other action delivered here is ignored.
     */
    public class DialogCloseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.spotmau.msg.warning.DIALOG_CLOSE".equalsIgnoreCase(intent.getAction())) {
                finish();
            }

        }
    }

    private View dividerView;//分隔线
    private View titleBottomLine;//标题黑色线

    private TextView leftButton;//左按钮
    private TextView rightButton;//右按钮

    private String text;                //内容文本

    private String deviceId;//设备ID
    /**
     * Set to -1 in the constructor, so unless an intent supplies eventState 0 the right button
     * only closes the dialog.
     */
    private int eventState;//事件类型

    private TextView messageView = null;
    private TextView titleView = null;
    private String title;
    /**
     * Severity read from msg_level, with a default of 3; setTitleText picks the title color from
     * it.
     */
    private int level;
    private DialogCloseReceiver closeReceiver;
    private String leftButtonName;
    private String rightButtonName;

    public WarningMessageDialogActivity() {
        eventState = -1;
    }

    private void setMessageText(String messageText) {
        messageView.setText(messageText);
    }

    /**
     * Centers the title and colors it by level: 4 or more uses the alert color, 3 the main color,
     * and anything lower the primary text color. For example, level 5 gives the alert color, and
     * an intent without msg_level gets 3 and the main color.
     */
    private void setTitleText(String title) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(title);
        if (level >= 4) {
            titleView.setTextColor(ResourceUtils.getColor(R.color.public_color_text_alert));
        } else {
            if (level >= 3) {
                titleView.setTextColor(ResourceUtils.getColor(R.color.public_color_main));
            } else {
                titleView.setTextColor(ResourceUtils.getColor(R.color.public_color_text_primary));
            }
        }
    }

    /**
     * An empty or null name keeps the current label, which is either the ignore text set in
     * bindViews or a name from an earlier intent.
     */
    private void setLeftButtonText(String leftButtonName) {
        if (!TextUtils.isEmpty(leftButtonName)) {
            leftButton.setText(leftButtonName);
        }
    }

    /**
     * Called from onCreate and paired with unregisterCloseReceiver in onDestroy; the field keeps
     * the instance so it can be unregistered later.
     */
    public void registerCloseReceiver() {
        closeReceiver = new DialogCloseReceiver();
        IntentFilter vFilter = new IntentFilter();
        vFilter.addAction("com.spotmau.msg.warning.DIALOG_CLOSE");
        registerReceiver(closeReceiver, vFilter);
    }

    /**
     * Clears the field after unregistering, so a second call does nothing instead of unregistering
     * again.
     */
    public void unregisterCloseReceiver() {
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touching outside does not dismiss the dialog, so it closes only through a button or the
        // close broadcast.
        setFinishOnTouchOutside(false);
        // The setters below use views found in bindViews, so those views must be bound by the time
        // super.onCreate returns.
        parseIntent(getIntent());
        setTitleText(title);
        setMessageText(text);
        setLeftButtonText(leftButtonName);
        setRightButtonText(rightButtonName);

        registerCloseReceiver();

        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.alpha = 1f;
        params.gravity = Gravity.CENTER;
        // Sizes the window to 80% of the screen's short side; for a short side of 1080 px that is
        // 864 px.
        params.width = (int) (ScreenUtil.screenShortSide * 0.8f);
        this.getWindow().setAttributes(params);
    }

    @Override
    protected void onDestroy() {
        unregisterCloseReceiver();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reuses the open dialog for a new warning: fields are re-read and all texts refreshed,
        // and extras missing from the new intent leave their earlier values in place.
        parseIntent(intent);
        setTitleText(title);
        setMessageText(text);
        setLeftButtonText(leftButtonName);
        setRightButtonText(rightButtonName);
    }

    @Override
    public void bindViews() {
        messageView = (TextView) findViewById(R.id.control_customize_dialog_text);
        messageView.setGravity(Gravity.CENTER);

        titleView = (TextView) findViewById(R.id.control_customize_title);
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setTextColor(ResourceUtils.getColor(R.color.public_color_text_primary));
            titleView.setText(R.string.doorbellstart_another_call_title);

        }
        dividerView = findViewById(R.id.dialog_btn_devider);
        dividerView.setVisibility(View.VISIBLE);
        titleBottomLine = findViewById(R.id.title_bottom_line);
        titleBottomLine.setVisibility(View.VISIBLE);

        leftButton = (TextView) findViewById(R.id.dialog_left_button_text);
        leftButton.setText(R.string.btn_ignore);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightButton = (TextView) findViewById(R.id.dialog_right_button_text);
        rightButton.setText(R.string.btn_check);
        rightButton.setTextColor(ResourceUtils.getColor(R.color.public_color_main));
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only event state 0 leads to the family home; every other state, including the
                // default -1, just closes the dialog.
                if (eventState == 0) {
                    openFamilyHome(deviceId);
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Title, text and level are overwritten on every call, so a missing extra gives null text or
     * level 3. Device id, event state and button names change only when their extra is present, so
     * they carry over from a previous intent.
     */
    private void parseIntent(Intent intent) {
        title = intent.getStringExtra("key_msg_title");
        text = intent.getStringExtra("key_msg_text");
        level = intent.getIntExtra("msg_level", 3);
        if (intent.hasExtra("deviceId")) {
            deviceId = intent.getStringExtra("deviceId");
        }
        if (intent.hasExtra("eventState")) {
            eventState = intent.getIntExtra("eventState", -1);
        }
        if (intent.hasExtra("left_btn_name")) {
            leftButtonName = intent.getStringExtra("left_btn_name");
        }
        if (intent.hasExtra("right_btn_name")) {
            rightButtonName = intent.getStringExtra("right_btn_name");
        }
        SpLogger.logDebug("WarningMessageDialog", "parseIntent:mMsgText=" + text + " mMsgText=" + text);
        // 取消通知栏消息
        int notifyId = intent.getIntExtra("NOTIFY_ID", -1);
        // A value of -1, the default when NOTIFY_ID is absent, means there is no status bar
        // notification to cancel.
        if (notifyId != -1) {
            CallNotifier.getInstance().cancelNotification(this, notifyId);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_custom_dialog;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    private void setRightButtonText(String name) {
        if (!TextUtils.isEmpty(name)) {
            rightButton.setText(name);
        }
    }

    /**
     * Looks up the family that owns the device through the family manager. On a non-null result it
     * disconnects all IPC channels and starts MainActivity with a ringing message for that family
     * and device, packed under key_msg_bundle. A null result only shows the switch-home error
     * toast.
     */
    private void openFamilyHome(final String deviceId) {
        //根据设备ID获取主页ID
        AppServices.getFamilyManager().getHomeInfoByDevice("get_Family_by_dev", deviceId, new ResultCallback<FamilyInfo>() {

            @Override
            public void onResultCallback(int code, FamilyInfo data) {
                if (data != null) {
                    //取消AP channel 链接
                    IpcManager.getInstance().disconnectAll();

                    Intent intent = new Intent(WarningMessageDialogActivity.this, MainActivity.class);
                    Bundle bundle = HomeGoAction.bundleFromMessage(HomeGoAction.createRingingMessage(data.id, deviceId));
                    intent.putExtra("key_msg_bundle", bundle);
                    startActivity(intent);
                } else {
                    showToast(R.string.switchHome_err);
                }
            }
        });
    }
}
