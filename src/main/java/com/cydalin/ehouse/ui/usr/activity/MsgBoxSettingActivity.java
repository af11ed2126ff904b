/*
 * Top-level message box settings page that shows the current alert level and alert mode; each row
 * opens a sub-page. On create it asks the server for the user's extended info through UserManager,
 * with a UserInfoCallback. The level row starts MsgLevelSettingActivity for a result under request
 * code 1000 and shows the level that comes back. The mode row starts MsgAlertModeSettingActivity
 * with the current ring and vibrate flags. The mode text is rebuilt from NotifySettings on every
 * onStart, so changes made on the mode page show on return.
 */
package com.cydalin.ehouse.ui.usr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.business.settings.SettingsManager;
import com.cydalin.business.settings.config.NotifySettings;
import com.cydalin.business.user.UserManager;
import com.cydalin.business.user.bean.EGetUserExtendsInfoReq;
import com.cydalin.common.util.LogUtils;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.ehouse.R;

/**
 * <p>消息盒子设置
 */
public class MsgBoxSettingActivity extends BaseActivity {
    /**
     * 当前提醒级别
     */
    private int alertLevel = -1;
    /**
     * 本地提醒方式设置
     */
    public static NotifySettings settings = SettingsManager.getInstance();

    /**
     * 振铃是否启用
     */
    private boolean ringEnabled;
    /**
     * 振动是否启用
     */
    private boolean vibrateEnabled;

    private CustomTitlebar titlebar;
    private RelativeLayout levelLayout;
    private TextView levelText;
    private RelativeLayout modeLayout;
    private TextView modeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadUserInfo();
    }

    /**
     * 更新提醒级别
     */
    private void showAlertLevel(int alertLevel) {
        // Kept in the field so the next openLevelSettings passes the shown level on to the level
        // page.
        this.alertLevel = alertLevel;

        int resId = getLevelTextRes(alertLevel);

        levelText.setText(resId);
    }

    /**
     * 根据级别获取字符串
     */
    private int getLevelTextRes(int level) {
        int resId;
        // Only 2 and 10 have their own text. 3, -1 and any other value all show the level-three
        // text.
        switch (level) {
            case 2:
                resId = R.string.notify_level_two;
                break;
            case 10:
                resId = R.string.notify_level_ten;
                break;
            case 3:
            default:
                resId = R.string.notify_level_three;
                break;
        }
        return resId;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the level page closes without calling setResult, the result code is
        // RESULT_CANCELED. That case is logged and dropped, like any other non-OK code.
        if (resultCode != RESULT_OK) {
            LogUtils.warn("MsgBoxSettingActivity", "Fail:resultCode=" + resultCode);
            return;
        }

        if (requestCode == 1000) {
            // Only a result for request code 1000 is read. -1 marks a missing extra and leaves the
            // shown level as it was.
            int level = data.getIntExtra("key_msgbox_alert_level", -1);

            if (level != -1) {
                // 更新页面显示
                showAlertLevel(level);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // 每次返回该页面都要重置一下提醒方式的显示
        refreshModeText();
    }

    /**
     * 提醒级别点击事件
     */
    final void openLevelSettings() {
        // Until showAlertLevel first runs, alertLevel is -1, which the level page treats as
        // missing.
        Intent intent = new Intent(this, MsgLevelSettingActivity.class);
        // 传递当前的提醒级别
        intent.putExtra("key_msgbox_alert_level", alertLevel);
        // 请求获取结果
        startActivityForResult(intent, 1000);
    }

    /**
     * 提醒方式点击事件
     */
    final void openModeSettings() {
        // The flags passed on are the ones refreshModeText last read from NotifySettings during
        // onStart.
        Intent intent = new Intent(this, MsgAlertModeSettingActivity.class);
        // 传递当前的提醒方式
        intent.putExtra("key_msgbox_alert_mode_ring", ringEnabled);
        intent.putExtra("key_msgbox_alert_mode_vibrate", vibrateEnabled);
        // 开始打开该页面
        startActivity(intent);
    }

    /**
     * 向服务器请求用户信息
     */
    private void loadUserInfo() {
        showMessage(getString(R.string.common_messagebox_loading));
        EGetUserExtendsInfoReq req = new EGetUserExtendsInfoReq();

        // UserInfoCallback receives this activity so it can act on the reply. Anything it shows
        // through showAlertLevel needs levelText, which initData binds.
        UserManager.getInstance().request("getUserExtendsInfo", req,
                new UserInfoCallback(this));
    }

    private void refreshModeText() {
        // 刷新提醒方式文本显示
        ringEnabled = settings.isRingEnabled();
        vibrateEnabled = settings.isVibrateEnabled();

        // The two flags give four cases, checked in this order: both on, ring only, vibrate only,
        // neither.
        if (ringEnabled && vibrateEnabled) {
            // 同时启用
            modeText.setText(R.string.app_switch_on_all);
        } else if (ringEnabled) {
            // 只启用铃声
            modeText.setText(R.string.app_switch_on_ring);
        } else if (vibrateEnabled) {
            // Reached only when ring is off and vibrate is on.
            modeText.setText(R.string.app_switch_on_vibrate);
        } else {
            // Both ring and vibrate are off.
            modeText.setText(R.string.app_switch_off);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_msg_box_settings;
    }

    @Override
    public void initData() {
        titlebar = (CustomTitlebar) findViewById(R.id.titlebar);
        titlebar.showBackOnly(getString(R.string.company));
        titlebar.setButtonOnClickCallback(new BoxBackListener(this));

        levelLayout = (RelativeLayout) findViewById(R.id.settings_level_layout);
        // The row listeners receive this activity; openLevelSettings and openModeSettings are the
        // package-visible entry points for the two rows.
        levelLayout.setOnClickListener(new AlertLevelClickListener(this));

        levelText = (TextView) findViewById(R.id.settings_level_text);

        modeLayout = (RelativeLayout) findViewById(R.id.settings_mode_layout);
        modeLayout.setOnClickListener(new AlertModeClickListener(this));

        modeText = (TextView) findViewById(R.id.settings_mode_text);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
