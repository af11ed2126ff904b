/*
 * Provides the infrared sensor version of the icon-less add screen: an upload tag, a normal or
 * alternate add icon chosen by isNormal, the SensorInfrared category, and step tips read from a
 * string array resource.
 */
package com.cydalin.ui.device.scan.mad;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.CategoryType;

public class InfraredAddFragment extends MadFragmentWithoutIcon {

    @Override
    protected String getUploadTag() {
        return "hongwai";
    }

    @Override
    protected int getIconResId(boolean isNormal) {
        return isNormal ? R.drawable.device_add_infrareddetector_n : R.drawable.device_add_infrareddetector_d;
    }

    @Override
    protected CategoryType getCategory() {
        return CategoryType.SensorInfrared;
    }

    @Override
    protected String[] getTipTexts() {
        String[] tips = getResources().getStringArray(R.array.device_infrared_add_tips);
        return tips;
    }
}
