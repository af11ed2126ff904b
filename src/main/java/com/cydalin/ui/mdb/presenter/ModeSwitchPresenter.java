/*
 * Shows and changes motion-detection settings. It reads mode, interval, sensitivity and detection
 * action from MotionCapability and pushes them to the ExtraView. selectTab redraws one row, and
 * refresh redraws the switch and all three rows. toggleMode flips the mode between 0 and 1; once
 * the device answers, it reports the code and redraws everything.
 */
package com.cydalin.ui.mdb.presenter;

import com.cydalin.common.ResultCallback;
import com.cydalin.ui.mdb.capability.MotionCapability;
import com.cydalin.ui.mdb.contract.ExtraView;
import com.cydalin.ui.mdb.contract.MainPresenter;

import java.lang.ref.WeakReference;

public class ModeSwitchPresenter extends BaseDevicePresenter {
    private MotionCapability model;

    public ModeSwitchPresenter(ExtraView view, MotionCapability model) {
        super(model, view);
        attachView(view);
        this.model = model;
    }

    public void showDetectAction() {
        if (isViewAttached()) {
            int picture = model.getDetectPicture();
            int recordLength = model.getDetectRecordLength();
            boolean actionSyn = model.isMotionCaptureEnabled();
            ((ExtraView) view.get()).setDetectAction(picture, recordLength, actionSyn);
        }
    }

    public void showDetectInterval() {
        if (isViewAttached()) {
            ((ExtraView) view.get()).setDetectInterval(model.getDetectInterval(), model.isMotionIntervalEnabled());
        }
    }

    public void showDetectSensitivity() {
        if (isViewAttached()) {
            ((ExtraView) view.get()).setDetectSensitivity(model.getDetectSensitivity(), model.isDetectSensitivityEnabled());
        }
    }

    @Override
    public void selectTab(int idx) {
        switch (idx) {
            // Index 11 shows the action, 15 the sensitivity and 13 the interval. Other indices are
            // ignored.
            case 11: showDetectAction(); break;
            case 15: showDetectSensitivity(); break;
            case 13: showDetectInterval(); break;
        }
    }


    public void showDetectSwitch() {
        // setDetectSwitch always receives true as its second argument.
        if (isViewAttached()) {
            int mode = model.getMotionDetect();
            boolean remoteOnline = canOperateDevice();
            boolean switchSyn = model.isMotionEnabled();
            ((ExtraView) view.get()).setDetectSwitch(mode, true, remoteOnline, switchSyn);
        }
    }

    @Override
    public void refresh() {
        // The attach check is repeated inside each show method.
        if (isViewAttached()) {
            showDetectSwitch();
            showDetectInterval();
            showDetectAction();
            showDetectSensitivity();
        }
    }

    public boolean isEnabled() {
        // Only reads the model; it changes nothing.
        return model.isMotionCapable(); }

    public void toggleMode() {
        int level = model.getMotionDetect();
        // Only 1 turns into 0; any other value, such as 0 or 2, becomes 1.
        level = level == 1 ? 0 : 1;
        model.setMotionDetect(level, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean data) {
                if (isViewAttached()) {
                    view.get().onDelete(code);
                    refresh();
                }
            }
        });
    }

    @Override
    public void attachView(MainPresenter presenter) {
        // The presenter must be an ExtraView, or the cast throws ClassCastException.
        view = new WeakReference<>((ExtraView) presenter);
    }
}
