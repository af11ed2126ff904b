package com.cydalin.spotmau.dev.ipc.bean;

import java.util.List;

/**
 * Attribute set of an MDB device. ring_action and hover_alert_action are Action objects; most
 * other flags are ints where 0 means off.
 */
public class MdbInfo extends DeviceAttributes {

	/**
	 * ePPIOTID = 0 	注册码
	 */
	public String p2p_id;

	/**
	 * ePPRingStatus = 1 	MDB 响铃状态
	 */
	public int ring_status;

	/**
	 * ePPRingAction = 2 		响铃类型
	 */
	public Action ring_action; // 响铃类型
	
	/**
	 * ePPRingView = 3 响铃视像
	 */
	public int ring_view; // 响铃视像 ePPIPCVideoViewCfg
	
	/**
	 * ePPWifiSSID = 6 	所连接的WIFI SSID
	 */
	public String wifi_ssid;

	public int signal;
	
	/**
	 * MDB(门铃)手动视频录制
	 * enable description MDB表示持续录像，0为手动录制
	 * time_segs  No use in mdb
	 * type  0
	 * action  0-手动停止录像，1-手动开始录像
	 * ePPCaptureStatus            视频拍摄状态          ，取值同 音视频对讲指令中的 ipcCapStatus 字段
 	 * ePPCaptureTime               视频拍摄时间          ，取值同 音视频对讲指令中的 ipcCapTime
	 */
	public int capt_vid_status;
	/**
	 * Read together with capt_vid_status. Both take the values of the talk command fields named
	 * above.
	 */
	public int capt_vid_time;
	
	
	/**
	 * ePPHoverAlertStatus = 10 	悬空告警状态，0-关闭，其它值-开启
	 */
	public int hover_alert_status;


	/**
	 * Works with hover_alert_action: a time of 0 there falls back to a 10-second ring.
	 */
	public int hover_alert_threshold; //(ePPHoverAlertThreshold   = 11),	// 悬空告警阈值	0x0	单位:秒
	/**
	 * ePPHoverAlertAction         = 12, 		悬空告警响铃类型 {"action" ：0,"time" ：10},action 0-关闭，1-开启，time为响铃时长，time 为 0，默认响铃只响10 秒
	 **/
	public Action hover_alert_action;

	
	public int alert_status; 	// ePPAlertStatus = 5   	告警状态	0x0	0=未告警，其他值=告警
	public int alert_sens;		//ePPAlertSen    = 14,	// 侦测灵敏度	0x0	MDB 暂时不支持调整灵敏度
	public int pick_alert;		//ePPPickAlert   = 15,  拆卸门铃告警开关

	/*
	 * ePPRecordVideoResol = 16,	// MDB 拍照、MDB 远程响铃录视像视频分辨率设置, 取值 0:320X240 ，1:640X480 ， 默认 640X480
	 */
	public int resol; 

	
	public int ring_call; //(ePPRingCall        = 18),	// MDB 主动呼叫按钮	0x0	0x1=点击，用于触发主动响铃，其他值无效
	public int sys_time;		// ePPSysTime  	系统时间	0x0
	public int light_status;	//ePPNightLightMode = 20, // MDB 照明灯状态		0=自动，1=打开，2=关闭，3=全天打开，4=全天关闭
	public int store_exp; 		//ePPRemoteStoreExp    = 21,	// MDB 存储剩余量	0x0	单位MB
	
	public int light_sens;

	/**
	 * ePPPlayAlarmVoice         = 23,警报铃声播放    ，取值同 音视频对讲指令中的 audioType 字段
	 */
	public int audio_alert;
	
	public int detach;

	/**
	 * ePPRealTimeAudioStatus    = 25,实时音频播放录制状态，取值同 音视频对讲指令中的 rtAudioAct 字段
	 */
	public int rt_audio;
	
	public int sd_total_cap;
	
	public int sd_used_cap;
	
	public int sys_total_cap; 
	
	public int sys_used_cap;
	
	public int ring_video_amt;

	public int ring_pic_amt;      //(ePPRingPicAmt               = 32),	// MDB 设备内置空间已存拍照图片数量
	public int alert_video_amt;   //(ePPAlertVideoAmt            = 33),	// 移动侦测快照数量	0x0
	public int alert_pic_amt;     //(ePPAlertPicAmt              = 34),	// 行动侦测拍照数量	0x0
	public int capt_img_amt;      //(ePPRemoteCaptureImgAmt      = 35),	// MDB 用户下载模式远程拍照图片数量
	public int capt_video_amt;    //(ePPRemoteCaptureVideoAmt    = 36),	// MDB 用户下载模式远程响铃录视像视频数量
	public int scene_capt_img_amt;//(ePPSceneRemoteCaptureImgAmt   = 37),	// MDB 场景响应-远程拍照图片数量
	public int scene_capt_video_amt;//(ePPSceneRemoteCaptureVideoAmt = 38),	// MDB 场景响应-远程响铃录视像视频数量
	public int ring_action_interval;// ePPRingActionInterval = 41	// MDB 远程拍照或者响铃录视频的间隔, 单位分钟

	/**
	 * ePPMdbMotionDetectSwitch  	= 42,移动侦测功能开关
	 */
	public int motion_detect;
	public int motion_detect_pic;  //(ePPMdbMotionDetectPictureNum       = 43),	// 移动侦测拍照数	0x0
	public int motion_detect_video;//(ePPMdbMotionDetectVideoNum         = 44),	// 移动侦测快照视像个数

	/**
	 * Same PowerSaving type that GetMdbExtendInfoRes returns under mdb_power_saving.
	 */
	public PowerSaving power_saving; 
	public String power_value;
	public int screen_brightness; //  ePPMdbScreenBrightness 	       = 53,  // MDB 用户设定的屏幕亮度值

	/**
	 * ePPMdbMotionDetectInterval      = 54,  // MDB 移动侦测快照间隔时长, 单位秒，范围为 10 到 600
	 */
	public int motion_detect_interval; 

	/**
	 * ePPMdbRingTones            = 55,  门铃响声   ，取值 0:内置铃声，1:视频音，2:自录自定义铃声
	 */
	public int ring_tones; 	

	public int alert_tones;
	
	/**
	 * ePPMdbOutsideVolume             = 56,门铃音量值(0-100)
	 */
	public int outside_volume; 		
	
	/**
	 * ePPMdbIndoorBirthLight          = 57,门铃是否开户屏幕亮度 0:不开启，1:开启
	 */
	public int indoor_bln; 	
	
	/**
	 * ePPMdbMotionDetectFaceSwitch    = 58,人脸识别开关，关闭-0，开启-1
	 */
	public int motion_detect_face; 
	
	/**
	 * ePPMdbMotionDetectFacePushConfig = 59,用户选择哪些人脸识别点使能推送
	 */
	public List<Integer> motion_detect_face_push_config; 
	public int motion_detect_face_push;
	
	
	
	public int hover_alert_face; //(ePPMdbHoverAlertFaceSwitch     = 63),	// 悬空告警人脸识别开关
	public List<Integer> hover_alert_face_push_config; //(ePPMdbHoverAlertFacePushConfig = 64),	// 用户选择哪些人脸识别点使能推送

	public int hover_alert_face_push;
	
	/**
	 * ePPMdbRingLeaveMessageConfig        = 68 远程为开门响应时，可选择将抓拍图像存储到云端，或者提供语音留言功能
	 */
	public int ring_leave_message_config;
	
	/**
	 * ePPMdbRingLeaveMessageDuration      = 69 语音留言时长，单位秒
	 */
	public int ring_leave_message_duration; // 语音留言时长，取值 30,60
	
	
	public int ring_call_face; 

	/**
	 * ePPMdbRingKeyConfig             = 73 MDB 按键处灯光设置
	 */
	public int ring_key_light_config;

	public int inside_volume; // 室内音量设置 ，0-100
	
	/**
	 * ePPMdbRingTalkback              = 80,MDB-是否开启门口机对讲
	 */
	public int talkback; 

	/**
	 * ePPMdbExposureCompensation      = 81,曝光补偿   MDB 的曝光补偿设置 0-8
	 */
	public int exposure_compensation; // MDB 的曝光补偿设置 取值：0 到 8

	public int upgrd_status;

	// ---------- ---------- ---------- ---------- ----------
	
	public static class Action {
        /**
         * action   0-关闭，1-开启
         */
        public int action;
        /**
         * 响铃时间
         */
        public int time;
        

        /**
         * Printed for ring_action and hover_alert_action. StringBuffer.append prints a null Action
         * as "null".
         */
        @Override
        public String toString() {
        	
            StringBuffer b = new StringBuffer();
            b.append("Action{");
            b.append("action=").append(action);
            b.append(", time=").append(time);
            b.append('}');
            return b.toString();
        }
        
	}
	
	
	/**
	 * Prints only some fields. ring_tones, alert_tones, inside_volume, outside_volume,
	 * screen_brightness, power_value, the face settings and upgrd_status are omitted, so read them
	 * directly when debugging.
	 */
	@Override
	public String toString() {
        StringBuffer b = new StringBuffer();
        b.append("MdbInfo{");
        b.append("p2p_id='").append(p2p_id).append('\'');
        b.append(", ring_status=").append(ring_status);
		b.append(", ring_action=").append(ring_action);
		b.append(", ring_view=").append(ring_view);
        b.append(", wifi_ssid='").append(wifi_ssid).append('\'');
        b.append(", capt_vid_status=").append(capt_vid_status);
        b.append(", capt_vid_time=").append(capt_vid_time);
        b.append(", hover_alert_status=").append(hover_alert_status);
        b.append(", hover_alert_threshold=").append(hover_alert_threshold);
        b.append(", hover_alert_action=").append(hover_alert_action);
        b.append(", alert_status=").append(alert_status);
        b.append(", alert_sens=").append(alert_sens);
        b.append(", pick_alert=").append(pick_alert); 
        b.append(", resol=").append(resol);
        b.append(", ring_call=").append(ring_call);
        b.append(", sys_time=").append(sys_time);
        b.append(", light_status=").append(light_status);
        b.append(", store_exp=").append(store_exp);
		b.append(", light_sens=").append(light_sens);
        b.append(", audio_alert=").append(audio_alert);
		b.append(", detach=").append(detach);
        b.append(", rt_audio=").append(rt_audio);
        b.append(", sd_total_cap=").append(sd_total_cap);
		b.append(", sd_used_cap=").append(sd_used_cap);
		b.append(", sys_total_cap=").append(sys_total_cap);
		b.append(", sys_used_cap=").append(sys_used_cap);
		b.append(", ring_video_amt=").append(ring_video_amt);
		b.append(", ring_pic_amt=").append(ring_pic_amt);
		b.append(", alert_video_amt=").append(alert_video_amt);
		b.append(", alert_pic_amt=").append(alert_pic_amt);
		b.append(", capt_img_amt=").append(capt_img_amt);
		b.append(", capt_video_amt=").append(capt_video_amt);
		b.append(", scene_capt_img_amt=").append(scene_capt_img_amt);
		b.append(", scene_capt_video_amt=").append(scene_capt_video_amt);
		b.append(", ring_action_interval=").append(ring_action_interval);
		b.append(", motion_detect=").append(motion_detect);
		b.append(", motion_detect_pic=").append(motion_detect_pic);
		b.append(", motion_detect_video=").append(motion_detect_video);
		b.append(", power_saving=").append(power_saving);
		b.append(", motion_detect_interval=").append(motion_detect_interval);
		b.append(", indoor_bln=").append(indoor_bln);
		b.append(", bioassay=").append(bioassay);
		b.append(", talkback=").append(talkback);
		b.append(", exposure_compensation=").append(exposure_compensation);
		b.append('}');
        return b.toString();
    }
	
	/**
	 * Declared after toString but still printed by it.
	 */
	public int bioassay; 

}
