/*
 * Plain holder of IPC device attributes on top of DeviceAttributes, with flat values for network,
 * detection, lighting, capture and SD-card state plus a nested recording schedule.
 */
package com.cydalin.spotmau.dev.ipc.bean;

public class IpcInfo extends DeviceAttributes {
	public String p2p_id;
	public int sys_time;
	public String wifi_ssid;
	public int video_flip;
	public int signal;
	public int volume;

	public int alarm_audio_type;
	public int alert_sens;
	public int motion_detect;
	public int motion_detect_sens;
	public int motion_detect_pic;
	public int motion_detect_video;

	public int capt_vid_status;
	public int capt_vid_time;

	public int light_mode;
	public int light_status;

	public RecVidSetting rec_vid_setting; 
	public int led_status;


	/**
	 * A freshly constructed object reports 1 rather than 0 until this field is set.
	 */
	public int run_status = 1;
	public int sd_total_cap;
	public int sd_used_cap;

	
	/**
	 * Recording schedule made of an enable flag, a type code and time-segment strings.
	 */
	public static class RecVidSetting {
		public int enable;
		public int type;
		public String[] time_segs;
	}
}
