/*
 * Sets up the scene being edited from an Intent's "sscene_id" and "scene_is_advanced" extras. With
 * an id, it looks that scene up in the device data service and registers its clone. Without one,
 * it builds a new scene with a unique default name and registers that. Later reads go through the
 * service's current scene.
 */
package com.cydalin.ui.onekey.add;

import android.content.Intent;

import app.component.AppServices;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.cache.SceneIdGenerator;
import com.cydalin.spotmau.scene.bean.ControlScene;

/**
 * 场景编辑的相关工具.
 */
public class SceneEditSession {

    /**
     * -1 marks a new scene; any other value is the id read from the intent.
     */
    private int nSceneId;
    private boolean nAdvancedMode;

    public SceneEditSession(Intent intent) {
        loadScene(intent);
    }

    public ControlScene getScene() {
        return AppServices.getDeviceDataService().getCurrentScene();
    }

    public boolean isNewScene(){
        return this.nSceneId == -1;
    }

    public boolean isAdvanced() {
        return this.nAdvancedMode;
    }

    private void loadScene(Intent intent) {
        // 加载原始数据.
        nSceneId = -1;
        nAdvancedMode = false;

        if(intent != null) {
            nSceneId = intent.getIntExtra("sscene_id", -1);
            nAdvancedMode = intent.getBooleanExtra("scene_is_advanced", false);
        }

        if (nSceneId != -1) {
            // 编辑已有的场景
            ControlScene controlScene = AppServices.getDeviceDataService().getSceneById(nSceneId);
            // An unknown id adds nothing. A CloneNotSupportedException is printed and also adds
            // nothing.
            if (controlScene != null) {
                try {
                    AppServices.getDeviceDataService().addScene(controlScene.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            String nameHint = "";
            String name = ResourceUtils.getString(R.string.onekey_edit_name_hint);
            nameHint = name;
            int nIndex = 0;
            // Tries the hint, then the hint with 1, 2, … appended, calling deleteScene on each
            // until it returns false. For example, if "X" returns true and "X1" returns false, the
            // new scene is named "X1".
            while (AppServices.getDeviceDataService().deleteScene(nameHint)) {
                nIndex++;
                nameHint = name + String.valueOf(nIndex);
            }
            name = nameHint;
            ControlScene controlScene = new ControlScene(SceneIdGenerator.nextSecondId(), name, SceneIcon.DEFAULT.getSceneIcon());
            // An id of -1 is what SceneInfoView and TimeRuleView test with sceneId <= 0 to treat
            // the scene as new.
            controlScene.zone_id = -1;
            controlScene.sceneId = -1;
            controlScene.setIsAdvanced(nAdvancedMode);
            AppServices.getDeviceDataService().addScene(controlScene);
        }
    }

}
