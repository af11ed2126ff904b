/*
 * Provides the smoke sensor version of the icon-less add screen: the SmokeSensor category, step
 * tips from a string array resource, and a normal or alternate icon chosen by isNormal. The upload
 * tag is null. After every bind the type item is made visible. When a found device reports no
 * serial number, the SN scanning screen is opened for that device's id.
 */
package com.cydalin.ui.device.scan.mad;

import android.view.View;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.ui.device.scan.QrCodeDeviceSnScanActivity;

public class SmokeSensorAddFragment extends MadFragmentWithoutIcon {

    @Override
    protected String getUploadTag() {
        return null;
    }

    @Override
    protected void bindDevice(DeviceBase device) {
        super.bindDevice(device);
        // Unlike the base, this always shows the type item, whatever device was bound.
        typeItem.setVisibility(View.VISIBLE);
    }

    @Override
    public void showFoundDevice(DeviceBase device) {
        // The base display runs first, and the SN scan is launched only after it.
        super.showFoundDevice(device);
        // A device without a serial number opens the SN scan for its id. This is skipped when getActivity()
        // is null.
        if (!device.isHasDeviceSn()) {
            if(getActivity() != null) {
                getActivity().startActivity(QrCodeDeviceSnScanActivity.createIntent(getActivity(), device.id));
            }
        }
    }


    @Override
    protected int getIconResId(boolean isNormal) {
        return isNormal ? R.drawable.device_add_smokedetector_n : R.drawable.device_add_smokedetector_d;
    }

    @Override
    protected CategoryType getCategory() {
        return CategoryType.SmokeSensor;
    }

    @Override
    protected String[] getTipTexts() {
        String[] tips = getResources().getStringArray(R.array.device_smoke_sensor_add_tips);
        return tips;
    }
}
