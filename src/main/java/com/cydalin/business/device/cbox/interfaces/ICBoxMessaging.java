/*
 * Declares the asynchronous calls a client uses to manage timers and scenes on a device. It covers
 * pushing a scene list obtained from an API; adding, editing, removing and listing timers; and
 * adding, updating, removing, querying and running scenes, plus removing a scene's commands. Every
 * call takes the target Device and reports through an OnCallback. Operations that only succeed or
 * fail report a Boolean, while queries report a response payload type.
 */
package com.cydalin.business.device.cbox.interfaces;

import com.cydalin.business.device.cbox.bean.CAddSceneReqPayload;
import com.cydalin.business.device.cbox.bean.CCommonTimerReqPayload;
import com.cydalin.business.device.cbox.bean.CDelSceneCmdReqPayload;
import com.cydalin.business.device.cbox.bean.CGetSceneInfoResPayload;
import com.cydalin.business.device.cbox.bean.CGetSceneListResPayload;
import com.cydalin.business.device.cbox.bean.CGetTimerListResPayload;
import com.cydalin.business.device.cbox.bean.CRemoveTimerReqPayload;
import com.cydalin.business.device.cbox.bean.CUpdateSceneReqPayload;
import com.cydalin.business.device.cbox.bean.DevSceneListFromAPIReqPayload;
import com.cydalin.common.OnCallback;
import com.cydalin.core.hal.bean.Device;

/**
 * Scene calls name their scene either by a bare int sceneId (remove, get, invoke) or through a
 * request payload (add, update, remove command).
 */
public interface ICBoxMessaging {

	// 下发从API获取的场景列表
	void requestDownScenesFromAPI(Device dev, DevSceneListFromAPIReqPayload reqPayload, OnCallback<Boolean> listener);
	
	// 添加定时
	void requestAddTimer(Device dev, CCommonTimerReqPayload reqPayload, OnCallback<Boolean> listener);
	
	// 删除定时
	void requestRemoveTimer(Device dev, CRemoveTimerReqPayload reqPayload, OnCallback<Boolean> listener);
	
	// 编辑定时
	void requestUpdateTimer(Device dev, CCommonTimerReqPayload reqPayload, OnCallback<Boolean> listener);
	
	// 获取所有定时
	void requestGetAllTimers(Device dev, OnCallback<CGetTimerListResPayload> listener);

	// 添加场景
	void requestAddScene(Device dev, CAddSceneReqPayload reqPayload,  OnCallback<Boolean> listener);
	
	// 移除场景
	void requestRemoveScene(Device dev, int sceneId, OnCallback<Boolean> listener);
	
	// 更新场景属性
	void requestUpdateScene(Device dev, CUpdateSceneReqPayload reqPayload, OnCallback<Boolean> listener);
	
	// 获取某个场景信息
	void requestGetScene(Device dev, int sceneId, OnCallback<CGetSceneInfoResPayload> listener);
	
	// 获取所有的场景信息
	void requestGetAllScenes(Device dev, OnCallback<CGetSceneListResPayload> listener);
	
	// 执行场景
	void requestInvokeScene(Device dev, int sceneId, OnCallback<Boolean> listener);
	
	// 删除场景下的命令
	void requestRemoveSceneCmd(Device dev, CDelSceneCmdReqPayload reqPayload, OnCallback<Boolean> listener);
}
