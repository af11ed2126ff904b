package com.cydalin.ui.smartctrl.adapter;

import com.cydalin.spotmau.scene.bean.ControlScene;

/**
 * What a scene row may do, read from the scene's flags: whether it can run, whether it shows the
 * error badge, and whether its settings open the editor (old-format scenes only offer deletion).
 */
public enum SceneState {
    Normal(true, false, true),
    Mutex(false, true, true),
    Disable(false, false, true),
    Abnormal(false, true, true),
    OldSceneAbnormal(false, true, false),
    OldSceneEnable(false, false, false),
    OldTimingEnable(false, false, false);

    public final boolean canExecute;
    public final boolean showError;
    public final boolean setNormal;

    SceneState(boolean canExecute, boolean showError, boolean setNormal) {
        this.canExecute = canExecute;
        this.showError = showError;
        this.setNormal = setNormal;
    }

    /**
     * Null for a null scene. An old-format scene (old timing) is OldSceneAbnormal when it has
     * abnormal devices, Disable when switched off, else an old enabled state; a current scene, an
     * advanced one (isOldTrigger) too, which the editor handles, is Disable, Abnormal, Mutex or
     * Normal in that order.
     */
    public static SceneState getSceneState(ControlScene scene) {
        if (scene == null) {
            return null;
        }
        boolean old = scene.isOldTiming();
        if (old && scene.isAbnormity) {
            return OldSceneAbnormal;
        }
        if (scene.enable == 0) {
            return Disable;
        }
        if (old) {
            return scene.isOldTiming() ? OldTimingEnable : OldSceneEnable;
        }
        if (scene.isAbnormity) {
            return Abnormal;
        }
        if (scene.isMutex) {
            return Mutex;
        }
        return Normal;
    }
}
