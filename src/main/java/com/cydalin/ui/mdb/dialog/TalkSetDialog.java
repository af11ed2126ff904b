/*
 * Bottom-anchored dialog with two radio groups for the current user's talk pitch: a type (1 or 2)
 * and a value (0 to 3). loadArguments resolves the device from the "deviceId" argument, and
 * initViews preselects both groups from the device's stored values. The confirm button sends both
 * values through setPitchConfig under the user id. The outcome is shown through the hosting
 * BaseActivity and passed to the optional SettingListener. Without a device, initViews leaves both
 * groups unchecked by code and confirming only closes the dialog.
 */
package com.cydalin.ui.mdb.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.component.AppServices;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;
import com.cydalin.spotmau.exception.HttpStatusChecker;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.view.BaseAlertDialogFragment;

/**
 * 对讲设置弹框
 */

public class TalkSetDialog extends BaseAlertDialogFragment implements View.OnClickListener {
    private RadioGroup sexGroup;
    private RadioGroup typeGroup;
    /**
     * The host activity shows loading and messages; loadArguments sets it by casting
     * getActivity(), so the host must be a BaseActivity.
     */
    private BaseActivity progressDialog;
    /**
     * Stays null when the id does not resolve to a BaseIPC device.
     */
    private MdbIpcDevice ipcDevice;
    protected SettingListener listener;

    /**
     * The id is used as a decimal string key for both reading and writing; for example, 42 becomes
     * "42".
     */
    private int getUserId () {
        return AppServices.getUserManager().getUserId();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mdb_talk_set_dialog;
    }

    public void setListener(SettingListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    /**
     * Stores the device id in the arguments bundle, where loadArguments reads it back.
     */
    public static TalkSetDialog newInstance(String deviceId) {
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        TalkSetDialog fragment = new TalkSetDialog();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected double getHeightRatio() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected double getWidthRatio() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }
    @Override
    protected void loadArguments() {
        super.loadArguments();
        progressDialog = (BaseActivity) getActivity();
        if (getArguments() != null) {
            String id = getArguments().getString("deviceId");
            DeviceBase device = DeviceCenter.getInstance().getDevice(id);
            if (device instanceof BaseIPC){
                ipcDevice = (MdbIpcDevice) device;
            }
        }
    }


    @Override
    protected void initViews(View parent) {
        setCancelable(true);
        sexGroup = (RadioGroup) parent.findViewById(R.id.rg_mdb_talk_dialog_sex);
        typeGroup = (RadioGroup) parent.findViewById(R.id.rg_mdb_talk_dialog_type);
        TextView cancel = (TextView) parent.findViewById(R.id.tv_mdb_talk_dialog_cancel);
        TextView sure = (TextView) parent.findViewById(R.id.tv_mdb_talk_dialog_sure);

        cancel.setOnClickListener(this);
        sure.setOnClickListener(this);

        if (ipcDevice != null) {
            // Stored type 1 selects the male button; any other type, including 0, selects the
            // female button.
            if (ipcDevice.getPitchType("" + getUserId()) != 1) {
                sexGroup.check(R.id.rb_mdb_talk_dialog_wom);
            }
            else {
                sexGroup.check(R.id.rb_mdb_talk_dialog_man);
            }

            int mode = ipcDevice.getPitchValue("" + getUserId());
            // Values 1 to 3 select their own buttons; 0 or any other value selects normal.
            switch (mode) {
                case 1:
                    typeGroup.check(R.id.rb_mdb_talk_dialog_young);
                    break;

                case 2:
                    typeGroup.check(R.id.rb_mdb_talk_dialog_loli);
                    break;

                case 3:
                    typeGroup.check(R.id.rb_mdb_talk_dialog_old);
                    break;

                case 0:
                default:
                    typeGroup.check(R.id.rb_mdb_talk_dialog_normal);
                    break;
            }
        }
    }

    private int resetFragmentFlags(){
        // Man gives 1, and a checked woman button or no checked button gives 2, matching the read
        // in initViews.
        if(sexGroup.getCheckedRadioButtonId() == R.id.rb_mdb_talk_dialog_man){
            return 1;
        }
        else {
            return 2;
        }
    }

    private int getTypeValue() {
        // The inverse of the switch in initViews; no checked button gives 0.
        switch (typeGroup.getCheckedRadioButtonId()) {
            case R.id.rb_mdb_talk_dialog_loli:
                return 2;

            case R.id.rb_mdb_talk_dialog_old:
                return 3;

            case R.id.rb_mdb_talk_dialog_young:
                return 1;

            case R.id.rb_mdb_talk_dialog_normal:
            default:
                return 0;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_mdb_talk_dialog_cancel:
                dismiss();
                break;

            case R.id.tv_mdb_talk_dialog_sure:
                submitSettings();
                break;

            default:
                break;
        }
    }

    /**
     * On the result it closes the loading dialog and shows success or failure. The listener is told
     * only on success.
     * dismiss() runs on every outcome, as it does for cancel.
     */
    private void submitSettings() {
        // Without a device, nothing is sent and the dialog just closes.
        if (ipcDevice == null) {
            dismiss();
            return;
        }
        progressDialog.showLoading(ResourceUtils.getString(R.string.zone_setting_hint));
        // The arguments are the user key, then the value from typeGroup, then the type from
        // sexGroup.
        ipcDevice.setPitchConfig("" + getUserId(), getTypeValue(), resetFragmentFlags(), new ResultCallback<Void>() {
            @Override
            public void onResultCallback(int httpStatus, Void result) {
                progressDialog.dismissLoading();
                progressDialog.showMessage(HttpStatusChecker.isSuccess(httpStatus) ? R.string.zone_setting_suc : R.string.zone_setting_fail);
                if(HttpStatusChecker.isSuccess(httpStatus)) {
                    // The groups are read again when the result arrives; isBoy is true when the
                    // type is 1.
                    if(listener != null)
                        listener.onSettingChanged(resetFragmentFlags() == 1, getTypeValue());
                }
                // Runs on both success and failure.
                dismiss();
            }
        });
    }

    public interface SettingListener {
        void onSettingChanged(boolean isBoy, int type);
    }

}
