/*
 * Returns null as the tip image, so subclasses show none unless they override it.
 */
package com.cydalin.ui.device.scan.mad;

/**
 * 默认不显示提示图片的添加设备碎片抽象类
 */
public abstract class MadFragmentWithoutIcon extends BaseMadFragment {
    @Override
    protected Integer getTipIconResId() {
        return null;
    }
}
