/*
 * Answers voice and tone questions for a device found by id in DeviceCenter. It forwards voice
 * list, rename, delete and audio sync requests to VoiceManager or to the device. Unlike the other
 * capability classes, it does not extend BaseCapability and keeps its own device field, which is
 * null when no device is registered under the id. In that case the asynchronous methods report
 * code 1010 to a non-null callback and return. The two tone checks at the end use the device
 * without that guard.
 */
package com.cydalin.ui.mdb.capability;

import android.text.TextUtils;

import com.cydalin.business.voice.bean.VoiceData;
import com.cydalin.business.voice.manager.VoiceManager;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.ipc.device.IPCPlayer;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;
import com.cydalin.spotmau.dev.ipc.device.NativeMdbIpc;
import com.cydalin.ui.room.util.RoomUtils;

import java.util.List;

public class VoiceCapability {

    private VoiceManager voiceManager;
    private MdbIpcDevice device;

    public VoiceCapability(String id) {
        // The cast throws ClassCastException if the registered device is not an MdbIpcDevice; a
        // null result just leaves device null.
        device = (MdbIpcDevice) DeviceCenter.getInstance().getDevice(id);
        voiceManager = VoiceManager.getInstance();
    }

    public boolean isDeviceUpgrading() {
        // Returns the device's isLiveReady value, and false without a device.
        return device != null && device.isLiveReady();
    }

    public boolean isConnectedRemote() {
        return device != null && device.isRemoteConnected();
    }

    public boolean isSleepMode() {
        return device != null && device.isVersionAtLeast210();
    }

    public boolean isSmartDevice() {
        // Used by the tone checks in place of the firmware flag. It is false for a null device,
        // since instanceof is false for null.
        return device instanceof NativeMdbIpc;
    }


    public String getVoiceDisplayName() {
        String name = device != null ? VoiceManager.getInstance().getRingToneName(device.id, device.getRingTones()) : null;
        // A null device or an empty name both fall back to the mute label.
        return TextUtils.isEmpty(name) ? ResourceUtils.getString(R.string.mdb_voice_mute) : name;
    }

    public String getAlertDisplayName() {
        String result = device != null ? VoiceManager.getInstance().getAlertToneName(device.id, device.isPlayable()) : null;
        return TextUtils.isEmpty(result) ? ResourceUtils.getString(R.string.mdb_voice_mute) : result;
    }

    public void fetchVoiceList(ResultCallback<List<VoiceData>> callback) {
        if (device == null) {
            if (callback != null) {
                callback.onResultCallback(1010, null);
            }
            return;
        }
        voiceManager.fetchDeviceVoices(device.id, callback);
    }

    public void updateVoiceData(VoiceData currentPlayData, ResultCallback<Boolean> callback) {
        if (device == null) {
            if (callback != null) {
                callback.onResultCallback(1010, false);
            }
            return;
        }
        // Forwards to deleteVoice with the given entry.
        voiceManager.deleteVoice(device.id, currentPlayData, callback);
    }

    public void queryDeviceStatus(ResultCallback<String> callback) {
        if (device != null) {
            device.queryRealTimeStatus(callback);
        } else if (callback != null) {
            callback.onResultCallback(1010, null);
        }
    }

    public void saveVoice(String newName, VoiceData voiceData, ResultCallback<Boolean> callback) {
        if (device == null) {
            if (callback != null) {
                callback.onResultCallback(1010, false);
            }
            return;
        }
        // Keyed by the device id plus the entry; newName is passed unchanged.
        VoiceManager.getInstance().renameVoice(device.id, newName, voiceData, callback);
    }

    public List<VoiceData> getVoiceDataList() {
        // Does not use the device, so it works even when device is null.
        return voiceManager.getDefaultVoices();
    }

    public void setVoiceEnabled(ResultCallback<Boolean> callback) {
        // Read through the IPCPlayer type, which offers reqSyncAudio.
        IPCPlayer player = device;
        if (player == null) {
            if (callback != null) {
                callback.onResultCallback(1010, false);
            }
            return;
        }
        player.reqSyncAudio(callback);
    }

    public boolean isLocked() {
        return RoomUtils.isManageable(device);
    }

    public boolean isProductReady() {
        IPCPlayer player = device;
        return player != null && player.hasSdCard();
    }

    public boolean isAlertToneEnabled() {
        // The device must be non-null here, unlike in the methods above.
        if (device.isRemoteDisconnected() || !device.isSupportDevShadow()) return true;
        if (isSmartDevice()) {
            return device.isAttrStateSyn("atc");
        }
        return device.isAttrStateSyn("alert_tones");

    }

    public boolean isRingToneEnabled() {
        if (device.isRemoteDisconnected() || !device.isSupportDevShadow()) return true;
        if (isSmartDevice()) {
            return device.isAttrStateSyn("rgtc");
        }
        return device.isAttrStateSyn("ring_tones");
    }
}
