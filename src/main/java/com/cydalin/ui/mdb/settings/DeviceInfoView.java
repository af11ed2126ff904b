/*
 * Shows a door bell's info page and forwards taps on the name and room rows to a
 * DeviceInfoPresenter built over PowerCapability for the device in deviceId. The presenter
 * receives this view and is started in onActivityCreated, and the public show and set methods fill
 * the rows. Taps act only while permissionDenied is false and device is non-null.
 */
package com.cydalin.ui.mdb.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;
import com.cydalin.ui.device.manage.DeviceDialogs;
import com.cydalin.ui.mdb.capability.PowerCapability;
import com.cydalin.ui.mdb.presenter.DeviceInfoPresenter;
import com.cydalin.ui.view.SettingItemView;

/**
 * The door bell's information page: its name (opens the device settings), its room (opens the
 * zone settings), battery level and serial number. DeviceInfoPresenter fills it.
 */
public class DeviceInfoView extends BaseMdbConfigFragment implements View.OnClickListener {

    private TextView headerName;
    private SettingItemView nameItem;
    private SettingItemView zoneItem;
    private SettingItemView powerItem;
    private SettingItemView serialItem;
    private TextView permissionHint;
    private DeviceInfoPresenter infoPresenter;
    /**
     * False until setPermissionDenied is called, so taps work by default; onClick checks it.
     */
    private boolean permissionDenied;

    /**
     * The device id goes into the arguments under the same deviceId key the other settings pages
     * use.
     */
    public static DeviceInfoView newInstance(String deviceId) {
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        DeviceInfoView fragment = new DeviceInfoView();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_mdb_device_info;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The presenter is reused on later calls but is set and started again each time.
        if (infoPresenter == null) {
            // The device looked up by deviceId is cast to MdbIpcDevice for the capability.
            infoPresenter = new DeviceInfoPresenter(this, new PowerCapability((MdbIpcDevice) DeviceCenter.getInstance().getDevice(deviceId)));
        }
        setPresenter(infoPresenter);
        infoPresenter.start();
    }

    @Override
    public void initViews(View rootView) {
        headerName = rootView.findViewById(R.id.tv_mdb_info_header_name);
        nameItem = rootView.findViewById(R.id.siv_mdb_info_name);
        zoneItem = rootView.findViewById(R.id.siv_mdb_info_zone);
        powerItem = rootView.findViewById(R.id.siv_mdb_info_power);
        serialItem = rootView.findViewById(R.id.siv_mdb_info_sn);
        permissionHint = rootView.findViewById(R.id.tv_mdb_info_permission);
        nameItem.setTitle(getString(R.string.mdb_info_name));
        zoneItem.setTitle(getString(R.string.mdb_info_zone));
        powerItem.setTitle(getString(R.string.mdb_info_power));
        serialItem.setTitle(getString(R.string.mdb_info_sn));
        // Only the name and room rows take taps; power and serial rows just show values.
        nameItem.setOnClickListener(this);
        zoneItem.setOnClickListener(this);
    }

    /**
     * Returns the host activity, which is null while the fragment is detached.
     */
    public Context getHostContext() {
        return getActivity();
    }

    public void showHeader() {
        headerName.setText(DeviceDialogs.getDeviceName(device));
    }

    /**
     * The name row shows the same device name as the header, and both rows are made visible here.
     */
    public void showSettingItems() {
        nameItem.getContentTextView().setText(DeviceDialogs.getDeviceName(device));
        nameItem.setVisibility(View.VISIBLE);
        zoneItem.setVisibility(View.VISIBLE);
    }

    /**
     * Without the family owner's permission the name and room rows are shown dimmed and do
     * nothing when tapped.
     */
    public void setPermissionDenied(boolean denied) {
        permissionDenied = denied;
        // Passing !denied as both arguments dims and disables the rows together and restores both
        // when permission comes back.
        nameItem.setItemEnabledWithAlpha(!denied, !denied);
        zoneItem.setItemEnabledWithAlpha(!denied, !denied);
    }

    public void setFamilyRestricted(boolean restricted) {
        permissionHint.setVisibility(restricted ? View.VISIBLE : View.GONE);
    }

    /**
     * -1 when the level is not known: the row then says so.
     */
    public void showPowerValue(int percent) {
        // Any negative value shows unknown; 85, for example, is formatted into the power-value
        // text as 85.
        powerItem.getContentTextView().setText(percent < 0
                ? getString(R.string.mdb_info_unknown)
                : getString(R.string.mdb_info_power_value, percent));
    }

    public void showSerialNumber(String serialNumber) {
        // Only null shows unknown; an empty string is shown as it is.
        serialItem.getContentTextView().setText(serialNumber == null ? getString(R.string.mdb_info_unknown) : serialNumber);
    }

    @Override
    public void onClick(View v) {
        // Taps are dropped while permission is denied or before the device is known, so the
        // presenter is never handed a null device.
        if (permissionDenied || device == null) {
            return;
        }
        if (v.getId() == R.id.siv_mdb_info_name) {
            infoPresenter.openDevice(device);
        } else if (v.getId() == R.id.siv_mdb_info_zone) {
            // The room row passes the device id to the presenter's showMessage.
            infoPresenter.showMessage(device.id);
        }
    }
}
