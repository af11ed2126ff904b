/*
 * Holds the camera state shown to the app, filled from a status reply by
 * GetIPCStatusResPayload.toIPCInfo. As a ResPayload it can also serve as a response payload. Its
 * defaults are recording Off, no flip, high quality and motion detection off. The conversion does
 * not set ipcVersion, qualityLevel or the two SD sizes, so those keep their defaults unless set by
 * other code.
 */
package com.cydalin.business.device.ipc.bean;

import com.cydalin.spotmau.dev.ipc.IPCFlipType;
import com.cydalin.spotmau.dev.ipc.QualityLevel;
import com.cydalin.spotmau.dev.ipc.IPCRecordType;
import com.cydalin.core.command.bean.ResPayload;

import java.util.Arrays;

public class IPCInfo extends ResPayload{

	public String ipcVersion;
	/**
	 * Off is also what remains after toIPCInfo when video is nonzero and video_type is neither 1
	 * nor 2.
	 */
	public IPCRecordType recordType = IPCRecordType.Off;
	public IPCFlipType flipType = IPCFlipType.FlipNone;
	public QualityLevel qualityLevel = QualityLevel.QualityHigh;
	public boolean isMotionDetect = false;//移动侦测
	public int totalSDSize;
	public int freeSDszie;
	public String ipcSSID;

	public String[] video_times;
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
	/// Wi-Fi强度，取值0-100
	public int signal;
	/// zigbee信号强度，取值0-100；0：zigbee信号消失了
	public int zigbeeSignal;
	/// 报警状态 0：无异常 1：过电压 2：低电压 4：过流 8：过温 16：10s内某电器反复开关上百次
	public int alert_status;

	@Override
	public String toString() {
		// video_times goes through Arrays.toString, so its elements are printed instead of the
		// array's identity, and a null array prints as "null".
		return "IPCInfo{ipcVersion='" + ipcVersion + '\'' + ", recordType=" + recordType + ", flipType=" + flipType + ", qualityLevel=" + qualityLevel
				+ ", isMotionDetect=" + isMotionDetect + ", totalSDSize=" + totalSDSize + ", freeSDszie=" + freeSDszie + ", ipcSSID='" + ipcSSID + '\'' + ", video_times=" + Arrays.toString(video_times) +
				", dep_app_ver='" + dep_app_ver + '\'' +
				", upgrd_status=" + upgrd_status +
				", sys_time=" + sys_time +
				", light_status=" + light_status +
				", store_exp=" + store_exp +
				", ipc_id='" + ipc_id + '\'' +
				", run_status=" + run_status +
				", light_sens=" + light_sens +
				", signal=" + signal +
				", zigbeeSignal=" + zigbeeSignal +
				", alert_status=" + alert_status + "}";
	}
}
