package com.cydalin.ui.onekey.add;

/**
 * 场景图标选择
 */
public class SceneIconItem {
    // 是否是选中.
    public boolean selected = false;
}
