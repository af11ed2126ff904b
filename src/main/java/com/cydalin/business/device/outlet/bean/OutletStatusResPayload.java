/*
 * Parsed outlet status: signal strength, channel count and one entry per channel.
 */
package com.cydalin.business.device.outlet.bean;

import com.cydalin.core.command.bean.ResPayload;

import java.util.ArrayList;
import java.util.Collections;

public class OutletStatusResPayload extends ResPayload {

	/* 信号强度 */
	public int signal;

	/* 实际通道数 */
	public int channel_num;
	
	/* 通道存储状态 0 关 1 开 */
	public static final int STATUS_OFF = 0;
	public static final int STATUS_ON = 1;
	
	/* 通道 */
	public ArrayList<OutletChannel> channels;
	
	/**
	 * Sorts the stored list in place by the channels' natural order before returning it, so the
	 * field itself stays sorted afterwards; null stays null.
	 */
	public ArrayList<OutletChannel> getChannels(){
		
		if(channels == null){
			return null;
		}
		
		Collections.sort(channels);
		
		return channels;
	}
}
