/*
 * Drives the motion settings screen. Each refresh method reads one setting from the
 * SettingsCapability model and pushes it, with permission and operability flags, to the
 * MotionView, and refresh redraws every row in a fixed order. Setter methods send a value through
 * the model and, in the callback, redraw the matching row from the model rather than from the
 * value sent. start adds a voice box load for devices without new firmware, sharing one loading
 * state with the base status query through initialized and loadingEnabled.
 */
package com.cydalin.ui.mdb.presenter;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.R;
import com.cydalin.ui.mdb.addguide.presenter.StayAlertPresenter;
import com.cydalin.ui.mdb.capability.SettingsCapability;
import com.cydalin.ui.mdb.contract.MainPresenter;
import com.cydalin.ui.mdb.contract.MotionView;

import java.lang.ref.WeakReference;

/**
 * Extends StayAlertPresenter with the motion settings rows. settingsModel is the same object given
 * to super, kept with its SettingsCapability type.
 */
public class ControlPresenter extends StayAlertPresenter {

    private SettingsCapability settingsModel;

    public ControlPresenter(MotionView view, SettingsCapability model) {
        super(view, model);
        this.settingsModel = model;
    }

    private void refreshHomeKeyShake() {
        // Argument order, as in the other rows: the value, isPermissionDenied, whether the device
        // can be operated, and the row's enabled flag.
        if (isViewAttached()) {
            ((MotionView) view.get()).setHomeKeyShake(settingsModel.getHomeKeyShake(), settingsModel.isPermissionDenied(), canOperateDevice(), settingsModel.isHomeKeyShakeEnabled());
        }
    }

    public void refreshCameraLight() {
        if (isViewAttached()) {
            ((MotionView) view.get()).setCameraLight(settingsModel.getRingKeyLightConfig(), settingsModel.isPermissionDenied(), canOperateDevice(), settingsModel.isRingKeyLightEnabled());
        }
    }

    public void refreshScreenBrightness() {
        // Uses canControlDevice, which leaves out the isPermissionDenied term of canOperateDevice,
        // so this third flag can be true where the other rows get false.
        if (isViewAttached()) {
            ((MotionView) view.get()).setScreenBrightness(settingsModel.getBrightness(), settingsModel.isPermissionDenied(), canControlDevice(), settingsModel.isScreenBrightnessEnabled());
        }
    }

    public void showMode() {
        if (isViewAttached()) {
            // While recording is on, setVideoQuality gets both flags forced to true whatever the
            // permission or connection state. Otherwise setSingleVolume draws the volume row from
            // the model.
            if (settingsModel.isRecordingOn()) {
                ((MotionView) view.get()).setVideoQuality(settingsModel.getQualityLevel(), true, true);
            } else {
                ((MotionView) view.get()).setSingleVolume(settingsModel.getResolution(), settingsModel.isPermissionDenied(), canOperateDevice(), settingsModel.isResolutionEnabled());
            }
        }
    }

    /**
     * Shows the voice box switch as on or off.
     */
    public void showVoiceBoxSwitch(boolean enabled) {
        if (isViewAttached()) {
            ((MotionView) view.get()).setVoiceBoxSwitch(enabled);
        }
    }

    @Override
    public void refresh() {
        refreshBreathingLight();
        refreshCameraLight();
        refreshAlertOption();
        refreshScreenBrightness();
        refreshActionType();
        refreshActionOption();
        showMode();
        refreshCallType();
        refreshStayEnabled();
        refreshTimeDisplay();
        refreshHomeKeyShake();
    }

    public void setBreathingLight(int value) {
        settingsModel.setIndoorBacklight(value, new ResultCallback<Boolean>() {

            @Override
            public void onResultCallback(int status, Boolean b) {

                if (isViewAttached()) {

                    // onDelete receives the raw status first; the row is then redrawn from the
                    // model whatever the status, so a failed write shows what the model still
                    // holds.
                    view.get().onDelete(status);
                    refreshBreathingLight();
                }
            }
        });
    }

    public void setCameraLight(int value) {
        settingsModel.setRingKeyLightConfig(value, new ResultCallback<Boolean>() {

            @Override
            public void onResultCallback(int status, Boolean b) {

                if (isViewAttached()) {

                    view.get().onDelete(status);
                    refreshCameraLight();
                }
            }
        });
    }

    public void setHomeKeyShake(int enabled) {
        settingsModel.setHomeKeyShake(enabled, new ResultCallback<Boolean>() {

            @Override
            public void onResultCallback(int status, Boolean b) {

                if (isViewAttached()) {

                    view.get().onDelete(status);
                    refreshHomeKeyShake();
                }
            }
        });
    }

    public void setScreenBrightness(int value) {
        settingsModel.setScreenBrightness(value, new ResultCallback<Boolean>() {

            @Override
            public void onResultCallback(int state, Boolean b) {

                // Unlike the light setters, no status goes to onDelete here; only the row is
                // redrawn.
                if (isViewAttached()) {

                    refreshScreenBrightness();
                }
            }
        });
    }

    /**
     * The single volume bar: the value is sent, then the row is redrawn from the model.
     */
    public void setVolume(int value) {
        settingsModel.setResolution(value, new ResultCallback<Boolean>() {

            @Override
            public void onResultCallback(int state, Boolean b) {

                // showMode redraws the volume row, or the video quality row instead when recording
                // is on at callback time.
                if (isViewAttached()) {

                    showMode();
                }
            }
        });
    }

    public void setMotionDetect(int enabled) {
        settingsModel.setMotionDetect(enabled, new ResultCallback<Boolean>() {

            // The result is ignored, so no status is shown and no row is redrawn.
            @Override
            public void onResultCallback(int state, Boolean b) {

            }
        });
    }

    @Override
    public void start() {
        // Runs first, so listeners are registered and the status query is already in flight before
        // initialized is cleared below.
        super.start();

        // 只有老的固件才查询
        if (!settingsModel.isNewFirmware()) {

            // Makes the base status callback skip onBack while the voice box load is pending.
            initialized = false;

            // Shown only when the base did not show its own loading or its query has already
            // returned, so two loadings are not stacked.
            if (loadingEnabled && isViewAttached()) {

                view.get().onRetry(R.string.global_loading);
            }

            settingsModel.loadVoiceBox(new ResultCallback<Boolean>() {
                @Override
                public void onResultCallback(int status, Boolean enabled) {

                    // The Boolean result is unboxed when showVoiceBoxSwitch is called, so the callback must
                    // deliver a non-null value.
                    initialized = true;

                    // If the base loading is still up, loadingEnabled is false and dismissal is
                    // left to the status callback, which will then find initialized true.
                    if (loadingEnabled && isViewAttached()) {

                        view.get().onBack();
                    }

                    // Shows the loaded voice box state on the switch.
                    showVoiceBoxSwitch(enabled);
                }
            });
        }
    }

    public boolean isMotionDetectOn() {
        return settingsModel.isMotionDetectOn();
    }

    public void refreshBreathingLight() {
        if (isViewAttached()) {
            ((MotionView) view.get()).setBreathingLight(settingsModel.getIndoorBacklight(),
                    settingsModel.isPermissionDenied(),
                    canOperateDevice(),
                    settingsModel.isIndoorBacklightEnabled());
        }
    }

    public void refreshCallType() {
        if (isViewAttached()) {

            ((MotionView) view.get()).setCallType(settingsModel.getTalkback(),
                    settingsModel.isPermissionDenied(),
                    canOperateDevice(),
                    settingsModel.isTalkbackEnabled());
        }
    }

    public void setVoiceBox(final boolean enabled) {
        this.settingsModel.setVoiceBox(enabled, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int status, Boolean value) {
                // Only status 200 counts as success; showVoiceBoxSwitch checks the view itself, so
                // this callback needs no check.
                if (status == 200) {
                    //设置成功
                    showVoiceBoxSwitch(enabled);
                } else {
                    //设置失败 ui还原
                    showVoiceBoxSwitch(!enabled);
                }
            }
        });
    }

    @Override
    public void selectTab(int id) {
        // Tab ids map to single rows: 0 redraws the mode row, 14 the call type and 19 the stay
        // row, and any other id does nothing.
        switch (id) {

            case 0: {

                showMode();
                break;
            }
            case 14: {

                refreshCallType();
                break;
            }
            case 19: {

                refreshStayEnabled();
                break;
            }
        }
    }

    @Override
    public void attachView(MainPresenter view) {
        // The row methods cast view.get() to MotionView again, which relies on only MotionView
        // instances being stored here.
        this.view = new WeakReference<MotionView>((MotionView) view);
    }
}
