/*
 * Response payload with a signal value, a channel count and a channel list. getChannels sorts the
 * list once, in descending id order through Channel.compareTo, and records that in isSort.
 */
package com.cydalin.business.device.switcher;

import com.cydalin.core.command.bean.ResPayload;

import java.util.ArrayList;
import java.util.Collections;

public class SwitchStatus extends ResPayload {

	public static final int STATUS_OFF = 0;
	public static final int STATUS_ON = 1;

	/**
	 * Reassigning channels does not clear this flag, so a list set after the first sort comes back
	 * in its given order unless reSort is called.
	 */
	private boolean isSort = false;

	public int signal;
	public int channel_num;
	public ArrayList<Channel> channels;

	public ArrayList<Channel> getChannels() {
		if (!isSort) {
			reSort();
		}
		return channels;
	}

	public void reSort() {
		if (channels != null) {
			// A null list leaves isSort false, so the next getChannels tries again.
			Collections.sort(channels);
			isSort = true;
		}
	}

	@Override
	public String toString() {
		return "SwitchStatus [signal=" + signal + ", channel_num=" + channel_num + ", channels=" + channels + "]";
	}

	public static class Channel implements Comparable<Channel> {
		public String id;
		public int status;
		public String channelName;

		@Override
		public String toString() {
			return "Channel [id=" + id + ", status=" + status + "]";
		}

		// 按id降序排列
		@Override
		public int compareTo(Channel another) {
			// Descending by id; null ids sort last. Equal ids compare as 0.
			if (id == null || another.id == null) {
				return id == null ? (another.id == null ? 0 : 1) : -1;
			}
			// Swapping the operands gives descending string order, so ids "1", "2", "10" sort as
			// "2", "10", "1".
			return another.id.compareTo(id);
		}

	}

}
