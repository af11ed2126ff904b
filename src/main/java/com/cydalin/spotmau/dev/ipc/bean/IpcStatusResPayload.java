package com.cydalin.spotmau.dev.ipc.bean;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.dev.ipc.IPCFlipType;
import com.cydalin.spotmau.dev.ipc.IPCRecordType;

import java.util.Arrays;

/**
 * IPC status reply. toIPCInfo maps each int flag to a boolean: 0 is false, anything else is true.
 */
public class IpcStatusResPayload extends JsonPayload2 {
	
	/**
	 * IPC 无线信号强度
	 */
	public int signal;
	
	public int zb_signal;// Zigbee 信号强度

	public int alert_status;// 告警状态	0x0	0=未告警，其他值=告警

	public int video;// 设置录像 同 ipc 的 rec_vid_setting 的 enable

	public int video_type;// 录像类型 1=全天录像 2=告警录像

	public String[] video_times; // 定时录像时间端 同 ipc 的  rec_vid_setting 的 time_segs

	public int video_flip;// 翻转镜像	0x0	视像镜像翻转0=缺省1=水平翻转2=垂直翻转 3 = 水平和垂直翻转镜像

	public int alert;// 移动侦测	0x0	0=关闭,1=开启

	/**
	 * 移动侦测灵敏度 同 ipc 的 motion_detect_sens
	 */
	public int alert_sens;// 侦测灵敏度	0x0	IPC 暂时不支持调整灵敏度 1-100:10-100%

	/**
	 * 硬件版本
	 */
	public String dep_app_ver;// 硬件版本
	
	public int upgrd_status;// IPC 升级状态

	/**
	 * 同 ipc 的 sys_time
	 */
	public int sys_time;//系统时间	0x0

	public int light_status;// 照明灯状态 同 ipc 的 light_status

	public int store_exp;// IPC 存储剩余量	0x0	单位MB

	public String ipc_id;// ipc 的 mac 地址 同 ipc 的 ipc_id

	public int run_status;// IPC IOT 状态 同 ipc 的 run_status

	public int light_sens;
	
	public String wifi_ssid;
	
	public int capt_vid_status;
	
	public int capt_vid_time; 
	
	public int audio_alert;

	@Override
	public String toString() {
		return "GetIPCStatusResPayload{" +
				"signal=" + signal +
				", zb_signal=" + zb_signal +
				", alert_status=" + alert_status +
				", video=" + video +
				", video_type=" + video_type +
				", video_times=" + Arrays.toString(video_times) +
				", video_flip=" + video_flip +
				", alert=" + alert +
				", alert_sens=" + alert_sens +
				", dep_app_ver='" + dep_app_ver + '\'' +
				", upgrd_status=" + upgrd_status +
				", sys_time=" + sys_time +
				", light_status=" + light_status +
				", store_exp=" + store_exp +
				", ipc_id='" + ipc_id + '\'' +
				", run_status=" + run_status +
				", light_sens=" + light_sens +
				", wifi_ssid='" + wifi_ssid + '\'' +
				", capt_vid_status=" + capt_vid_status +
				", capt_vid_time=" + capt_vid_time +
				", audio_alert=" + audio_alert +
				'}';
	}

	/**
	 * Fills a fresh IpcDetailInfo. recordType is left at that object's default when no branch
	 * below matches.
	 */
	public IpcDetailInfo toIPCInfo() {
		IpcDetailInfo ipc = new IpcDetailInfo();
		
		// video takes priority: when it is 0, recordType is Off whatever video_type holds. A
		// video_type other than 1 or 2 sets nothing.
		if (video == 0) { // not set the video setting
            ipc.recordType = IPCRecordType.Off;
		} else if (1 == video_type) {
            ipc.recordType = IPCRecordType.Full;
		} else if (2 == video_type) {
            ipc.recordType = IPCRecordType.Alarm;
		}

        // The cast keeps only the low 8 bits of video_flip. The documented values 0 to 3 pass
        // through unchanged.
        ipc.flipType = IPCFlipType.valueOf((byte) video_flip);

		ipc.alertSens = alert_sens;
		ipc.isMotionDetect = alert == 0 ? false : true;
		ipc.ipcSSID = wifi_ssid;
		ipc.signal = signal;
		ipc.zigbeeSignal = zb_signal;
		ipc.alert_status = alert_status;
		// The array reference is shared, not copied, so both objects see later changes.
		ipc.video_times = video_times;
		ipc.dep_app_ver = dep_app_ver;
		ipc.upgrd_status = upgrd_status;
		ipc.sys_time = sys_time;
		ipc.light_status = light_status;
		ipc.store_exp = store_exp;
		ipc.ipc_id = ipc_id;
		ipc.run_status = run_status;
		ipc.light_sens = light_sens;
		ipc.isCaptureVideo = capt_vid_status == 0 ? false : true;
		ipc.captureTime = capt_vid_time;
		ipc.isAudioAlert = audio_alert == 0 ? false : true;
		
		return ipc;
	}

	/**
	 * Same mapping as toIPCInfo(), but it writes into the given ipc and returns it. ipc must not
	 * be null.
	 */
	public IpcDetailInfo toIPCInfo(IpcDetailInfo ipc, BaseIPC ipcNav) {
		// A video_type outside 1 and 2 keeps whatever recordType ipc already had.
		if (video == 0) { // not set the video setting
            ipc.recordType = IPCRecordType.Off;
		} else if (1 == video_type) {
            ipc.recordType = IPCRecordType.Full;
		} else if (2 == video_type) {
            ipc.recordType = IPCRecordType.Alarm;
		}

        ipc.flipType = IPCFlipType.valueOf((byte) video_flip);

		ipc.alertSens = alert_sens;
		ipc.isMotionDetect = alert == 0 ? false : true;
		ipc.ipcSSID = wifi_ssid;
		ipc.signal = signal;
		ipc.zigbeeSignal = this.zb_signal;
		ipc.alert_status = alert_status;
		ipc.video_times = video_times;
		ipc.dep_app_ver = dep_app_ver;
		ipc.upgrd_status = upgrd_status;
		ipc.sys_time = sys_time;
		ipc.light_status = light_status;
		ipc.store_exp = store_exp;
		ipc.ipc_id = ipc_id;
		ipc.run_status = run_status;
		ipc.light_sens = light_sens;
		ipc.isCaptureVideo = capt_vid_status == 0 ? false : true;
		ipc.captureTime = capt_vid_time;
		ipc.isAudioAlert = audio_alert == 0 ? false : true;
		
		return ipc;
	}
}
