/*
 * Holds a camera status reply as raw protocol fields and turns it into an IPCInfo. Both toIPCInfo
 * forms apply the same mapping. One fills a fresh IPCInfo, while the other overwrites the caller's
 * instance and returns it, so any change to the mapping must be made in both.
 */
package com.cydalin.business.device.ipc.bean;

import com.cydalin.spotmau.dev.ipc.IPCFlipType;
import com.cydalin.spotmau.dev.ipc.IPCRecordType;
import com.cydalin.core.command.bean.ResPayload;

import java.util.Arrays;

public class GetIPCStatusResPayload extends ResPayload {
	public int signal;
	public int zb_signal;
	public int alert_status;
	/// 录像标志：0为关闭
	public int video;
	/// 录像类型：1：全程，2：报警
	public int video_type;
	public String[] video_times;
	/// 翻转标志，0为正立，1为水平镜像，2为水平垂直镜像，3为水平垂直顺时针旋转180度
	public int video_flip;
	/// 报警开关，0为关，1为开
	public int alert;
	/// 报警灵敏度，0为普通，1为低，2为高
	public int alert_sens;

	/// 依赖APP的版本
	public String dep_app_ver;
	/// 升级状态 0：无升级 1：升级成功 2：升级失败
	public int upgrd_status;
	/// 系统时间
	public int sys_time;
	/// 光感控制灯状态
	public int light_status;
	/// 图片保存天数 0：永远保存 1~10：保存1~10天
	public int store_exp;
	/// ipc_id
	public String ipc_id;
	/// ipc运行情况 0:正常 >0异常
	public int run_status;
	/// 感光灵敏度
	public int light_sens;
	/// wifi ssid
	public String wifi_ssid;

	public IPCInfo toIPCInfo(){
		IPCInfo ipcRec = new IPCInfo();

		// A video value of 0 wins over video_type and gives Off. Otherwise video_type 1 gives Full
		// and 2 gives Alarm. Any other video_type leaves recordType unchanged, so a new IPCInfo
		// keeps its default Off; for example, video 1 with video_type 3 yields Off.
		if (0 == this.video) {
			ipcRec.recordType = IPCRecordType.Off;
		} else if (1 == this.video_type) {
			ipcRec.recordType = IPCRecordType.Full;
		} else if (2 == this.video_type) {
			ipcRec.recordType = IPCRecordType.Alarm;
		}
		// The int is cast to byte before the lookup, so only its low eight bits reach
		// IPCFlipType.valueOf.
		ipcRec.flipType = IPCFlipType.valueOf((byte)this.video_flip);
		// Any nonzero alert, not only 1, turns motion detection on.
		ipcRec.isMotionDetect = this.alert == 0 ? false : true;

		ipcRec.ipcSSID = this.wifi_ssid;
		ipcRec.signal = this.signal;
		ipcRec.zigbeeSignal = this.zb_signal;
		ipcRec.alert_status = this.alert_status;

		// Only the array reference is assigned, so both objects share one array and a change to
		// its elements shows in each.
		ipcRec.video_times = this.video_times;
		ipcRec.dep_app_ver = this.dep_app_ver;
		ipcRec.upgrd_status = this.upgrd_status;
		ipcRec.sys_time = this.sys_time;
		ipcRec.light_status = this.light_status;
		ipcRec.store_exp = this.store_exp;
		ipcRec.ipc_id = this.ipc_id;
		ipcRec.run_status = this.run_status;
		ipcRec.light_sens = this.light_sens;

		return ipcRec;
	}

	/**
	 * inParam must not be null. When video is nonzero and video_type is neither 1 nor 2, the
	 * recordType it already holds is kept.
	 */
	public IPCInfo toIPCInfo(IPCInfo inParam, IPCTutk connectMode) {
		if (0 == this.video) {
			inParam.recordType = IPCRecordType.Off;
		} else if (1 == this.video_type) {
			inParam.recordType = IPCRecordType.Full;
		} else if (2 == this.video_type) {
			inParam.recordType = IPCRecordType.Alarm;
		}
		inParam.flipType = IPCFlipType.valueOf((byte)this.video_flip);
		inParam.isMotionDetect = this.alert == 0 ? false : true;

		inParam.ipcSSID = this.wifi_ssid;
		inParam.signal = this.signal;
		inParam.zigbeeSignal = this.zb_signal;
		inParam.alert_status = this.alert_status;

		inParam.video_times = this.video_times;
		inParam.dep_app_ver = this.dep_app_ver;
		inParam.upgrd_status = this.upgrd_status;
		inParam.sys_time = this.sys_time;
		inParam.light_status = this.light_status;
		inParam.store_exp = this.store_exp;
		inParam.ipc_id = this.ipc_id;
		inParam.run_status = this.run_status;
		inParam.light_sens = this.light_sens;

		return inParam;
	}

	@Override
	public String toString() {
		return "GetIPCStatusResPayload{" +
				"signal=" + signal +
				", zigbeeSignal=" + zb_signal +
				", alert_status=" + alert_status +
				", video=" + video +
				", video_type=" + video_type +
				", video_times=" + Arrays.toString(video_times) +
				", flip=" + video_flip +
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
				'}';
	}
}
