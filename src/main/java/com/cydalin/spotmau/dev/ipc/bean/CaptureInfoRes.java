/*
 * Event payload for a device capture, carrying a type code, a save time and an array of snapshots,
 * each with its own URL and time.
 */
package com.cydalin.spotmau.dev.ipc.bean;

import com.cydalin.spotmau.coredev.coap.payload.EventPayload;

public class CaptureInfoRes extends EventPayload {
	public int type;//4 抓拍 5遥控拍像 6悬空拍 7 带照明灯的事件照片报警
	public int ctime;//快照保存时间(unix时间戳,北京时间)
	public CapInfo[] capinfos;
	
	public static class CapInfo {
		public String url;
		public int time;//快照保存时间(unix时间戳,北京时间)
	}
}
