package com.cydalin.ui.onekey.add;

import app.base.ContextProvider;

import com.cydalin.spotmau.scene.bean.ControlScene;

/**
 * 场景编辑UI.
 */
public interface SceneAddView extends ContextProvider {
    /**
     * 展示加载框.
     */
    void showLoading();

    /**
     * 隐藏加载框.
     */
    void hideLoading();

    /**
     * 显示场景.
     */
    void showScene(ControlScene scene, boolean advancedMode);

    /**
     * 显示场景描述.
     */
    void showDescription(String name, String desc);

    /**
     * 显示名称编辑框中的名字，光标状态，已经编辑状态.
     */
    void showNameEditState(String name, boolean edit);

    /**
     * 显示名称保存结果.
     */
    void showNameResult(boolean result, String info);

    /**
     * 显示计划规则选项头 (点击计划规则头部后显示的点、提示分别可用不可用)
     */
    void showTimeOptions(boolean bTiming, boolean bTimePoint, boolean bTimeRange);

    /**
     * 提示信息
     */
    void showToast(String info);

}
