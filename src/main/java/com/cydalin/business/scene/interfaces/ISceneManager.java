/*
 * Declares storage for ControlScene objects: lookup by int id, listing, adding with or without an
 * id, updating, removing, clearing, reading and saving keyed by an int, and holding one cached
 * scene.
 */
package com.cydalin.business.scene.interfaces;

import com.cydalin.business.scene.bean.ControlScene;

import java.util.List;

public interface ISceneManager {
    ControlScene getSceneBy(int id);

    List<ControlScene> getSceneList();

    ControlScene addScene(ControlScene scene);

    boolean updateScene(ControlScene scene);

    ControlScene addScene(int id, ControlScene scene);

    boolean removeScene(int id);

    void clearScenes();

    List<ControlScene> readLocal(int id);

    void saveScenes(int id);

    void clearCachedScene();

    void updateCachedScene(ControlScene scene);

    ControlScene getCacheScene();
}
