/*
 * Declares the presenter contract for the scene-editing screen: loading scenes, saving the scene
 * and switching advanced mode, all driving a SceneAddView.
 */
package com.cydalin.ui.onekey.add;

import com.cydalin.ui.BasePresenter;

public abstract class SceneAddPresenter extends BasePresenter<SceneAddView> {

    /**
     * 加载场景.
     */
    public abstract void loadScenes();

    /**
     * 保存场景.
     */
    public abstract void saveScene();

    /**
     * 设置编辑模式.
     */
    public abstract void setAdvancedMode(boolean advancedMode);
}
