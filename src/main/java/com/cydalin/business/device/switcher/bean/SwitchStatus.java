/*
 * Switch status reply that carries the signal, channel count, power and a channel list which
 * getChannels sorts on first access; Channel orders itself by id.
 */
package com.cydalin.business.device.switcher.bean;

import com.cydalin.core.command.bean.ResPayload;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 开关状态
 */
public class SwitchStatus extends ResPayload {
	
	public static final int STATUS_ON = 1;
	public static final int STATUS_OFF = 0;
	
	public int signal;
	public int channel_num;
	public ArrayList<Channel> channels;
	public int power;
	private boolean isSort = false;
	
	/**
	 * Sorts only once. After the first non-null sort the flag stays set, so a list that is
	 * replaced or changed later keeps its new order unless reSort is called directly. A null list
	 * is returned as it is and the sort is tried again on the next call.
	 */
	public ArrayList<Channel> getChannels() {
		if(!isSort){
			reSort();
		}
		return channels;
	}
	
	/**
	 * Leaves the flag false when channels is null.
	 */
	public void reSort(){
		if(channels != null){
			Collections.sort(channels);
			isSort=true;
		}
	}

	@Override
	public String toString() {
		return "SwitchStatus [signal=" + signal + ", channel_num="
				+ channel_num + ", channels=" + channels + "]";
	}

	public static class Channel implements Comparable<Channel>{
		public String id;
		public String ch;
		public int status;
		public String channelName;
		public String channel_status;
		@Override
		public String toString() {
			return "Channel [id=" + id + ", status=" + status + "]";
		}
		/**
		 * 按照通道ID倒序
		 */
		@Override
		public int compareTo(Channel another) {
			// Descending by id compared as strings, so ids "2", "10" and "9" sort to "9", "2",
			// "10". Null ids sort last; equal ids compare as 0.
			if (id == null || another.id == null) {
				return id == null ? (another.id == null ? 0 : 1) : -1;
			}
			return another.id.compareTo(id);
		}
		
	}
}
