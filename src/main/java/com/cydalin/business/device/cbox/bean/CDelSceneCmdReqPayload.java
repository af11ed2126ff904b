/*
 * Request body listing instruction ids to remove from one scene. The constructor starts with an
 * empty id list, and valid returns -1 only for a negative scene id.
 */
package com.cydalin.business.device.cbox.bean;

import com.cydalin.core.command.bean.ReqPayload;
import com.cydalin.core.command.bean.ResPayload;

import java.util.ArrayList;

public class CDelSceneCmdReqPayload extends ReqPayload {
	public int id;	// 场景ID
	public ArrayList<Integer> cmd_ids;	// 命令ID
	
	public CDelSceneCmdReqPayload() {
		cmd_ids = new ArrayList<Integer>();
	}
	@Override
	public ResPayload newResPayload() {
		return new ResPayload();
	}
	@Override
	public int valid() {
		return id < 0 ? -1:0;
	}
	@Override
	public String toString() {
		return "CDelSceneCmdReqPayload [id=" + id + ", cmd_ids=" + cmd_ids
				+ "]";
	}
	
}
