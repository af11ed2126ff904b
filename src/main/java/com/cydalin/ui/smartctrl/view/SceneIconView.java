/*
 * Image view that draws a scene's icon, using the off variant when the scene cannot run and the on
 * variant otherwise. The setters store the scene and then either refresh through updateIcon or set
 * the on icon directly. SceneIcon maps the scene's icon name to both drawables.
 */
package com.cydalin.ui.smartctrl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.ui.onekey.add.SceneIcon;
import com.cydalin.ui.smartctrl.adapter.SceneState;

/**
 * 场景图标
 */

public class SceneIconView extends ImageView {

    private ControlScene scene;

    public SceneIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 更新图标
     */
    private void updateIcon(boolean isZoneItem) {

        // isZoneItem picks the target: true sets the view background, false its image source. A
        // null scene leaves the view unchanged.
        if (scene != null) {

            if (isUnavailable(scene)) { // 失效，灰色图标

                if (isZoneItem) {
                    setBackgroundResource(SceneIcon.getSceneIconByName(scene.icon).getIconOff());
                } else {
                    setImageResource(SceneIcon.getSceneIconByName(scene.icon).getIconOff());
                }

            } else {

                if (isZoneItem) {
                    setBackgroundResource(SceneIcon.getSceneIconByName(scene.icon).getIconOn());
                } else {
                    setImageResource(SceneIcon.getSceneIconByName(scene.icon).getIconOn());
                }
            }
        }
    }

    /**
     * 设置场景信息
     */
    public void setSceneIcon(ControlScene scene) {

        setSceneIcon(scene, true);
    }

    /**
     * 仅记录场景并解析图标，不更新显示
     */
    public void setSceneStatusIcon(ControlScene scene) {

        this.scene = scene;
        SceneIcon.getSceneIconByName(this.scene.icon);
    }

    /**
     * 设置场景信息
     *
     * @param isVisible true-显示图标不可用状态
     */
    public void setSceneIcon(ControlScene scene, boolean isVisible) {
        this.scene = scene;

        // Both branches set the background, but only the true branch checks whether the scene can
        // run. The false branch reads scene.icon directly, so scene must not be null there.
        if (isVisible) {
            updateIcon(true);
        } else {
            setBackgroundResource(SceneIcon.getSceneIconByName(scene.icon).getIconOn());
        }
    }

    /**
     * 场景是否不可用
     */
    private boolean isUnavailable(ControlScene scene) {

        // Availability follows SceneState's canExecute for the scene.
        return !SceneState.getSceneState(scene).canExecute || isForceDisabled();
    }

    /**
     *  场景是否强制不可用
     */
    private boolean isForceDisabled() {

        return false;
    }
}
