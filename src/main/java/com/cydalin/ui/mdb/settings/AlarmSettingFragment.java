/*
 * Shows and edits a door bell's stay alert: a switch, plus stay time and stay action rows that are
 * visible only while the switch is on. A ModuleSettingPresenter built over AlertCapability for the
 * device in deviceId drives the page; it is started in onActivityCreated and reports back through
 * the AlertSwitchView setters. Taps reach the presenter only when isReadyForOwner is true; the two
 * rows open a selection dialog, and when it returns the matching value is refreshed from the
 * presenter.
 */
package com.cydalin.ui.mdb.settings;

import android.os.Bundle;
import android.view.View;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;
import com.cydalin.ui.mdb.capability.AlertCapability;
import com.cydalin.ui.mdb.contract.AlertSwitchView;
import com.cydalin.ui.mdb.dialog.DurationSetting;
import com.cydalin.ui.mdb.dialog.MdbBaseItemSelectDialog;
import com.cydalin.ui.mdb.dialog.StayPoliceSetting;
import com.cydalin.ui.mdb.presenter.ModuleSettingPresenter;
import com.cydalin.ui.view.SettingItemView;

/**
 * The door bell's alarm settings page: the stay alert switch, how long a visitor must stay
 * before it alerts, and what it does then. The add guide shows the same settings as one step.
 */
public class AlarmSettingFragment extends BaseMdbConfigFragment implements AlertSwitchView, View.OnClickListener {

    /**
     * Bound in initViews and updated by the setters below.
     */
    private SettingItemView alertItem;
    private SettingItemView timeItem;
    private SettingItemView actionItem;
    private ModuleSettingPresenter presenter;

    /**
     * The argument key matches the one showSelectDialog puts into its dialogs' arguments.
     */
    public static AlarmSettingFragment newInstance(String deviceId) {
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        AlarmSettingFragment fragment = new AlarmSettingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_mdb_alarm_setting;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The presenter is kept across calls, so a second onActivityCreated reuses it but
        // registers and starts it again.
        if (presenter == null) {
            // The device looked up by deviceId is cast to MdbIpcDevice for the capability.
            presenter = new ModuleSettingPresenter(this, new AlertCapability((MdbIpcDevice) DeviceCenter.getInstance().getDevice(deviceId)));
        }
        setPresenter(presenter);
        presenter.start();
    }

    @Override
    public void initViews(View parent) {
        alertItem = parent.findViewById(R.id.siv_mdb_alarm_setting_alert);
        timeItem = parent.findViewById(R.id.siv_mdb_alarm_setting_time);
        actionItem = parent.findViewById(R.id.siv_mdb_alarm_setting_action);
        alertItem.setTitle(getString(R.string.mdb_alarm_setting_alert));
        timeItem.setTitle(getString(R.string.mdb_alarm_setting_time));
        actionItem.setTitle(getString(R.string.mdb_alarm_setting_action));
        timeItem.setOnClickListener(this);
        actionItem.setOnClickListener(this);
        // When ready, a spinner starts and the opposite of the presenter's stored status is
        // requested (1 becomes 0, anything else becomes 1); the toggle's final state is then set
        // by setStayAlertSwitch. When not ready, the tap has already flipped the toggle, so it is
        // flipped back.
        alertItem.getSwitchToggleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter.isReadyForOwner()) {
                    alertItem.startLoading();
                    presenter.switchAlertStatus(presenter.getAlertStatus() == 1 ? 0 : 1);
                } else {
                    boolean checked = alertItem.getSwitchToggleButton().isChecked();
                    alertItem.getSwitchToggleButton().setChecked(!checked);
                }
            }
        });
    }

    /**
     * Type 4 picks the action, 18 the stay time.
     */
    private void showSelectDialog(int type) {
        // Type 4 builds the action dialog; any other value builds the duration dialog.
        MdbBaseItemSelectDialog dialog = type == 4 ? new StayPoliceSetting() : new DurationSetting();
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        dialog.setArguments(bundle);
        dialog.setCallback(new MdbBaseItemSelectDialog.SelectCallback() {
            @Override
            public void onResult(int pos, boolean synSuccess) {
                // The callback's pos is matched against the same two codes, 4 refreshing the
                // action and 18 the stay time; any other value refreshes nothing.
                if (pos == 4) {
                    presenter.refreshStayAction();
                } else if (pos == 18) {
                    presenter.refreshStayTime();
                }
            }
        });
        dialog.show(getParentFragmentManager(), "select_dialog");
    }

    @Override
    public void onClick(View v) {
        // Row taps are ignored unless the presenter reports it is ready.
        if (!presenter.isReadyForOwner()) {
            return;
        }
        if (v.getId() == R.id.siv_mdb_alarm_setting_time) {
            showSelectDialog(18);
        } else if (v.getId() == R.id.siv_mdb_alarm_setting_action) {
            showSelectDialog(4);
        }
    }

    @Override
    public void setStayAction(int pos, boolean synSuccess) {
        // labels is indexed by pos: pos 7 shows no operation, while an out-of-range pos such as 9
        // falls back to labels[1].
        int[] labels = {R.string.mdb_visitor_ring_auto_photo, R.string.mdb_visitor_ring_auto_picture_five,
                R.string.mdb_visitor_ring_auto_picture_ten, R.string.mdb_visitor_ring_auto_picture_15,
                R.string.mdb_visitor_ring_auto_picture_30, R.string.mdb_setting_detectsens_act_record45,
                R.string.mdb_setting_detectsens_act_record60, R.string.mdb_stay_police_no_operate};
        actionItem.getContentTextView().setText(pos >= 0 && pos < labels.length ? labels[pos] : labels[1]);
        actionItem.setSynVisible(synSuccess);
    }

    @Override
    public void setPickAlertValue(int option, boolean state, boolean syncSuccess) {
    }

    @Override
    public void setStayTime(int seconds, boolean canControl, boolean synSuccess) {
        // When the host activity shows its loading indicator, onBack runs before the value is
        // shown.
        if (activity.isLoadingShown()) {
            onBack();
        }
        // Under 60 seconds the row shows the more-than-30s label; otherwise whole minutes, with
        // the rest dropped, so 90 shows 1 and 150 shows 2.
        if (seconds < 60) {
            timeItem.getContentTextView().setText(getString(R.string.mdb_stay_time_more_than_30s));
        } else {
            timeItem.getContentTextView().setText(getString(R.string.mdb_stay_time_num, seconds / 60));
        }
        timeItem.setSynVisible(synSuccess);
    }

    @Override
    public void setStayAlertSwitch(int alertSwitch, boolean canControl, boolean synSuccess) {
        // Only 1 counts as open; any other value closes the switch and hides both rows.
        boolean isOpen = alertSwitch == 1;
        alertItem.stopLoading();
        alertItem.getSwitchToggleButton().setChecked(isOpen);
        // The switch stays enabled and canControl only sets its dimming.
        alertItem.setItemEnabledWithAlpha(true, canControl);
        timeItem.setVisibility(isOpen ? View.VISIBLE : View.GONE);
        actionItem.setVisibility(isOpen ? View.VISIBLE : View.GONE);
        // The rows' enabled state is updated only when they are shown; hidden rows keep their old
        // state.
        if (isOpen) {
            timeItem.setItemEnabledWithAlpha(true, canControl);
            actionItem.setItemEnabledWithAlpha(true, canControl);
        }
        alertItem.setSynVisible(synSuccess);
    }
}
