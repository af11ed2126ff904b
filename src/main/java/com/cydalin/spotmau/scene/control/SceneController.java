/*
 * Contract for the component that holds a family's scene list and tracks a current scene.
 * Synchronous accessors such as getSceneById, getSceneList and hasScenes sit beside
 * callback-driven requests inherited from SceneCallback. Registered SceneListener instances are
 * told of bulk list updates, single additions, changes and removals.
 */
package com.cydalin.spotmau.scene.control;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.SceneBeanForV5;

import java.util.HashMap;
import java.util.List;

public interface SceneController extends SceneCallback {
    void loadScenes(ResultCallback<Boolean> callback);

    void refresh();
    boolean hasScenes();

    ControlScene getSceneById(int accesskey);

    HashMap<String, SceneBeanForV5> getSceneMap();

    void addScene(ControlScene controlScene);

    void syncSceneById(int accesskey, ResultCallback<Boolean> resultCallback);

    List<ControlScene> getSceneList();

    boolean renameScene(ControlScene device, String newName);
    boolean deleteScene(String key);


    void clearCurrentScene();
    boolean bindDevice(DeviceBase device);

    void addListener(SceneListener deviceListener);

    void removeListener(SceneListener deviceListener);

    ControlScene getCurrentScene();

    /**
     * Drops the scenes held for the current family and tells the listeners.
     */
    void resetScenes();

    /**
     * Deletes the scene on the server; the held list drops it once the server confirms.
     */
    void deleteSceneById(int sceneId, ResultCallback<Boolean> callback);

    //场景信息变化监听
    public interface SceneListener {

        /**
         * Passes both the new and the previous lists, so a listener can compare them, and a flag
         * telling whether the update came from cache.
         */
        void onScenesUpdated(boolean fromCache, List<ControlScene> scenes, List<ControlScene> oldScenes);

        void onSceneAdded(ControlScene scene);

        /**
         * Receives both versions of the scene, so a listener can see what changed.
         */
        void onSceneChanged(ControlScene newScene, ControlScene oldScene);

        void onSceneRemoved(ControlScene scene);

    }

}
