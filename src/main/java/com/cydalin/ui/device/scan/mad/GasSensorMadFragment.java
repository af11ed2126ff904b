/*
 * Gas sensor page that shows the type row in the found state and sends no failure report, because
 * its tag is null. After a device is shown, it opens a QR scan screen if that device has no serial
 * yet.
 */
package com.cydalin.ui.device.scan.mad;

import android.view.View;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.ui.device.scan.QrCodeDeviceSnScanActivity;

/**
 * 手动添加燃气探测器页面
 */
public class GasSensorMadFragment extends MadFragmentWithoutIcon {
    @Override
    protected void bindDevice(DeviceBase device) {
        super.bindDevice(device);
        typeItem.setVisibility(View.VISIBLE);
    }

    @Override
    public void showFoundDevice(DeviceBase mDevice) {
        super.showFoundDevice(mDevice);
        // The base work runs first, so the found state is already in place when the scan screen
        // opens; a null device or a detached fragment skips the launch.
        if (mDevice != null && !mDevice.isHasDeviceSn() && getActivity() != null) {
            getActivity().startActivity(QrCodeDeviceSnScanActivity.createIntent(getActivity(), mDevice.id));
        }
    }

    @Override
    protected CategoryType getCategory() {
        return CategoryType.GasSensor;
    }

    @Override
    protected String[] getTipTexts() {
        return getResources().getStringArray(R.array.device_gas_sensor_add_tips);
    }

    @Override
    protected String getUploadTag() {
        return null;
    }

    @Override
    protected int getIconResId(boolean isAdded) {
        return isAdded ? R.drawable.device_add_gasdetector_n : R.drawable.device_add_gasdetector_d;
    }
}
