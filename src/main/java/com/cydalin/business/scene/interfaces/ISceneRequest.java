/*
 * Declares asynchronous scene requests that report their results through OnCallback: adding,
 * fetching, removing, listing, updating and bulk-setting scenes, and a version check. A device
 * update takes no callback.
 */
package com.cydalin.business.scene.interfaces;

import com.cydalin.business.scene.bean.ControlScene;
import com.cydalin.common.OnCallback;
import com.cydalin.core.hal.bean.Device;

import java.util.ArrayList;

public interface ISceneRequest {
    //新增情景模式
    void requestAddScene(String ctlScriptSet, String ctlRunno, OnCallback<ControlScene> calllback);

    //获取情景模式
    void requestGetScene(int runno, OnCallback<ControlScene> callback);

    //删除情景
    void requestRemoveScene(int runno, OnCallback<Boolean> callback);

    //获取情景列表
    void requestAllScenes(String WaninDevice, OnCallback<ArrayList<ControlScene>> callback);

    //修改情景
    void requestUpdateScene(ControlScene scene, OnCallback<Boolean> callback);

    //获取当前版本
    void requestVesion(String version, OnCallback<Integer> callback);

    /**
     * Takes a whole list of scenes for one uid and reports the outcome as a Boolean through the
     * callback.
     */
    void requestSettingScenes(String uid,ArrayList<ControlScene> scene,OnCallback<Boolean> callback);

    void updateCBox(Device device);
}
