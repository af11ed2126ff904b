/*
 * Reads and writes doorbell ring settings, most through the device and the ring call user list
 * through the cloud settings API. Each is*Enabled check returns true while the device is
 * disconnected or without shadow support. Otherwise it tests whether an attribute is synced, with
 * a short key on new firmware and a long key on older firmware. Several getters read a device
 * value whose name differs from their own, so check the device getter before changing either side.
 */
package com.cydalin.ui.mdb.capability;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.coredev.cloud.bean.RingCallConfig;
import com.cydalin.spotmau.coredev.command2.CoreFactory;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;

import java.util.List;

public class RingCapability extends BaseCapability {
    public RingCapability(MdbIpcDevice device) {
        super(device);
    }

    public boolean isRingLeaveMessageEnabled() {
        if (isDisconnected() || !isShadowSupported()) return true;
        if (isNewFirmware()) {
            return device.isAttrStateSyn("rglmc");
        }
        return device.isAttrStateSyn("ring_leave_message_duration");
    }

    public int getRingLeaveDuration() {
        // Reads the same device value as getRingCallMode but returns it unchanged, including -1.
        return device.getRingCall();
    }

    public int getRingActionInterval() {
        return device.getRingActionInterval();
    }

    public boolean isRingActionIntervalEnabled() {
        if (isDisconnected() || !isShadowSupported()) return true;
        if (isNewFirmware()) {
            return device.isAttrStateSyn("rgric");
        }
        return device.isAttrStateSyn("ring_action_interval");
    }

    public int getRingViewCount() {
        // The view count comes from the device's leave message config value.
        return device.getRingLeaveMessageConfig();
    }

    public int getRingViewDuration() {
        return device.getRingView();
    }

    public boolean isRingViewEnabled() {
        if (isDisconnected() || !isShadowSupported()) return true;
        if (isNewFirmware()) {
            return device.isAttrStateSyn("rgbsc");
        }
        return device.isAttrStateSyn("ring_view");
    }

    public int getRingCallMode() {
        int result = device.getRingCall();
        // A missing value, -1, is shown as mode 1.
        return result == -1 ? 1 : result;
    }

    public boolean isRingCallEnabled() {
        if (isDisconnected()
                || !isShadowSupported())
            return true;
        if (isNewFirmware()) {
            return device.isAttrStateSyn("rgrcc");
        }
        return device.isAttrStateSyn("ring_call");
    }

    public int getRingCallLimit() {
        // Reads the device's leave message duration, not the getRingCall value that
        // getRingLeaveDuration uses.
        return device.getRingLeaveMessageDuration();
    }

    public boolean isRingCallConfigured() {
        return device.supportsRingCall();
    }

    public boolean isLeaveMessageConfigEnabled() {
        if (isDisconnected() || !isShadowSupported()) return true;
        if (isNewFirmware()) {
            return device.isAttrStateSyn("tglc");
        }
        return device.isAttrStateSyn("ring_leave_message_config");
    }

    public void setRingViewDuration(int pos, ResultCallback<Boolean> callback) {
        device.setRingView(pos, callback);
    }

    public void setRingCallMode(int pos, ResultCallback<Boolean> callback) {
        device.setRingCall(pos, callback);
    }

    public void loadRingCallUsers(ResultCallback<RingCallConfig> callback) {
        // Fetches the ring_call_users entry of this device's cloud settings, without going through
        // the device connection.
        CoreFactory.getCloudApi().getDeviceSettings(device.id, "ring_call_users", callback);
    }

    public void setRingCallUsers(List<Integer> list, ResultCallback<Void> callback) {
        // The list is wrapped in a new RingCallConfig, which the cloud update sends for this
        // device id.
        RingCallConfig ring_call_users = new RingCallConfig();
        ring_call_users.setRing_call_users(list);
        CoreFactory.getCloudApi().updateDeviceSettings(device.id, ring_call_users, callback);
    }

    public void setRingLeaveDuration(int pos, ResultCallback<Boolean> callback) {
        device.setRingLeaveMessageDuration(pos, callback);
    }

    public void setLeaveMessageSwitch(int enable, ResultCallback<Boolean> callback) {
        // enable is passed on unchanged as an int.
        device.setRingLeaveMessageConfig(enable, callback);
    }
}
