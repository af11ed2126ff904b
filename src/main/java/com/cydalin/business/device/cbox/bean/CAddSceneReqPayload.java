/*
 * Request body for adding a scene, with its id, name, type and instruction list. valid returns -1
 * when the id is negative or the name is null or empty, and 0 otherwise; the reply is a plain
 * ResPayload.
 */
package com.cydalin.business.device.cbox.bean;

import android.text.TextUtils;

import com.cydalin.core.command.bean.ReqPayload;
import com.cydalin.core.command.bean.ResPayload;

import java.util.ArrayList;

public class CAddSceneReqPayload extends ReqPayload {
	public int id;	// 场景ID
	public String name;	// 场景名称
	public int type = 1;
	/**
	 * Starts as an empty list, so callers can add instructions without a null check.
	 */
	public ArrayList<Instruction> cmds = new ArrayList<Instruction>();	// 场景命令列表
	@Override
	public ResPayload newResPayload() {
		return new ResPayload();
	}
	@Override
	public int valid() {
		return (id < 0 || TextUtils.isEmpty(name)) ? -1:0;
	}
	@Override
	public String toString() {
		return "AddScene [id=" + id + ", name=" + name + ", type=" + type + "]";
	}

}
