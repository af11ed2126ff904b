/*
 * Asynchronous scene requests, each reporting a Boolean result through a ResultCallback.
 * SceneController extends these with local scene-list management.
 */
package com.cydalin.spotmau.scene.control;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.scene.bean.ControlScene;

public interface SceneCallback {

    void requestScenes(ResultCallback<Boolean> callback);

    void requestSceneState(ControlScene scene, ResultCallback<Boolean> callback);

    void requestSceneByName(String key, ResultCallback<Boolean> callback);

    void updateScene(ControlScene scene, ResultCallback<Boolean> callback);

    void removeSceneById(int accesskey, ResultCallback<Boolean> callback);

}
