/*
 * Provides the switch version of the icon-less add screen: an upload tag, a normal or alternate
 * switch icon chosen by isNormal, the Switcher category, and step tips read from a string array
 * resource.
 */
package com.cydalin.ui.device.scan.mad;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.CategoryType;

public class SwitcherAddFragment extends MadFragmentWithoutIcon {

    @Override
    protected String getUploadTag() {
        return "kaiguan";
    }

    @Override
    protected int getIconResId(boolean isNormal) {
        return isNormal ? R.drawable.device_add_switch_n : R.drawable.device_add_switch_d;
    }

    @Override
    protected CategoryType getCategory() {
        return CategoryType.Switcher;
    }

    @Override
    protected String[] getTipTexts() {
        String[] tips = getResources().getStringArray(R.array.device_switcher_add_tips);
        return tips;
    }
}
