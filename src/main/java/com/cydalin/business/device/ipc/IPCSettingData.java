/*
 * Holds per-camera settings, several of them marked deprecated, plus two static checks that decide
 * whether video may start by itself. shouldAutoPlaying gives false for a null connection and true
 * off a mobile network. Otherwise it defers to canPlayOnMobile, which requires the connection's
 * settingData netType to be NetType.All.
 */
package com.cydalin.business.device.ipc;

import com.cydalin.spotmau.settings.bean.NetType;
import com.cydalin.spotmau.dev.ipc.IPCRecordType;
import com.cydalin.spotmau.dev.ipc.QualityLevel;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.business.device.ipc.bean.IPCTutk;
import com.cydalin.core.device.SettingData;
import com.cydalin.main.AppManager;

public class IPCSettingData extends SettingData {
	/**是否开启静音手机手机*/
	@Deprecated
	public boolean isPhoneSilent = true;
	/**是否开启静音设备*/
	@Deprecated
	public boolean isIpcSilent = true;
	@Deprecated
	public boolean isAutoRecord = false;
	@Deprecated
	public int qualityLevel = QualityLevel.QualityMiddle.code;
	public boolean isMotionSound = true;
	public boolean realtimePlay = true;
	@Deprecated
	public int autoRecordType = IPCRecordType.Alarm.code;
	@Deprecated
	public boolean continueRecord = false;
	public boolean visitorRingNotify = true;
	public boolean longStayNotify = false;
	public NetType netType = NetType.All;

	public String ipcId;
	public String pwdCloud;

	/**
	 * On mobile data with netType set to anything but All, the result is false. The same setting
	 * on a non-mobile network gives true. The network check reads its context from AppManager, so
	 * that instance must hold one.
	 */
	public static boolean shouldAutoPlaying(IPCTutk connectMode){
		if (connectMode == null){
			return false;
		}
		// Off mobile data, autoplay is always allowed
		if (!NetworkUtils.isMobileNetwork(AppManager.getInstance().getContext())){
			return true;
		}

		return canPlayOnMobile(connectMode);
	}



	public static boolean canPlayOnMobile(IPCTutk connectMode){
		// A null connection or a null settingData gives false rather than throwing.
		return connectMode != null
				&& connectMode.settingData != null
				&& connectMode.settingData.netType == NetType.All;
	}
	@Override
	public String toString() {
		return "IPCSettingData [isPhoneSilent=" + isPhoneSilent + ", isIpcSilent=" + isIpcSilent + ", isAutoRecord=" + isAutoRecord + ", qualityLevel=" + qualityLevel
				+ ", isMotionSound=" + isMotionSound + ", realtimePlay=" + realtimePlay + ", continueRecord=" + continueRecord + ", visitorRingNotify=" + visitorRingNotify
				+ ", longStayNotify=" + longStayNotify + ", ipcId=" + ipcId +
				", pwdCloud=" + pwdCloud + "]";
	}
}
