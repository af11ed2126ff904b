/*
 * Response payload with status and message strings plus a result holding scenes.
 */
package com.cydalin.business.scene.bean;

import com.cydalin.core.command.bean.ResPayload;

import java.util.List;

public class GetScenesRes extends ResPayload{
	public ResultBean result;
	public String msg;
	public String status;
	
	/**
	 * An inner, non-static class, so each instance belongs to an enclosing GetScenesRes; it holds
	 * the scene list and a version string.
	 */
	public class ResultBean{
		List<SceneBean> scenes;

		String version;

		public List<SceneBean> getScenes() {
			return scenes;
		}

		public String getVersion() {
			return version;
		}

		public void setScenes(List<SceneBean> scenes) {
			this.scenes = scenes;
		}

		public void setVersion(String version) {
			this.version = version;
		}
		
	}
}
