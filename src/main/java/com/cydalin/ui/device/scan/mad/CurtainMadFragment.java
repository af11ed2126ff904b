/*
 * Curtain page that supplies its category, tips from a resource array, icon pair and report tag;
 * it shows no tip image and keeps the default found-state rows.
 */
package com.cydalin.ui.device.scan.mad;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.CategoryType;

/**
 * 手动添加窗帘页面
 */
public class CurtainMadFragment extends MadFragmentWithoutIcon {
    @Override
    protected CategoryType getCategory() {
        return CategoryType.Curtain;
    }

    @Override
    protected String[] getTipTexts() {
        // String[] is accepted here as a covariant return for CharSequence[].
        return getResources().getStringArray(R.array.device_curtain_add_tips);
    }

    @Override
    protected int getIconResId(boolean isAdded) {
        return isAdded ? R.drawable.device_add_curtain_n : R.drawable.device_add_curtain_d;
    }

    @Override
    protected String getUploadTag() {
        return "chuanglian";
    }
}
