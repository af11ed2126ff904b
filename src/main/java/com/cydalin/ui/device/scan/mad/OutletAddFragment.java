/*
 * Provides the outlet version of the icon-less add screen: the Outlet category, step tips from a
 * string array resource, a normal or alternate socket icon chosen by isNormal, and an upload tag.
 */
package com.cydalin.ui.device.scan.mad;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.CategoryType;

public class OutletAddFragment extends MadFragmentWithoutIcon {

    @Override
    protected CategoryType getCategory() {
        return CategoryType.Outlet;
    }

    @Override
    protected String[] getTipTexts() {
        String[] tips = getResources().getStringArray(R.array.device_outlet_add_tips);
        return tips;
    }

    @Override
    protected int getIconResId(boolean isNormal) {
        return isNormal ? R.drawable.device_add_socket_n : R.drawable.device_add_socket_d;
    }

    @Override
    protected String getUploadTag() {
        return "chazuo";
    }
}
