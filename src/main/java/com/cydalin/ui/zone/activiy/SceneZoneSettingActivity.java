/*
 * Sets the zone of a scene in one of two modes chosen by the "type" extra. With type 1, initData
 * loads a stored scene by the "sscene_id" extra, and applyZone sends a clone carrying the new zone
 * through updateScene, then waits for the status. With any other type, the service's current scene
 * is used, its zone is changed in place, it is passed to addScene, and the screen closes at once.
 * A null scene ends the screen in initData.
 */
package com.cydalin.ui.zone.activiy;

import android.content.Intent;
import android.widget.Toast;

import app.component.AppServices;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.spotmau.scene.bean.ControlScene;

public class SceneZoneSettingActivity extends ZoneSettingActivity {
    private ControlScene scene;
    /**
     * -1 when the extra is missing; only 1 selects the stored-scene path.
     */
    private int sceneType;

    @Override
    protected int getCurrentZoneId() {
        return scene.zone_id;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        sceneType = intent.getIntExtra("type", -1);
        // Defaults to -1 and is used only when sceneType is 1.
        int sceneId = intent.getIntExtra("sscene_id", -1);
        if (1 == sceneType) {
            scene = AppServices.getDeviceDataService().getSceneById(sceneId);
        } else {
            scene = AppServices.getDeviceDataService().getCurrentScene();
        }
        if (scene == null) {
            showMessage(R.string.scene_invalidate);
            finish();
        }
    }


    @Override
    protected void applyZone(ZoneGroup zoneInfo) {
        if (zoneInfo != null) {
            if (1 == sceneType) {
                // Choosing the zone the scene already has closes the screen without a request.
                if (scene.zone_id == zoneInfo.groupId) {
                    finish();
                    return;
                }
                showLoading(ResourceUtils.getString(R.string.zone_setting_hint));
                ControlScene newScene = null;
                try {
                    // The zone is set on a clone and the clone is sent; scene itself is not
                    // changed here.
                    newScene = scene.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
// 执行设置
                if (newScene != null) {
                    newScene.zone_id = zoneInfo.groupId;
                }
                AppServices.getDeviceDataService().updateScene(newScene, new ResultCallback<Boolean>() {
                    @Override
                    public void onResultCallback(int i, Boolean aBoolean) {
                        dismissLoading();
                        SpLogger.logDebug("DeviceZoneSettingActivity", "doSetDevZone.status = " + i);
                        // 200 is success; the toast shows and the screen closes.
                        if (i == 200) {
                            Toast.makeText(SceneZoneSettingActivity.this, R.string.zone_setting_suc, Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            String errorTip = ResourceUtils.getString(R.string.zone_setting_fail);
                            // Two statuses get their own messages, 1308 with
                            // scenezone_set_cbox_empty and 604 with scenezone_set_cbox_offline;
                            // any other status keeps the generic failure text and the screen stays
                            // open.
                            if (i == 1308) {
                                errorTip = ResourceUtils.getString(R.string.scenezone_set_cbox_empty);
                            } else if (i == 604) {
                                errorTip = ResourceUtils.getString(R.string.scenezone_set_cbox_offline);
                            }
                            showMessage(errorTip);
                        }
                    }
                });
            } else {
                // In this mode the scene object is changed directly and addScene is called with no
                // callback, so the screen closes without waiting for a result.
                scene.zone_id = zoneInfo.groupId;
                AppServices.getDeviceDataService().addScene(scene);
                finish();
            }
        }
    }
}
