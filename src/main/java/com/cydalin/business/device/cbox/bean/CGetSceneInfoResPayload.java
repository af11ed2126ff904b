/*
 * Response body for one scene's detail: its id, name, type and instructions. cmds stays null until
 * it is assigned.
 */
package com.cydalin.business.device.cbox.bean;

import com.cydalin.core.command.bean.ResPayload;

import java.util.ArrayList;

public class CGetSceneInfoResPayload extends ResPayload {
	public int id;	// 场景ID
	public String name;	// 场景名称
	public int type;
	public ArrayList<Instruction> cmds = null;	// 场景命令
	@Override
	public String toString() {
		return "SScene [id=" + id + ", name=" + name + ", type=" + type + ", cmds=" + cmds + "]";
	}
	
}
