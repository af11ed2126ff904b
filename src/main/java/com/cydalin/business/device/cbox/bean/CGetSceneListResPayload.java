/*
 * Reply payload listing the scenes kept on the CBox, on top of ResPayload's inherited reply
 * fields.
 */
package com.cydalin.business.device.cbox.bean;

import com.cydalin.core.command.bean.ResPayload;

import java.util.ArrayList;

public class CGetSceneListResPayload extends ResPayload {
	public ArrayList<SceneInfo> scenes;	// 场景列表

	@Override
	public String toString() {
		return "SceneList [scenes=" + scenes + "]";
	}
}
