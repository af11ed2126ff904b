/*
 * Guide step for a device's stay detection: it shows an alert switch with stay-time and action
 * rows, lets the owner change them through selection dialogs, then moves on to another guide page
 * or leaves the guide. onActivityCreated builds a ModuleSettingPresenter over an AlertCapability
 * for the device found by deviceId and starts it. The presenter answers through
 * setStayAlertSwitch, setStayTime and setStayAction, which fill the rows. Row clicks open dialogs
 * whose results ask the presenter to re-read one value, and the switch's checked state picks the
 * page Next opens.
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
import com.cydalin.ui.mdb.capability.AlertCapability;
import com.cydalin.ui.mdb.contract.AlertSwitchView;
import com.cydalin.ui.mdb.dialog.DurationSetting;
import com.cydalin.ui.mdb.dialog.MdbBaseItemSelectDialog;
import com.cydalin.ui.mdb.dialog.StayPoliceSetting;
import com.cydalin.ui.mdb.presenter.ModuleSettingPresenter;
import com.cydalin.ui.mdb.settings.BaseMdbConfigFragment;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SettingItemView;

/**
 * 停留检测
 */
public class StayFragment extends BaseMdbConfigFragment implements AlertSwitchView, View.OnClickListener {

    /**
     * Switch row; its checked state is what onClick reads to choose the next guide page, and
     * setStayAlertSwitch is what sets it from the device value.
     */
    private SettingItemView alertItem;
    private SettingItemView timeItem;
    private SettingItemView actionItem;
    /**
     * Created in onActivityCreated and then used by the click handlers and dialog callbacks
     * without a null check.
     */
    private ModuleSettingPresenter moduleSettingPresenter;

    /**
     * Stores the device id under the "deviceId" argument key, the same key showSelectDialog puts
     * in its dialogs' arguments.
     */
    public static StayFragment newInstance(String deviceId) {
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        StayFragment fragment = new StayFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_mdb_stay;
    }

    /**
     * 打开主界面
     */
    private void openMainActivity() {
        // Starts the main screen and finishes the hosting activity so the guide is left behind;
        // the skip link leads here.
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }

    /**
     * 显示普通配置
     */
    private void showPlainInfo() {
        MotionGuideFragment fragment = MotionGuideFragment.newInstance(deviceId);
        // Replaces what fl_info_content holds in the parent fragment manager, with no back stack
        // entry, so this step is swapped for the motion guide rather than stacked under it.
        FragmentTransaction ft = getParentFragmentManager().beginTransaction();
        ft.replace(R.id.fl_info_content, fragment);
        ft.commit();
    }

    /**
     * 显示报警配置
     */
    private void showAlertInfo() {
        SoundGuideFragment fragment = SoundGuideFragment.newInstance(deviceId);
        // Same replacement as showPlainInfo but with the sound guide; onClick picks this one when
        // the alert switch is on.
        FragmentTransaction ft = getParentFragmentManager().beginTransaction();
        ft.replace(R.id.fl_info_content, fragment);
        ft.commit();
    }

    /**
     * Type 4 builds the action dialog and 18 the stay-time dialog; onClick only passes these two,
     * and any other type returns before anything is shown.
     */
    private void showSelectDialog(final int type) {
        MdbBaseItemSelectDialog dialog = null;
        switch (type) {
            case 4:
                dialog = new StayPoliceSetting();
                break;
            case 18:
                dialog = new DurationSetting();
                break;
        }
        if (dialog == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        dialog.setArguments(bundle);
        // The dialog's synSuccess is not used here; only pos decides what is refreshed.
        dialog.setCallback(new MdbBaseItemSelectDialog.SelectCallback() {
            @Override
            public void onResult(int pos, boolean synSuccess) {
                // A result with pos 4 (the action) re-reads the action row and 18 (the stay time)
                // the time row; any other pos refreshes nothing.
                switch (pos) {
                    case  4:
                        moduleSettingPresenter.refreshStayAction();
                        break;
                    case 18:
                        moduleSettingPresenter.refreshStayTime();
                        break;
                }
            }
        });
        dialog.show(getParentFragmentManager(), "select_dialog");
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The null check keeps one presenter across repeated onActivityCreated calls, while start
        // still runs on each call. getDevice's result is cast to MdbIpcDevice, so a device of
        // another type throws ClassCastException here.
        if (moduleSettingPresenter == null) {
            moduleSettingPresenter =new ModuleSettingPresenter(this, new AlertCapability((MdbIpcDevice) DeviceCenter.getInstance().getDevice(deviceId)));
        }
        // The presenter is registered with the base fragment before start is called.
        setPresenter(moduleSettingPresenter);
        moduleSettingPresenter.start();
    }

    @Override
    public void initViews(View parent) {
        CustomTitlebar titlebar = parent.findViewById(R.id.title_bar);
        titlebar.showTitleOnly(ResourceUtils.getString(R.string.mdb_addsuc_guide_stay_title));

        alertItem = parent.findViewById(R.id.siv_mdb_add_guide_stay_alert);
        timeItem = parent.findViewById(R.id.siv_mdb_add_guide_stay_time);
        actionItem = parent.findViewById(R.id.siv_mdb_add_guide_stay_action);

        // Both rows, like the Next button and skip link below, report to this fragment's onClick,
        // which tells them apart by view id.
        timeItem.setOnClickListener(this);
        actionItem.setOnClickListener(this);

        // Only the alert row's toggle button gets a listener; tapping the rest of that row does
        // nothing here.
        alertItem.getSwitchToggleButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The new value comes from the stored mode, not the switch: 1 becomes 0 and any
                // other value becomes 1. The loading state ends when setStayAlertSwitch calls
                // stopLoading.
                if (moduleSettingPresenter.isReadyForOwner()) {
                    int value = moduleSettingPresenter.getAlertStatus() == 1 ? 0 : 1;
                    alertItem.startLoading();
                    moduleSettingPresenter.switchAlertStatus(value);
                } else {
                    // When the presenter is not ready, the checked state is inverted again,
                    // undoing the flip of the tap so the switch keeps showing the last device
                    // value.
                    boolean checked = alertItem.getSwitchToggleButton().isChecked();
                    alertItem.getSwitchToggleButton().setChecked(!checked);
                }
            }
        });

        Button btnNext = parent.findViewById(R.id.btn_mdb_add_guide_stay_next);
        TextView tvSkip = parent.findViewById(R.id.tv_mdb_add_guide_stay_skip);
        btnNext.setOnClickListener(this);
        tvSkip.setOnClickListener(this);

        // Underlines the whole skip text, from index 0 to its length, keeping the wording set in
        // the layout.
        SpannableString value = new SpannableString(tvSkip.getText());
        value.setSpan(new UnderlineSpan(), 0, value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvSkip.setText(value);
    }

    // === Presenter回调

    @Override
    public void setStayAction(final int pos, boolean synSuccess) {
        // Positions 0 to 7 each map to one label; any other value, such as -1 or 8, falls back to
        // the label used for 1.
        switch (pos) {
            case 0:
                actionItem.getContentTextView().setText(R.string.mdb_visitor_ring_auto_photo);
                break;
            case 1:
                actionItem.getContentTextView().setText(R.string.mdb_visitor_ring_auto_picture_five);
                break;
            case 2:
                actionItem.getContentTextView().setText(R.string.mdb_visitor_ring_auto_picture_ten);
                break;
            case 3:
                actionItem.getContentTextView().setText(R.string.mdb_visitor_ring_auto_picture_15);
                break;
            case 4:
                actionItem.getContentTextView().setText(R.string.mdb_visitor_ring_auto_picture_30);
                break;
            case 5:
                actionItem.getContentTextView().setText(R.string.mdb_setting_detectsens_act_record45);
                break;
            case 6:
                actionItem.getContentTextView().setText(R.string.mdb_setting_detectsens_act_record60);
                break;
            case 7:
                actionItem.getContentTextView().setText(R.string.mdb_stay_police_no_operate);
                break;
            default:
                actionItem.getContentTextView().setText(R.string.mdb_visitor_ring_auto_picture_five);
                break;
        }
        actionItem.setSynVisible(synSuccess);
    }

    @Override
    public void setPickAlertValue(int option, boolean state, boolean syncSuccess) {

    }

    @Override
    public void setStayTime(int seconds, boolean canControl, boolean synSuccess) {
        // Of the three presenter callbacks, only this one checks the activity's loading state and
        // calls onBack while it is shown.
        if (activity.isLoadingShown()) {
            onBack();
        }
        // Values below 60 show a fixed label. From 60 up, the number shown is seconds / 60
        // with integer division, so 150 shows 2.
        if (seconds < 60) {
            timeItem.getContentTextView().setText(getString(R.string.mdb_stay_time_more_than_30s));
        } else {
            timeItem.getContentTextView().setText(getString(R.string.mdb_stay_time_num, (seconds / 60)));
        }
        timeItem.setSynVisible(synSuccess);
    }

    @Override
    public void setStayAlertSwitch(int alert_switch, boolean canControl, boolean synSuccess) {
        // Only 1 counts as on; 0 or any other value turns the switch off and hides the two rows
        // below.
        boolean isOpen = alert_switch == 1;
        // Ends the loading that the switch listener starts before it asks the presenter to change
        // the status.
        alertItem.stopLoading();
        alertItem.getSwitchToggleButton().setChecked(isOpen);
        // The alert row always gets true plus canControl; the time and action rows get the same
        // only while shown and keep their old enabled state while hidden.
        alertItem.setItemEnabledWithAlpha(true, canControl);

        timeItem.setVisibility(isOpen ? View.VISIBLE : View.GONE);
        actionItem.setVisibility(isOpen ? View.VISIBLE : View.GONE);

        if (isOpen) {
            timeItem.setItemEnabledWithAlpha(true, canControl);
            actionItem.setItemEnabledWithAlpha(true, canControl);
        }

        alertItem.setSynVisible(synSuccess);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_mdb_add_guide_stay_next:
                // The next page follows the switch as displayed, not a value re-read from the
                // presenter.
                boolean open = alertItem.getSwitchToggleButton().isChecked();
                if (open) {
                    showAlertInfo();
                } else {
                    showPlainInfo();
                }
                break;
            case R.id.tv_mdb_add_guide_stay_skip:
                openMainActivity();
                break;
            case R.id.siv_mdb_add_guide_stay_time:
                // When the presenter is not ready, taps on the time and action rows open nothing.
                if (moduleSettingPresenter.isReadyForOwner()) {
                    showSelectDialog(18);
                }
                break;
            case R.id.siv_mdb_add_guide_stay_action:
                if (moduleSettingPresenter.isReadyForOwner()) {
                    showSelectDialog(4);
                }
                break;
        }
    }
}
