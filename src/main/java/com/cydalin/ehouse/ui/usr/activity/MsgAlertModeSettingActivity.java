/*
 * Lets the user switch ring and vibrate alerts on and off. Each change is written to
 * NotifySettings and shown with an open or closed switch icon. The starting flags come from the
 * launching intent's extras and set both icons in onCreate. Each tap on a row flips the matching
 * flag, stores it and swaps the icon. Nothing is returned as a result; the message box page reads
 * NotifySettings again in its onStart.
 */
package com.cydalin.ehouse.ui.usr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.business.settings.SettingsManager;
import com.cydalin.business.settings.config.NotifySettings;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.ehouse.R;

/**
 * <p>提示方式设置
 */
public class MsgAlertModeSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static, so it is fetched from SettingsManager.getInstance() once, when the class is loaded,
     * and shared by every instance of this activity.
     */
    public static NotifySettings settings = SettingsManager.getInstance();
    private CustomTitlebar titlebar;
    private RelativeLayout ringLayout;
    private RelativeLayout vibrateLayout;
    private ImageView ringIcon;
    private ImageView vibrateIcon;

    /**
     * 振铃是否启用
     */
    private boolean ringEnabled;
    /**
     * 振动是否启用
     */
    private boolean vibrateEnabled;

    /**
     * 更新振铃图标
     */
    private void updateRingIcon(boolean enable) {
        // Both icons use the same two drawables; true shows the open switch.
        if (enable) {
            ringIcon.setImageResource(R.drawable.butt_btn_open);
        } else {
            ringIcon.setImageResource(R.drawable.butt_btn_close);
        }
    }

    private void updateVibrateIcon(boolean enable) {
        if (enable) {
            vibrateIcon.setImageResource(R.drawable.butt_btn_open);
        } else {
            vibrateIcon.setImageResource(R.drawable.butt_btn_close);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The icons are updated right away, so ringIcon and vibrateIcon must already be bound by
        // initData.
        readIntentState();
    }

    /**
     * 读取前一个页面传递过来的属性
     */
    private void readIntentState() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra counts as enabled. With no intent at all, both flags keep their
            // default of false.
            ringEnabled = intent.getBooleanExtra("key_msgbox_alert_mode_ring", true);
            vibrateEnabled = intent.getBooleanExtra("key_msgbox_alert_mode_vibrate", true);
        }

        // 根据上个页面传过来的振铃不同，更新图标
        updateRingIcon(ringEnabled);

        updateVibrateIcon(vibrateEnabled);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_msg_alert_mode_settings;
    }

    @Override
    public void initData() {
        titlebar = (CustomTitlebar) findViewById(R.id.mode_settings_titlebar);
        titlebar.showBackOnly(getString(R.string.message_alert_mode_settings));
        titlebar.setButtonOnClickCallback(new ModeBackListener(this));
        ringLayout = (RelativeLayout) findViewById(R.id.alert_mode_layout_call);
        ringLayout.setOnClickListener(this);
        vibrateLayout = (RelativeLayout) findViewById(R.id.alert_mode_layout_vibrate);
        vibrateLayout.setOnClickListener(this);

        ringIcon = (ImageView) findViewById(R.id.settings_bottom_icon_one);
        vibrateIcon = (ImageView) findViewById(R.id.settings_bottom_icon_two);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id are ignored.
        switch (v.getId()) {
            case R.id.alert_mode_layout_call:
                // toggleRing and toggleVibrate store and draw the negated flag before flipping the
                // field, so all three stay in step. For example, from true: false is saved, the
                // closed icon is shown, then the field becomes false.
                toggleRing();
                break;
            case R.id.alert_mode_layout_vibrate:
                toggleVibrate();
                break;
            default:
                break;
        }
    }

    /**
     * 切换振铃
     */
    private void toggleRing() {
        // 切换本地的状态
        settings.setRingEnabled(!ringEnabled);
        // 更新图标
        updateRingIcon(!ringEnabled);
        // 切换振铃状态
        ringEnabled = !ringEnabled;
    }

    /**
     * 切换振动
     */
    private void toggleVibrate() {
        // 切换本地状态
        settings.setVibrateEnabled(!vibrateEnabled);
        // 更新图标
        updateVibrateIcon(!vibrateEnabled);
        // 切换振动状态
        vibrateEnabled = !vibrateEnabled;
    }
}
