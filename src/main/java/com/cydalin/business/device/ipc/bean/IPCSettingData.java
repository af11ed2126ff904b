/*
 * Per-camera settings kept as extend data. By default auto recording is off, phone and camera are
 * both silent, and playback quality starts at IPCTutk's MIDDLE level.
 */
package com.cydalin.business.device.ipc.bean;

import com.cydalin.core.hal.bean.ExtendData;

public class IPCSettingData implements ExtendData {
	public boolean isAutoRecord = false;//是否自动录制
	public boolean isPhoneSilent = true;//手机静音
	public boolean isIpcSilent = true;//IPC机静音
	public int qualityLevel = IPCTutk.QualityLevel.AVIOCTRL_QUALITY_MIDDLE.code;//IPC播放质量

	@Override
	public String toString() {
		return "IPCSettingData [isAutoRecord=" + isAutoRecord
			+ ", isPhoneSilent=" + isPhoneSilent + ", isIpcSilent="
			+ isIpcSilent + ", qualityLevel=" + qualityLevel + "]";
	}

}
