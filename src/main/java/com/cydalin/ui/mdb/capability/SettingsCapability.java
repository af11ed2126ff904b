/*
 * Groups display, sound, video, backlight, talkback and voice box settings of one device. Setters
 * forward to the device with a callback, except setVoiceBox and loadVoiceBox, which go through the
 * family manager. Getters mostly pass device values through. getResolution turns -1 into 2, and
 * getQualityLevel falls back to the middle quality code when the device has no config. Each
 * is*Enabled check returns true while the device is disconnected or without shadow support.
 * Otherwise it tests a synced attribute by a new-firmware or older key, or gives a fixed answer
 * where one firmware has no key.
 */
package com.cydalin.ui.mdb.capability;

import app.component.AppServices;
import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.dev.ipc.QualityLevel;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;
import com.cydalin.spotmau.family.bean.AiVoiceBoxRes;

public class SettingsCapability extends BaseCapability {
    public SettingsCapability(MdbIpcDevice device) {
        super(device);
    }


    /**
     * The current user's id, under which the talk voice settings are kept. It is static, so
     * callers need no instance.
     */
    public static int getCurrentUserId() {
        return AppServices.getUserManager().getUserId();
    }

    public void setVideoMode(int value, ResultCallback<Boolean> callback) {
        device.setVideoMode(value, callback);
    }

    public boolean hasVolumeControl() {
        return device.hasVolumeControl();
    }

    public void setScreenBrightness(int value, ResultCallback<Boolean> callback) {
        device.setScreenBrightness(value, callback);
    }

    public int getRingKeyLightConfig() {
        return device.getRingKeyLightConfig();
    }


    public boolean isHomeKeyShakeEnabled() {
        if (isDisconnected() || !isShadowSupported()) return true;
        if (isNewFirmware()) {
            return device.isAttrStateSyn("hksc");

        }
        // Older firmware has no shake key, so the row counts as synced.
        return true;
    }

    public int getBrightness() {
        return device.getScreenBrightness();
    }

    public boolean isScreenBrightnessEnabled() {
        if (isDisconnected() || !isShadowSupported()) return true;
        if (isNewFirmware()) {
            return device.isAttrStateSyn("scbc");
        }
        return device.isAttrStateSyn("screen_brightness");
    }


    public int getQualityLevel() {
        // Without a config the middle quality code is returned, so the row still shows a level.
        return device.config != null ? device.config.qualityLevel : QualityLevel.QualityMiddle.code;
    }

    public int getHomeKeyShake() {
        return device.getHomeKeyShake();
    }

    //清晰度

    public int getResolution() {
        int value = device.getResol();
        // -1 means no value yet and is shown as 2.
        return value == -1 ? 2 : value;
    }

    public void setResolution(int value, ResultCallback<Boolean> callback) {
        device.setResol(value, callback);
    }

    public boolean isResolutionEnabled() {
        if (isDisconnected() || !isShadowSupported()) return true;
        if (isNewFirmware()) {
            return device.isAttrStateSyn("res");
        }
        return device.isAttrStateSyn("resol");
    }

    public int getOutsideVolume() {
        return device.getOutsideVolume();
    }

    public boolean isOutsideVolumeEnabled() {
        if (isDisconnected() || !isShadowSupported()) return true;
        if (isNewFirmware()) {
            // New firmware has no outside volume key here, so the row reports not synced.
            return false;
        }
        return device.isAttrStateSyn("outside_volume");
    }

    public boolean isMotionDetectOn() {
        // True only when the motion detect value is exactly 1. Any other value counts as off.
        return device.getMotionDetect() == 1;
    }

    public int getIndoorBacklight() {
        return device.getIndoorBln();
    }

    public boolean isRecordingOn() {
        // Taken from the device's isPlaybackReady.
        return device.isPlaybackReady();
    }


    public int getPitchValue() {
        // The user id is passed as a decimal string built by concatenation, so 12 becomes "12".
        return device.getPitchValue("" + getCurrentUserId());
    }


    public boolean isPitchTypeMan() {
        // Type 1 counts as the man voice; any other value does not.
        return device.getPitchType("" + getCurrentUserId()) == 1;
    }

    public int getTalkback() {
        return device.getTalkback();
    }

    public boolean isTalkbackEnabled() {
        if (isDisconnected() || !isShadowSupported()) return true;
        if (isNewFirmware()) {
            return device.isAttrStateSyn("tabc");
        }
        return device.isAttrStateSyn("talkback");
    }

    public void setInsideVolume(int mode, ResultCallback<Boolean> callback) {
        device.setInsideVolume(mode, callback);
    }

    public void setIndoorBacklight(int mode, ResultCallback<Boolean> callback) {
        device.setIndoorBln(mode, callback);
    }

    public void setMotionDetect(int value, ResultCallback<Boolean> callback) {
        device.setMotionDetect(value, callback);
    }

    public int getInsideVolume() {
        return device.getInsideVolume();
    }

    public boolean isInsideVolumeEnabled() {
        if (isDisconnected() || !isShadowSupported()) return true;

        if (isNewFirmware()) {
            // As with the outside volume, new firmware gives a fixed not-synced answer.
            return false;
        }
        return device.isAttrStateSyn("inside_volume");
    }

    public boolean isIndoorBacklightEnabled() {
        if (isDisconnected() || !isShadowSupported()) return true;
        if (isNewFirmware()) {
            return device.isAttrStateSyn("inbc");
        }
        return device.isAttrStateSyn("indoor_bln");
    }

    public int getVideoMode() {
        return device.getVideoMode();
    }

    public void setHomeKeyShake(int index, ResultCallback<Boolean> callback) {
        device.setHomeKeyShake(index, callback);
    }

    public void setRingKeyLightConfig(int index, ResultCallback<Boolean> callback) {
        device.setRingKeyLightConfig(index, callback);
    }

    public void loadVoiceBox(ResultCallback<Boolean> callback) {
        AppServices.getFamilyManager().getVoiceSetting(new ResultCallback<AiVoiceBoxRes>() {
            @Override
            public void onResultCallback(int code, AiVoiceBoxRes result) {
                // With no callback the result is dropped, but the request is still made.
                if (callback == null) {
                    return;
                }
                // A failed code or a missing body is passed on with false, keeping the original
                // code. A 200 with a body reports true only when ai_voice_box is 1.
                if (code != 200 || result == null) {
                    callback.onResultCallback(code, false);
                    return;
                }
                callback.onResultCallback(200, result.ai_voice_box == 1);
            }
        });
    }

    public boolean isVolumeControlEnabled() {
        if (isDisconnected() || !isShadowSupported()) return true;
        if (isNewFirmware()) {
            return device.isAttrStateSyn("volc");
        }
        // Older firmware has no volume control key, so the row reports not synced.
        return false;
    }

    public void setOutsideVolume(int value, ResultCallback<Boolean> callback) {
        device.setOutsideVolume(value, callback);
    }

    public boolean isRingKeyLightEnabled() {
        if (isDisconnected() || !isShadowSupported()) return true;
        if (isNewFirmware()) {
            return device.isAttrStateSyn("rklc");
        }
        return device.isAttrStateSyn("ring_key_light_config");
    }

    public void setVoiceBox(boolean isChecked, ResultCallback<Boolean> callback) {
        // Not tied to this device: the flag goes to the family manager.
        AppServices.getFamilyManager().setEnabled(isChecked, callback);
    }
}
