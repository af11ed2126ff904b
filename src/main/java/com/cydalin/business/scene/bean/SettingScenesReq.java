/*
 * Request payload that carries a user token, a home id and the scenes to store; newResPayload
 * supplies a fresh SettingScenesRes as the matching response object.
 */
package com.cydalin.business.scene.bean;

import com.cydalin.core.command.bean.ReqPayload;
import com.cydalin.core.command.bean.ResPayload;

import java.util.List;

public class SettingScenesReq extends ReqPayload{

	private String user_token;
	private int home_id;
	/**
	 * Public and also reachable through getScenes and setScenes; both routes read and write the
	 * same field.
	 */
	public List<SceneBean> scenes;
	public int getHome_id() {
		return home_id;
	}
	public List<SceneBean> getScenes() {
		return scenes;
	}
	public String getUser_token() {
		return user_token;
	}
	@Override
	public ResPayload newResPayload() {
		return new SettingScenesRes();
	}
	public void setHome_id(int home_id) {
		this.home_id = home_id;
	}
	public void setScenes(List<SceneBean> scenes) {
		this.scenes = scenes;
	}
	public void setUser_token(String user_token) {
		this.user_token = user_token;
	}
	@Override
	public int valid() {
		return 0;
	}

}
