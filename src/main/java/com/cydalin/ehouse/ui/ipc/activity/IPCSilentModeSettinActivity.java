/*
 * Lets the user pick one of three silent options for a camera device and marks the chosen row with
 * a check image. onCreate resolves the device from the "device_id" extra through DeviceCenter,
 * then reads the device's setting data and shows the matching row. A missing or non-IPCTutk device
 * instead gives a toast and finishes. saveSilentSettings writes both flags into the device's
 * shared setting object and persists them. The three show methods each set the check on one row
 * and clear it on the other two.
 */
package com.cydalin.ehouse.ui.ipc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.device.ipc.bean.IPCSettingData;
import com.cydalin.business.device.ipc.bean.IPCTutk;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.ehouse.R;

/**
 * 设置静音模式
 */
public class IPCSilentModeSettinActivity extends BaseActivity {
    private CustomTitlebar titleBar;
    private RelativeLayout bothSilentRow;
    private RelativeLayout ipcSilentRow;
    private RelativeLayout noSilentRow;
    private ImageView iconBothSilent;
    private ImageView iconIpcSilent;
    private ImageView iconNoSilent;

    /**
     * Stays null when the extra is missing or names a device that is not an IPCTutk; every later
     * step checks or relies on it being set.
     */
    private IPCTutk ipcDevice;
    /**
     * The same object the device holds, so writes here change the device's own settings. It is set
     * only by refreshSilentState, so saveSilentSettings needs that call to have run first.
     */
    private IPCSettingData settingData;

    @Override
    public int getLayoutId() {
        return 2130903115;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {
        titleBar = (CustomTitlebar) findViewById(2131362389);
        titleBar.showBackOnly(ResourceUtils.getString(2131165798));
        // The callback gets this activity so it can act on it when the title bar's back button is
        // used.
        titleBar.setButtonOnClickCallback(new SilentModeTitlebarCallback(this));

        // refreshSilentState uses these icon views, so they must already be assigned when it runs.
        iconBothSilent = (ImageView) findViewById(R.id.iv_check_both_sound);
        iconIpcSilent = (ImageView) findViewById(R.id.iv_check_ipc_sound);
        iconNoSilent = (ImageView) findViewById(R.id.iv_check_no_sound);

        bothSilentRow = (RelativeLayout) findViewById(R.id.rl_both_sound);
        bothSilentRow.setOnClickListener(new BothSilentClickListener(this));
        ipcSilentRow = (RelativeLayout) findViewById(R.id.rl_ipc_sound);
        ipcSilentRow.setOnClickListener(new IpcSilentClickListener(this));
        noSilentRow = (RelativeLayout) findViewById(R.id.rl_no_sound);
        noSilentRow.setOnClickListener(new NoSilentClickListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish() inside loadDevice does not end onCreate, so refreshSilentState still runs and
        // has to guard against a null device.
        loadDevice();
        refreshSilentState();
    }

    /**
     * Sets both flags on the shared settings object, then persists them with saveLocalData;
     * settingData must be non-null.
     */
    final void saveSilentSettings(boolean phoneSilent, boolean ipcSilent) {
        settingData.isPhoneSilent = phoneSilent;
        settingData.isIpcSilent = ipcSilent;
        ipcDevice.saveLocalData();
    }

    private void loadDevice() {
        Intent intent = getIntent();
        if (intent != null) {
            String deviceId = intent.getStringExtra("device_id");
            if (!TextUtils.isEmpty(deviceId)) {
                Device device = DeviceCenter.getInstance().getDevice(deviceId);
                // Any other device type is ignored, which leaves ipcDevice null and triggers the
                // toast and finish below.
                if (device instanceof IPCTutk)
                    ipcDevice = (IPCTutk) device;
            }
        }
        if (ipcDevice == null) {
            Toast.makeText(this, 2131165809, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void refreshSilentState() {
        if (ipcDevice == null)
            return;

        settingData = loadSettingData();
        // Both flags true selects the both row, IPC only selects the IPC row, and anything else
        // selects "no silent". For example phone true and IPC false falls through to showNoSilent.
        if (settingData.isIpcSilent && settingData.isPhoneSilent) {
            showBothSilent();
        } else if (settingData.isIpcSilent) {
            showIpcSilent();
        } else {
            showNoSilent();
        }
    }

    private IPCSettingData loadSettingData() {
        // Loads from local storage only when nothing is cached yet, so a copy already held by the
        // device is reused as is.
        if (ipcDevice.settingData == null)
            ipcDevice.readLocalData();
        return ipcDevice.settingData;
    }

    final void showBothSilent() {
        iconBothSilent.setImageResource(2130838255);
        // A resource id of 0 clears the image, so only one row shows the check.
        iconIpcSilent.setImageResource(0);
        iconNoSilent.setImageResource(0);
    }

    final void showIpcSilent() {
        iconBothSilent.setImageResource(0);
        iconIpcSilent.setImageResource(2130838255);
        iconNoSilent.setImageResource(0);
    }

    final void showNoSilent() {
        iconBothSilent.setImageResource(0);
        iconIpcSilent.setImageResource(0);
        iconNoSilent.setImageResource(2130838255);
    }
}
