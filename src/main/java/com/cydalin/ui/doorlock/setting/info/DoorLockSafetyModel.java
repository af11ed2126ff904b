/*
 * Gives the lock's safety and option settings screen its calls onto the DoorLock held by
 * DoorLockModel, which is built from the intent. Most methods pass their arguments and callback
 * straight to the lock. The is...AttrReady checks report whether one device-shadow attribute is
 * ready to show.
 */
package com.cydalin.ui.doorlock.setting.info;

import android.content.Intent;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.ui.base.DoorLockModel;

public class DoorLockSafetyModel extends DoorLockModel {

	public DoorLockSafetyModel(Intent intent) {
		super(intent);
	}

	public void disableThreatPassword(ResultCallback<JsonPayload2> callback) {
		doorLock.disableThreatPassword(callback);
	}

	public void setRemoteUnlock(boolean isChecked, ResultCallback<Boolean> callback) {
		doorLock.setRemoteUnlock(isChecked, callback);
	}

	public void setLockPickedAlarm(int state, ResultCallback<JsonPayload2> callback) {
		doorLock.setLockPickedAlarm(state, callback);
	}

	/**
	 * Ready when the lock has no device shadow, is linked over Bluetooth, or is remotely
	 * disconnected; otherwise ready only once the shadow has synced "lpa". For example, a shadow
	 * lock that is online remotely, has no Bluetooth link and has not synced "lpa" gives false.
	 * The four checks below follow the same rule, each with its own key.
	 */
	public boolean isLpaAttrReady() {
		return !doorLock.isSupportDevShadow() || doorLock.isBLEConnected() || doorLock.isRemoteDisconnected() || doorLock.isAttrStateSyn("lpa");
	}

	public boolean isAoAttrReady() {
		return !doorLock.isSupportDevShadow() || doorLock.isBLEConnected() || doorLock.isRemoteDisconnected() || doorLock.isAttrStateSyn("ao");
	}

	public boolean isCpAttrReady() {
		return !doorLock.isSupportDevShadow() || doorLock.isBLEConnected() || doorLock.isRemoteDisconnected() || doorLock.isAttrStateSyn("cp");
	}

	public boolean isMvAttrReady() {
		return !doorLock.isSupportDevShadow() || doorLock.isBLEConnected() || doorLock.isRemoteDisconnected() || doorLock.isAttrStateSyn("mv");
	}

	public boolean isVolAttrReady() {
		return !doorLock.isSupportDevShadow() || doorLock.isBLEConnected() || doorLock.isRemoteDisconnected() || doorLock.isAttrStateSyn("vol");
	}

	public void queryUserList(int page, ResultCallback<JsonPayload2> callback) {
		doorLock.queryUserList(page, callback);
	}

	public void setVoice(int voice, ResultCallback<JsonPayload2> callback) {
		doorLock.setVoice(voice, callback);
	}

	public void setLockEnabled(boolean isChecked, ResultCallback<JsonPayload2> callback) {
		doorLock.setLockEnabled(isChecked, callback);
	}

	/**
	 * Passes the index and the setting name to the lock as given, with no check on either here.
	 */
	public void sendIndexedCommand(int index, String settingName, ResultCallback<JsonPayload2> callback) {
		doorLock.sendIndexedCommand(index, settingName, callback);
	}
}
