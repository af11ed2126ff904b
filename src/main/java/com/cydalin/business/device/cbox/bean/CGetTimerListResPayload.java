/*
 * Response body holding a list of TimerInfo entries in timings, which stays null until it is
 * assigned.
 */
package com.cydalin.business.device.cbox.bean;

import com.cydalin.core.command.bean.ResPayload;

import java.util.ArrayList;

public class CGetTimerListResPayload extends ResPayload {
	public ArrayList<TimerInfo> timings;	// 定时列表
	@Override
	public String toString() {
		return "TimerList [scenes=" + timings + "]";
	}
	
}
