/*
 * Feeds StayAlertView from a SettingsCapability: refresh re-reads five values and pushes each to
 * the view, and each update method writes one value to the device and re-reads one row when the
 * write reports back. updateStayTime writes the video mode and refreshes the action type,
 * updateActionType writes the outside volume and refreshes the action option, and
 * updateAlertOption writes the inside volume and refreshes the alert option. The model and the
 * weakly held view are shared by all methods, and every refresh checks isViewAttached itself.
 */
package com.cydalin.ui.mdb.addguide.presenter;

import com.cydalin.common.ResultCallback;
import com.cydalin.ui.mdb.addguide.view.StayAlertView;
import com.cydalin.ui.mdb.capability.SettingsCapability;
import com.cydalin.ui.mdb.contract.MainPresenter;
import com.cydalin.ui.mdb.presenter.BaseDevicePresenter;

import java.lang.ref.WeakReference;

/**
 * 停留告警
 */
public class StayAlertPresenter extends BaseDevicePresenter {

    private SettingsCapability model;

    /**
     * The view reaches this presenter only through the base constructor; the constructor does not
     * call attachView.
     */
    public StayAlertPresenter(StayAlertView view, SettingsCapability model) {
        super(model, view);
        this.model = model;
    }

    @Override
    public void refresh() {
        // Each refresh checks for the view on its own, so a detached view makes all five a no-op.
        refreshActionType();
        refreshAlertOption();
        refreshActionOption();
        refreshTimeDisplay();
        refreshStayEnabled();
    }

    @Override
    public void attachView(MainPresenter view) {
        // Casts to StayAlertView, so any other MainPresenter type throws ClassCastException.
        this.view = new WeakReference<>((StayAlertView) view);
    }

    /**
     * The enabled state is whether the model reports volume control.
     */
    public boolean isAlertEnabled() {
        return model.hasVolumeControl();
    }

    /**
     * 刷新报警选项
     */
    public void refreshAlertOption() {
        if (isViewAttached()) {
            int volume = model.getInsideVolume();

            ((StayAlertView) view.get()).setAlertOption(volume, model.isPermissionDenied(), canControlDevice(), model.isInsideVolumeEnabled());
        }
    }

    /**
     * 刷新触发处理
     */
    public void refreshActionType() {
        if (isViewAttached()) {
            int option = model.getVideoMode();
            ((StayAlertView) view.get()).setActionType(option, model.isPermissionDenied(), canControlDevice(), model.isVolumeControlEnabled());
        }
    }

    /**
     * 刷新命令
     */
    public void refreshActionOption() {
        if (isViewAttached()) {
            int option = model.getOutsideVolume();

            ((StayAlertView) view.get()).setActionOption(option, model.isPermissionDenied(), canControlDevice(), model.isOutsideVolumeEnabled());
        }
    }

    /**
     * 停留告警
     */
    public void refreshStayEnabled() {
        if (isViewAttached()) {
            // The stay switch comes from isPitchTypeMan and the time row, below, from
            // getPitchValue.
            boolean enable = model.isPitchTypeMan();
            ((StayAlertView) view.get()).setStayEnabled(enable, isFeatureEnabled(), canOperateDevice());
        }
    }

    /**
     * 告警延时
     */
    public void refreshTimeDisplay() {
        if (isViewAttached()) {
            int seconds = model.getPitchValue();
            ((StayAlertView) view.get()).setTimeDisplay(seconds, isFeatureEnabled(), canOperateDevice());
        }
    }

    /**
     * 更新告警延时
     */
    public void updateStayTime(int value) {
        // The result code and data are ignored, so the action type row is re-read after success
        // and failure alike.
        model.setVideoMode(value, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean data) {
                if (isViewAttached()) {
                    refreshActionType();
                }
            }
        });
    }

    /**
     * 告警动作
     */
    public void updateActionType(int value) {
        model.setOutsideVolume(value, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean data) {
                // No attached-view check here, but refreshActionOption makes its own, so the
                // effect is the same as in the other update methods.
                refreshActionOption();
            }
        });
    }

    /**
     * 更新报警选项
     */
    public void updateAlertOption(int value) {
        // Like the other updates, the row is re-read whatever code the write returns.
        model.setInsideVolume(value, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean data) {
                if (isViewAttached()) {
                    refreshAlertOption();
                }
            }
        });
    }
}
