/*
 * Guide step for the motion alert, with an alert switch plus notification-frequency and
 * capture-action rows that mirror device state pushed by a ModeSwitchPresenter built on a
 * MotionCapability. User actions reach the presenter only while canOperateDevice is true. The
 * presenter answers through setDetectSwitch, setDetectInterval and setDetectAction, which update
 * the rows. Next replaces this fragment with the sound step in the same container, and skip starts
 * MainActivity and finishes the host activity.
 */
package com.cydalin.ui.mdb.addguide.guide;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.mdb.capability.MotionCapability;
import com.cydalin.ui.mdb.contract.ExtraView;
import com.cydalin.ui.mdb.dialog.DetectSensitivityDialog;
import com.cydalin.ui.mdb.dialog.MdbBaseItemSelectDialog;
import com.cydalin.ui.mdb.dialog.NoticeLevelDialog;
import com.cydalin.ui.mdb.presenter.ModeSwitchPresenter;
import com.cydalin.ui.mdb.settings.BaseMdbConfigFragment;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SettingItemView;

/**
 * 引导页-设置运动告警的设置子界面
 *
 */
public class MotionGuideFragment extends BaseMdbConfigFragment implements ExtraView, View.OnClickListener {

    /**
     * Row with the alert on/off toggle. Clicks are taken by its toggle button, not by the row
     * itself.
     */
    private SettingItemView alertItem;
    /**
     * Shown only while the alert level is above zero.
     */
    private SettingItemView frequencyItem;
    private SettingItemView actionItem;

    /**
     * Created once in initPresenter and reused if that method runs again. Every click handler and
     * callback reads it, so they rely on initPresenter having run first.
     */
    private ModeSwitchPresenter modeSwitchPresenter;

    /**
     * The device id goes into the arguments bundle under the deviceId key, the same key used by
     * every step and dialog in this guide.
     */
    public static MotionGuideFragment newInstance(String deviceId) {

        Bundle args = new Bundle();
        args.putString("deviceId", deviceId);

        MotionGuideFragment fragment = new MotionGuideFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Skipping ends the whole guide rather than just this step: MainActivity starts and the
     * hosting activity finishes.
     */
    private void goToMain() {
        // 直接跳回主界面
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }

    /**
     * 跳到声音设置的界面
     */
    private void goToSoundStep() {
        // The sound step receives the same deviceId.
        SoundGuideFragment soundGuideFragment = SoundGuideFragment.newInstance(deviceId);

        // Uses the parent fragment manager and the fl_info_content id, so the sound step takes
        // this fragment's place in the activity container without a back-stack entry.
        final FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_info_content, soundGuideFragment);
        transaction.commit();
    }

    // 显示选择选项的弹框：11 为动作抓拍，13 为通知频率
    private void showSelectDialog(int type) {
        // 显示相关事项的选择
        MdbBaseItemSelectDialog dialog = null;
        switch (type) {
            case 13:
                // 通知频率
                dialog = new NoticeLevelDialog();
                break;
            case 11:
                // 动作抓拍
                dialog = new DetectSensitivityDialog();
                break;
            default:
                break;
        }

        // Any type other than 13 or 11 produces no dialog.
        if (null == dialog)
            return;

        // The dialog gets the device id through its own arguments, under the same key that
        // newInstance uses.
        Bundle args = new Bundle();
        args.putString("deviceId", deviceId);
        dialog.setArguments(args);

        dialog.setCallback(new MdbBaseItemSelectDialog.SelectCallback() {
            @Override
            public void onResult(int id, boolean haveNoCapability) {
                // The result id uses the same codes as type: 13 goes to showDetectInterval and 11
                // to showDetectAction. Other ids are ignored.
                switch (id) {
                    case 13:
                        // 通知频率
                        modeSwitchPresenter.showDetectInterval();
                        break;
                    case 11:
                        // 动作抓拍
                        modeSwitchPresenter.showDetectAction();
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.show(getParentFragmentManager(), "select_dialog");
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_mdb_motion;
    }

    @Override
    public void initViews(View parent) {
        CustomTitlebar bar = parent.findViewById(R.id.title_bar);
        // Only the title is shown on this step's title bar.
        bar.showTitleOnly(ResourceUtils.getString(R.string.mdb_addsuc_guide_motion_title));

        alertItem = parent.findViewById(R.id.siv_mdb_add_guide_motion_alert);
        frequencyItem = parent.findViewById(R.id.siv_mdb_add_guide_motion_frequency);
        actionItem = parent.findViewById(R.id.siv_mdb_add_guide_motion_action);

        // Only the frequency and action rows use this fragment's onClick. The alert row reacts
        // through its toggle button listener below so that it can revert the switch.
        frequencyItem.setOnClickListener(this);
        actionItem.setOnClickListener(this);

        // 重写click事件追加条件
        alertItem.getSwitchToggleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle has already changed its checked state when this runs. If the
                // presenter is not operable, the state is flipped back so the switch keeps showing
                // the device state. If it is operable, loading shows until setDetectSwitch calls
                // stopLoading.
                if (modeSwitchPresenter.canOperateDevice()) {
                    alertItem.startLoading();
                    modeSwitchPresenter.toggleMode();
                } else {
                    // 不处理的话状态已改变
                    alertItem.getSwitchToggleButton().setChecked(!alertItem.getSwitchToggleButton().isChecked());
                }
            }
        });

        // Next and skip also route to onClick below, matched by view id.
        Button next = parent.findViewById(R.id.btn_mdb_add_guide_motion_next);
        TextView skip = parent.findViewById(R.id.tv_mdb_add_guide_motion_skip);

        next.setOnClickListener(this);
        skip.setOnClickListener(this);

        // Underlines the whole existing skip text, whatever the layout set, so it reads as a link.
        SpannableString spannableString = new SpannableString(skip.getText());
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        skip.setText(spannableString);
    }

    @Override
    public void onClick(View view) {
        // Ids not listed fall through without action.
        switch (view.getId()) {
            case R.id.siv_mdb_add_guide_motion_frequency: {
                // The rows open their dialogs only while the presenter allows device operations;
                // otherwise the click does nothing.
                if (modeSwitchPresenter.canOperateDevice()) {
                    // 显示相关事项的选择界面
                    showSelectDialog(13);
                }
            }
            break;
            case R.id.siv_mdb_add_guide_motion_action: {
                if (modeSwitchPresenter.canOperateDevice()) {
                    // 显示相关事项的选择界面
                    showSelectDialog(11);
                }
            }
            break;
            case R.id.btn_mdb_add_guide_motion_next: {
                // Next and skip work without checking canOperateDevice.
                goToSoundStep();
            }
            break;
            case R.id.tv_mdb_add_guide_motion_skip: {
                goToMain();
            }
            break;
        }
    }

    @Override
    public void initPresenter(Bundle bundle) {
        super.initPresenter(bundle);

        // Guarded so a second initPresenter call keeps the existing presenter instead of building
        // a new one. The device found for deviceId is cast to MdbIpcDevice for the capability.
        if (null == modeSwitchPresenter)
            modeSwitchPresenter = new ModeSwitchPresenter(this, new MotionCapability((MdbIpcDevice) DeviceCenter.getInstance().getDevice(deviceId)));

        setPresenter(modeSwitchPresenter);
        // The presenter is handed to the base fragment first and then started. Its later callbacks
        // land in the set methods below.
        modeSwitchPresenter.start();
    }

    @Override
    public void setDetectSwitch(int level, boolean enable, boolean enableAlpha, boolean syn) {
        // Called by the presenter with the current switch state. stopLoading ends the spinner
        // started by the alert toggle click.
        alertItem.setSynVisible(syn);
        alertItem.stopLoading();
        alertItem.setItemEnabledWithAlpha(enable, enableAlpha);

        // 运动告警开关
        boolean alertOn = level > 0;
        alertItem.getSwitchToggleButton().setChecked(alertOn);

        frequencyItem.setVisibility(alertOn ? View.VISIBLE : View.GONE);
        actionItem.setVisibility(alertOn ? View.VISIBLE : View.GONE);
        // Whenever the two rows are shown they are enabled, and only the alpha flag is passed
        // through. The enable argument applies to the alert row alone.
        if (alertOn) {
            frequencyItem.setItemEnabledWithAlpha(true, enableAlpha);
            actionItem.setItemEnabledWithAlpha(true, enableAlpha);
        }
    }

    @Override
    public void setDetectSensitivity(int level, boolean syn) {
        // no used
    }

    @Override
    public void setDetectInterval(int level, boolean syn) {
        // The labels depend on whether the device is bound. When bound, the interval value picks
        // the label: 180 shows notice_3, and an unlisted value such as 90 falls back to the same
        // high label as 60.
        if (modeSwitchPresenter.isDeviceBound()) {
            switch (level) {
                case 300:
                    frequencyItem.getContentTextView().setText(getString(R.string.mdb_monitor_detection_notice_5));
                    break;
                case 240:
                    frequencyItem.getContentTextView().setText(getString(R.string.mdb_monitor_detection_notice_4));
                    break;
                case 180:
                    frequencyItem.getContentTextView().setText(getString(R.string.mdb_monitor_detection_notice_3));
                    break;
                case 120:
                    frequencyItem.getContentTextView().setText(getString(R.string.mdb_monitor_detection_notice_low));
                    break;
                case 60:
                    frequencyItem.getContentTextView().setText(getString(R.string.mdb_monitor_detection_notice_high));
                    break;
                case 30:
                    frequencyItem.getContentTextView().setText(getString(R.string.mdb_monitor_detection_notice_30s));
                    break;
                default:
                    frequencyItem.getContentTextView().setText(getString(R.string.mdb_monitor_detection_notice_high));
                    break;
            }
        } else if (level == 60) {
            // When unbound, only 60 gives the high2 label; every other value, such as 120, shows
            // low2.
            frequencyItem.getContentTextView().setText(getString(R.string.mdb_monitor_detection_notice_high2));
        } else {
            frequencyItem.getContentTextView().setText(getString(R.string.mdb_monitor_detection_notice_low2));
        }
        frequencyItem.setSynVisible(syn);
    }

    @Override
    public void setDetectAction(int picture, int recordLength, boolean syn) {
        actionItem.setSynVisible(syn);
        // When both values are zero, the empty-action label shows. recordLength 0 with any other
        // picture value, e.g. 2, shows the picture label.
        if (recordLength == 0 && picture == 0) {
            actionItem.getContentTextView().setText(getResources().getString(R.string.mdb_setting_detectsens_act_null));
        } else if (recordLength == 0) {
            actionItem.getContentTextView().setText(getResources().getString(R.string.mdb_setting_detectsens_act_picture));
        } else {
            // Listed record lengths get matching record labels. An unlisted one, e.g. 20, falls back
            // to the label for 5.
            switch (recordLength) {
                case 5:
                    actionItem.getContentTextView().setText(getResources().getString(R.string.mdb_setting_detectsens_act_record5));
                    break;
                case 10:
                    actionItem.getContentTextView().setText(getResources().getString(R.string.mdb_setting_detectsens_act_record10));
                    break;
                case 15:
                    actionItem.getContentTextView().setText(getResources().getString(R.string.mdb_setting_detectsens_act_record15));
                    break;
                case 30:
                    actionItem.getContentTextView().setText(getResources().getString(R.string.mdb_setting_detectsens_act_record30));
                    break;
                case 45:
                    actionItem.getContentTextView().setText(getResources().getString(R.string.mdb_setting_detectsens_act_record45));
                    break;
                case 60:
                    actionItem.getContentTextView().setText(getResources().getString(R.string.mdb_setting_detectsens_act_record60));
                    break;
                default:
                    actionItem.getContentTextView().setText(getResources().getString(R.string.mdb_setting_detectsens_act_record5));
                    break;

            }
        }
    }
}
