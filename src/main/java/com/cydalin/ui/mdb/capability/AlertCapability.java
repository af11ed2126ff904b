/*
 * Exposes the hover and pick alert settings of one MdbIpcDevice: it reads current values, sends
 * changes with a callback, and reports whether each setting is in sync. Getters replace a device
 * value of -1 with a default, so pick alert and status become 1 and the threshold becomes 60. Each
 * is*Enabled check returns true while the device is disconnected or lacks shadow support.
 * Otherwise it asks the device whether an attribute is synced, using a short key on new firmware
 * and a long key on older firmware. setAlertAction and getAlertLevel convert between an option
 * index and an action mode plus a number of seconds.
 */
package com.cydalin.ui.mdb.capability;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;

public class AlertCapability extends BaseCapability {


    public AlertCapability(MdbIpcDevice device) {
        super(device);
    }

    public void setPickAlert(int value, ResultCallback<Boolean> callback) {
        device.setPickAlert(value, callback);
    }

    public void setAlertStatus(int value, ResultCallback<Boolean> callback) {
        device.setHoverAlertStatus(value, callback);
    }

    public int getPickAlert() {
        int val = device.getPickAlert();
        return val == -1 ? 1 : val;
    }

    public boolean isPickAlertEnabled() {
        if (isDisconnected() || !isShadowSupported()) {
            return true;
        }
        if (isNewFirmware()) {
            return device.isAttrStateSyn("pac");
        }
        return device.isAttrStateSyn("pick_alert");
    }

    public int getAlertThreshold() {
        int threshold = device.getHoverAlertThreshold();
        return threshold == -1 ? 60 : threshold;
    }

    public boolean isAlertThresholdEnabled() {
        if (isDisconnected() || !isShadowSupported()) return true;
        if (isNewFirmware()) {
            return device.isAttrStateSyn("hatc");
        }
        return device.isAttrStateSyn("hover_alert_threshold");
    }

    public int getAlertStatus() {
        int value = device.getHoverAlertStatus();
        return value == -1 ? 1 : value;
    }

    public boolean isAlertStatusEnabled() {
        if (isDisconnected() || !isShadowSupported()) return true;
        if (isNewFirmware()) {
            return device.isAttrStateSyn("haec");
        }
        return device.isAttrStateSyn("hover_alert_status");
    }

    public void setAlertAction(int value, ResultCallback<Boolean> callback) {
        // The option index back to the action mode and duration that getAlertLevel reads.
        int[] seconds = {0, 5, 10, 15, 30, 45, 60};
        // Index 7 means mode 0 and index 0 means mode 1, both with no duration. Any other index
        // picks mode 2 with a clamped table entry: 3 sends 15 seconds, 9 is clamped to 6 and sends
        // 60, and -2 is clamped to 1 and sends 5.
        if (value == 7) {
            device.setHoverAlertAction(0, 0, callback);
        } else if (value == 0) {
            device.setHoverAlertAction(1, 0, callback);
        } else {
            device.setHoverAlertAction(2, seconds[Math.min(Math.max(value, 1), 6)], callback);
        }
    }

    public boolean isAlertActionEnabled() {
        if (isDisconnected() || !isShadowSupported()) return true;
        if (isNewFirmware()) {
            return device.isAttrStateSyn("haac");
        }
        return device.isAttrStateSyn("hover_alert_action");
    }

    /**
     * Maps the alert mode and duration to an option index, or -1 if none matches.
     */
    public int getAlertLevel() {
        int mode = device.getHoverAlertActionType();
        int value = device.getHoverAlertActionTime();
        boolean pickAlertWithSound = device.isPickAlertWithSound();
        if (mode == 0) return 7;
        if (mode == 1) return 0;
        if (mode == 2) {
            // Without pick alert sound there are only two levels: up to 5 seconds gives 1 and
            // anything longer gives 2. So 30 seconds reads back as 2 here, but as 4 when sound is
            // on.
            if (!pickAlertWithSound) {
                if (value <= 5) return 1;
                return 2;
            }
            if (value <= 5) return 1;
            if (value <= 10) return 2;
            if (value <= 15) return 3;
            if (value <= 30) return 4;
            if (value <= 45) return 5;
            if (value <= 60) return 6;

        }
        // Reached for any mode other than 0, 1 or 2, or for mode 2 with sound and more than 60
        // seconds.
        return -1;
    }
}
