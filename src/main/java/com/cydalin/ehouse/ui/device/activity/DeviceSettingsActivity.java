/*
 * Shows, and lets the user toggle, whether message alerts are on for one device. initData reads
 * device_id and binds the views, then loadStatus either shows the state at once or, while
 * MessageAlertManager is not yet initialized, shows a loading dialog and refreshes it through a
 * callback that receives this activity. Clicks on the switch icon and title-bar events go to
 * listener objects that also receive the activity.
 */
package com.cydalin.ehouse.ui.device.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.BasePresenter;
import com.cydalin.base.BaseActivity;
import com.cydalin.business.message.alert.MessageAlertManager;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.ehouse.R;

public class DeviceSettingsActivity extends BaseActivity {
    private CustomTitlebar titleBar;
    private TextView statusText;
    ImageView switchIcon;
    Animation rotateAnimation;
    LoadingDialog loadingHelper;
    String deviceId;
    MessageAlertManager messageService;

    boolean isEnabled = false;

    Handler handler = new SettingsHandlerCallback(this);

    /**
     * Clears any animation on the icon, such as the loaded rotation, before showing the final on
     * or off drawable and text.
     */
    private void updateSwitchState(boolean enable) {
        switchIcon.clearAnimation();

        if (enable) {
            switchIcon.setBackgroundResource(R.drawable.switch_on_selected);
            statusText.setText(getResources().getString(R.string.enabled_device_msg));
        } else {
            switchIcon.setBackgroundResource(R.drawable.switch_off_selected);
            statusText.setText(getResources().getString(R.string.noenabled_device_msg));
        }
    }

    /**
     * Any state other than -1 counts as on.
     */
    final boolean isDeviceMessageOn() {
        return -1 != messageService.getDeviceMessageState(deviceId);
    }

    /**
     * Without initialization the switch is not drawn here; the refresh callback is left to update
     * it.
     */
    private void loadStatus() {
        if (!MessageAlertManager.initialized) {
            loadingHelper.show("正在获取相关信息");
            messageService.refresh(new SettingsRefreshCallback(this));
        } else {
            updateSwitchState(isDeviceMessageOn());
        }
    }

    private void readDeviceId() {
        Intent nowIntent = getIntent();
        if (nowIntent != null) {
            deviceId = nowIntent.getStringExtra("device_id");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_setting;
    }

    @Override
    public void initData() {
        loadingHelper = new LoadingDialog(this);
        messageService = MessageAlertManager.getInstance();
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
        readDeviceId();

        statusText = (TextView) findViewById(R.id.device_state);
        switchIcon = (ImageView) findViewById(R.id.device_setting_switch);

        titleBar = (CustomTitlebar) findViewById(R.id.device_setting_title_bar);
        // Runs after statusText and switchIcon are bound, because updateSwitchState writes to
        // both.
        loadStatus();
        titleBar.showBackOnly("设备设置");
        titleBar.setButtonOnClickCallback(new SettingsTitleBarCallback(this));

        switchIcon.setOnClickListener(new SettingsIconClickListener(this));
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
