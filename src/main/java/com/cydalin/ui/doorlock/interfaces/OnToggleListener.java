package com.cydalin.ui.doorlock.interfaces;

/**
 * Single-method callback for a two-state control. isOn is the resulting state.
 */
public interface OnToggleListener {
    /**
     * 当按钮状态改变
     *
     * @param isOn true:打开,开启
     *             false:关闭
     */
    void onToggled(boolean isOn);
}
