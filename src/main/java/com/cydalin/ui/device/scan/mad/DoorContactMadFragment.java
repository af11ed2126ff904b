/*
 * Door contact sensor page. Unlike its parent's default, it returns a tip image; because this
 * category counts as small-icon, the image is shown and the smaller padding is used while adding.
 */
package com.cydalin.ui.device.scan.mad;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.CategoryType;

/**
 * 手动添加门磁页面
 */
public class DoorContactMadFragment extends MadFragmentWithoutIcon {
    @Override
    protected CategoryType getCategory() {
        return CategoryType.SensorDoorContact;
    }

    @Override
    protected Integer getTipIconResId() {
        return R.drawable.deviceadd_sensor_img1;
    }

    @Override
    protected String[] getTipTexts() {
        return getResources().getStringArray(R.array.device_door_contact_add_tips);
    }

    @Override
    protected int getIconResId(boolean isAdded) {
        return isAdded ? R.drawable.device_add_sensor_n : R.drawable.device_add_sensor_d;
    }

    @Override
    protected String getUploadTag() {
        return "menci";
    }
}
