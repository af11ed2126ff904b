/*
 * Runs the motion-detection settings screen for one device: a master on/off switch plus frequency,
 * action and sensitivity items. initViews reuses a ModeSwitchPresenter passed in through
 * setPresenter, or builds one around a MotionCapability for the device, starts it and wires the
 * clicks. The presenter then pushes device state back through the ExtraView callbacks
 * setDetectSwitch, setDetectSensitivity, setDetectInterval and setDetectAction, which turn numeric
 * settings into item texts. A tap on the master switch is either undone, when the presenter is not
 * ready for the owner, or confirmed through a dialog before toggleMode is sent. Sub-item taps open
 * selection dialogs on the hosting MdbCommentSelectActivity.
 */
package com.cydalin.ui.mdb.settings;

import android.os.Bundle;
import android.view.View;

import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;
import com.cydalin.ui.mdb.activity.MdbCommentSelectActivity;
import com.cydalin.ui.mdb.capability.MotionCapability;
import com.cydalin.ui.mdb.contract.ExtraView;
import com.cydalin.ui.mdb.contract.MainView;
import com.cydalin.ui.mdb.presenter.ModeSwitchPresenter;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.SettingItemView;

public class MotionDetectionFragment extends BaseMdbConfigFragment implements View.OnClickListener, ExtraView {
    /**
     * The master switch and the three sub-items; sensItem is made visible and clickable only on
     * devices where isSupportMdsc holds, and setDetectSwitch touches it only then.
     */
    private SettingItemView monitorDetectionSwitch, frequencyItem, actionItem, sensItem;
    /**
     * Comes from setPresenter or is built in initViews; every click path asks it isReadyForOwner
     * before changing anything.
     */
    ModeSwitchPresenter modeSwitchPresenter;
    /**
     * Raised in initViews when no presenter is available, and consumed once by the next onResume.
     */
    boolean pendingFinish;

    /**
     * Puts the device id into the fragment arguments under "deviceId", so it is kept when Android
     * re-creates the fragment.
     */
    public static MotionDetectionFragment newInstance(String deviceId) {
        MotionDetectionFragment fragment = new MotionDetectionFragment();
        Bundle args = new Bundle();
        args.putString("deviceId", deviceId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called only from the confirm button of either dialog. Readiness is checked again at that
     * point: if it holds, the switch shows a spinner until setDetectSwitch calls stopLoading;
     * otherwise the switch is flipped back to undo the user's tap.
     */
    private void applyDetectionToggle() {
        if (this.modeSwitchPresenter.isReadyForOwner()) {
            this.monitorDetectionSwitch.startLoading();
            this.modeSwitchPresenter.toggleMode();
        } else {
            this.monitorDetectionSwitch.getSwitchToggleButton().setChecked(!this.monitorDetectionSwitch.getSwitchToggleButton().isChecked());
        }
    }

    /**
     * Asks the user to confirm turning detection off. The switch already shows off at this point,
     * so cancelling sets it back to checked.
     */
    private void showDisableDialog() {
        CustomDialog detectionControlDialog = new CustomDialog(getContext());
        // With cancel and outside touch both blocked, the dialog can only be closed by its two
        // buttons, and each button either applies the change or restores the switch.
        detectionControlDialog.setCancelable(false);
        detectionControlDialog.setTitle(R.string.common_dialog_title);
        detectionControlDialog.setButtonTextRes(R.string.str_gobal_cancel, R.string.btn_ok);
        // IPC-MDB devices get a different warning text from other devices.
        detectionControlDialog.setMessage(ResourceUtils.getString(device.isSupportIpcMdb() ? R.string.close_detection_ipc_mdb : R.string.close_detection));
        detectionControlDialog.setCanceledOnTouchOutside(false);
        detectionControlDialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                if (buttonType == CustomDialog.ButtonType.rightButton) {
                    MotionDetectionFragment.this.applyDetectionToggle();
                } else {
                    MotionDetectionFragment.this.monitorDetectionSwitch.getSwitchToggleButton().setChecked(true);
                }
                dialog.dismiss();
            }
        });
        detectionControlDialog.show();
    }

    /**
     * Asks the user to confirm turning detection on, with a power-use tip. The switch already
     * shows on, so cancelling sets it back to unchecked.
     */
    private void showEnableDialog() {
        CustomDialog detectionControlDialog = new CustomDialog(getContext());
        detectionControlDialog.setCancelable(false);
        detectionControlDialog.setTitle(R.string.common_dialog_title);
        detectionControlDialog.setButtonTextRes(R.string.str_gobal_cancel, R.string.btn_ok);
        detectionControlDialog.setMessage(ResourceUtils.getString(R.string.open_detection_power_tips));
        detectionControlDialog.setCanceledOnTouchOutside(false);
        detectionControlDialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                if (buttonType == CustomDialog.ButtonType.rightButton) {
                    MotionDetectionFragment.this.applyDetectionToggle();
                } else {
                    MotionDetectionFragment.this.monitorDetectionSwitch.getSwitchToggleButton().setChecked(false);
                }
                dialog.dismiss();
            }
        });
        detectionControlDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes the screen through the activity's back handling, then clears the flag so this
        // happens only once.
        if (this.pendingFinish) {
            getActivity().onBackPressed();
            this.pendingFinish = false;
        }
    }

    /**
     * mode is the detection mode, and negative values count as 0. The switch shows on for any
     * mode > 0, but the sub-items are enabled only for mode == 1. So mode = 2 shows the switch on
     * with frequency, action and sensitivity greyed out.
     */
    @Override
    public void setDetectSwitch(int mode, boolean enable, boolean enableAlpha, boolean syn) {
        // stopLoading ends the spinner that applyDetectionToggle started, now that the presenter
        // has reported the new state.
        this.monitorDetectionSwitch.setSynVisible(syn);
        this.monitorDetectionSwitch.stopLoading();
        this.monitorDetectionSwitch.setItemEnabledWithAlpha(enable, enableAlpha);
        if (mode < 0) {
            mode = 0;
        }
        SpLogger.logDebug("MotionDetectionFragment", "updateMonitorDetect , act : " + mode);
        this.monitorDetectionSwitch.getSwitchToggleButton().setChecked(mode > 0);
        // Each sub-item is enabled only for mode 1, and its alpha also needs enableAlpha; for
        // example mode 1 with enableAlpha false enables the items without the alpha flag.
        this.frequencyItem.setItemEnabledWithAlpha(mode == 1, enableAlpha && mode == 1);
        this.actionItem.setItemEnabledWithAlpha(mode == 1, enableAlpha && mode == 1);
        // The sensitivity item is only shown on isSupportMdsc devices, so it is left alone on
        // others.
        if (this.device.isSupportMdsc()) {
            this.sensItem.setItemEnabledWithAlpha(mode == 1, enableAlpha && mode == 1);
        }
    }


    @Override
    public void setDetectSensitivity(int level, boolean syn) {
        // Levels 1, 2 and 3 map to low, middle and high; any other level, such as 0 or 4, falls
        // back to the low text.
        if (level == 1) {
            this.sensItem.getContentTextView().setText(getString(R.string.mdb_monitor_detection_low));
        } else if (level == 2) {
            this.sensItem.getContentTextView().setText(getString(R.string.mdb_monitor_detection_middle));
        } else if (level == 3) {
            this.sensItem.getContentTextView().setText(getString(R.string.mdb_stay_alarm_sense_high));
        } else {
            this.sensItem.getContentTextView().setText(getString(R.string.mdb_monitor_detection_low));
        }
        this.sensItem.setSynVisible(syn);
    }

    @Override
    public void setDetectInterval(int interval, boolean syn) {
        // Devices without IPC-MDB support know two texts only: 60 shows the high2 text and
        // anything else, such as 120, shows low2. IPC-MDB devices map 30, 60, 120, 180, 240 and
        // 300 to their own texts.
        if (!device.isSupportIpcMdb()) {
            if (interval == 60) {
                frequencyItem.getContentTextView().setText(getString(R.string.mdb_monitor_detection_notice_high2));
            } else {
                frequencyItem.getContentTextView().setText(getString(R.string.mdb_monitor_detection_notice_low2));
            }
        } else if (interval == 30) {
            frequencyItem.getContentTextView().setText(getString(R.string.mdb_monitor_detection_notice_30s));
        } else if (interval == 60) {
            frequencyItem.getContentTextView().setText(getString(R.string.mdb_monitor_detection_notice_high));
        } else if (interval == 120) {
            frequencyItem.getContentTextView().setText(getString(R.string.mdb_monitor_detection_notice_low));
        } else if (interval == 180) {
            frequencyItem.getContentTextView().setText(getString(R.string.mdb_monitor_detection_notice_3));
        } else if (interval == 240) {
            frequencyItem.getContentTextView().setText(getString(R.string.mdb_monitor_detection_notice_4));
        } else if (interval != 300) {
            frequencyItem.getContentTextView().setText(getString(R.string.mdb_monitor_detection_notice_high));
        } else {
            frequencyItem.getContentTextView().setText(getString(R.string.mdb_monitor_detection_notice_5));
        }
        frequencyItem.setSynVisible(syn);
    }

    /**
     * When picture and recordLength are both 0, the "no action" text is shown. Otherwise
     * recordLength picks the text: 0 means picture, and 5/10/15/30/45/60 are record lengths.
     * Unknown recordLength values show the 5 text. For example, picture = 1 and recordLength = 0
     * shows picture.
     */
    @Override
    public void setDetectAction(int picture, int recordLength, boolean syn) {
        // The sync marker follows syn before the text is chosen, whatever the picture and
        // recordLength values.
        actionItem.setSynVisible(syn);
        if (recordLength != 0 || picture != 0) {
            if (recordLength == 0) {
                actionItem.getContentTextView().setText(getResources().getString(R.string.mdb_setting_detectsens_act_picture));
            } else if (recordLength == 5) {
                actionItem.getContentTextView().setText(getResources().getString(R.string.mdb_setting_detectsens_act_record5));
            } else if (recordLength == 10) {
                actionItem.getContentTextView().setText(getResources().getString(R.string.mdb_setting_detectsens_act_record10));
            } else if (recordLength == 15) {
                actionItem.getContentTextView().setText(getResources().getString(R.string.mdb_setting_detectsens_act_record15));
            } else if (recordLength == 30) {
                actionItem.getContentTextView().setText(getResources().getString(R.string.mdb_setting_detectsens_act_record30));
            } else if (recordLength == 45) {
                actionItem.getContentTextView().setText(getResources().getString(R.string.mdb_setting_detectsens_act_record45));
            } else if (recordLength == 60) {
                actionItem.getContentTextView().setText(getResources().getString(R.string.mdb_setting_detectsens_act_record60));
            } else {
                actionItem.getContentTextView().setText(getResources().getString(R.string.mdb_setting_detectsens_act_record5));
            }
        } else {
            actionItem.getContentTextView().setText(getResources().getString(R.string.mdb_setting_detectsens_act_null));
        }
    }


    @Override
    public int getLayoutResId() {
        return R.layout.mdb_motion_detection_fragment;
    }

    @Override
    public void onClick(View v) {
        // Each item opens the host activity's selection dialog with its own code: 11 for action,
        // 13 for frequency and 15 for sensitivity. The cast requires that the host is an
        // MdbCommentSelectActivity, and taps do nothing while the presenter is not ready for the
        // owner.
        switch (v.getId()) {
            case R.id.mdb_siv_monitor_detection_action:
                if (modeSwitchPresenter.isReadyForOwner()) {
                    ((MdbCommentSelectActivity) activity).showSelectDialog(activity, 11, deviceId);
                }
                break;
            case R.id.mdb_siv_monitor_detection_frequency:
                if (modeSwitchPresenter.isReadyForOwner()) {
                    ((MdbCommentSelectActivity) activity).showSelectDialog(activity, 13, deviceId);
                }
                break;
            case R.id.siv_monitor_detection_sens:
                if (modeSwitchPresenter.isReadyForOwner()) {
                    ((MdbCommentSelectActivity) activity).showSelectDialog(activity, 15, deviceId);
                    // Only the sensitivity item also records a usage event for the device.
                    UsageReporter.reportAppBehavior("shebei-shezhi", "shebei-shezhi-my",
                            "shebei-shezhi-my-zhencelmd",1, deviceId);
                }
                break;
        }
    }

    @Override
    public void setPresenter(MainView presenter) {
        // The cast requires a ModeSwitchPresenter, and it keeps this field pointing at the same
        // presenter the base class holds.
        super.setPresenter(presenter);
        modeSwitchPresenter = (ModeSwitchPresenter) presenter;
    }

    @Override
    public void initViews(View _view) {
        // A presenter is built only when none was passed in earlier; it wraps the device that
        // DeviceCenter returns for deviceId, which must be an MdbIpcDevice.
        if (this.modeSwitchPresenter == null) {
            this.modeSwitchPresenter = new ModeSwitchPresenter(this,
                    new MotionCapability((MdbIpcDevice) DeviceCenter.getInstance().getDevice(deviceId)));
        }
        setPresenter(this.modeSwitchPresenter);
        // Without a presenter the screen is closed on the next resume
        if (this.modeSwitchPresenter == null) {
            this.pendingFinish = true;
        } else {
            this.modeSwitchPresenter.start();
        }
        // The master switch gets no listener of its own; only its toggle button reacts below.
        this.monitorDetectionSwitch = _view.findViewById(R.id.mdb_siv_monitor_detection);
        this.frequencyItem = _view.findViewById(R.id.mdb_siv_monitor_detection_frequency);
        this.frequencyItem.setOnClickListener(this);
        this.actionItem = _view.findViewById(R.id.mdb_siv_monitor_detection_action);
        this.actionItem.setOnClickListener(this);
        this.sensItem = _view.findViewById(R.id.siv_monitor_detection_sens);
        // On devices without isSupportMdsc the sensitivity item gets no listener here, so it never
        // opens a dialog.
        if (this.device.isSupportMdsc()) {
            this.sensItem.setVisibility(View.VISIBLE);
            this.sensItem.setOnClickListener(this);
        }
        // The handler treats the toggle's checked state as the user's new choice. When not ready
        // it flips it back; otherwise checked leads to the enable dialog and unchecked to the
        // disable dialog.
        this.monitorDetectionSwitch.getSwitchToggleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!MotionDetectionFragment.this.modeSwitchPresenter.isReadyForOwner()) {
                    MotionDetectionFragment.this.monitorDetectionSwitch.getSwitchToggleButton().setChecked(!MotionDetectionFragment.this.monitorDetectionSwitch.getSwitchToggleButton().isChecked());
                } else if (MotionDetectionFragment.this.monitorDetectionSwitch.getSwitchToggleButton().isChecked()) {
                    MotionDetectionFragment.this.showEnableDialog();
                } else {
                    MotionDetectionFragment.this.showDisableDialog();
                }
            }
        });
        // Exactly one of the two closing tips is shown: the IPC-MDB one when isSupportIpcMdb
        // holds, the other one otherwise.
        _view.findViewById(R.id.ctv_close_detection_tips).setVisibility(device.isSupportIpcMdb() ? View.GONE : View.VISIBLE);
        _view.findViewById(R.id.ctv_close_ipc_mdb_detection_tips).setVisibility(device.isSupportIpcMdb() ? View.VISIBLE : View.GONE);
    }
}
