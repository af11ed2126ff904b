/*
 * Request body describing a timer by id, name, time, repeat rule, enable flag and the ids of the
 * scenes it runs. valid always returns 0, so no field is checked here, and scenes stays null until
 * it is assigned.
 */
package com.cydalin.business.device.cbox.bean;

import com.cydalin.core.command.bean.ReqPayload;
import com.cydalin.core.command.bean.ResPayload;

import java.util.ArrayList;

public class CCommonTimerReqPayload extends ReqPayload {
	public int id;
	public String name;
	public String time;
	public String repeat;
	public int enable;
	public ArrayList<Integer> scenes;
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
		return "TimeReq [id=" + id + ", name=" + name + ", time=" + time + ", repeat=" + repeat + 
				", enable=" + enable + ", scenes=" + scenes + "]";
	}
}
