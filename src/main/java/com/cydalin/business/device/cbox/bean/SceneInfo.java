package com.cydalin.business.device.cbox.bean;

import java.util.ArrayList;

/**
 * A scene kept on the CBox: id, name, type and the commands it runs.
 */
public class SceneInfo {
	public int id;	// 场景ID
	public String name;	// 场景名称
	public int type;
	public ArrayList<Instruction> cmds = null;	// 场景命令

	@Override
	public String toString() {
		return "SceneInfo [id=" + id + ", name=" + name + ", type=" + type + ", cmds=" + cmds + "]";
	}
}
