/*
 * Request body sending a scene id with a name and an instruction list. Unlike the add request it
 * has no type field, and cmds stays null until set. valid accepts any values.
 */
package com.cydalin.business.device.cbox.bean;

import com.cydalin.core.command.bean.ReqPayload;
import com.cydalin.core.command.bean.ResPayload;

import java.util.ArrayList;

public class CUpdateSceneReqPayload extends ReqPayload {
	public int id;	// 场景ID
	public String name;	// 场景名称
	public ArrayList<Instruction> cmds;	// 场景命令列表
	@Override
	public ResPayload newResPayload() {
		return new ResPayload();
	}
	@Override
	public int valid() {
		return 0;
	}
	@Override
	public String toString() {
		return "UpdateScene [id=" + id + ", name=" + name + ", cmds=" + cmds
				+ "]";
	}
}
