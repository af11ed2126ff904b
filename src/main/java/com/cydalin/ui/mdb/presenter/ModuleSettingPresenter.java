/*
 * Drives the alert settings screen: four rows (stay switch, stay time, stay action and pick alert)
 * are read from an AlertCapability model and pushed to an AlertSwitchView. Device update and
 * connection events are overridden to do nothing, so only the base's attribute events trigger
 * refresh. Setters send a value through the model; two of them redraw their row in the callback
 * and setLevel ignores the result.
 */
package com.cydalin.ui.mdb.presenter;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.ui.mdb.capability.AlertCapability;
import com.cydalin.ui.mdb.contract.AlertSwitchView;
import com.cydalin.ui.mdb.contract.MainPresenter;

import java.lang.ref.WeakReference;

public class ModuleSettingPresenter extends BaseDevicePresenter {

    private AlertCapability model;

    /**
     * The base constructor and this one both call attachView, so the view is stored twice; model
     * is the same object the base holds as its device.
     */
    public ModuleSettingPresenter(AlertSwitchView view, AlertCapability model) {
        super(model, view);
        attachView(view);
        this.model = model;
    }

    /**
     * Empty, so device updates and connection changes do not redraw this screen.
     */
    @Override
    public void onDeviceUpdated(DeviceBase deviceBase) {
    }

    @Override
    public void onConnectState(DeviceMonitor monitor, DeviceConnectState state, String message, Querying.QueryResultType type) {
    }

    public void refreshStayTime() {
        if (isViewAttached()) {
            ((AlertSwitchView) view.get()).setStayTime(getAlertThreshold(), canOperateDevice(), isAlertThresholdEnabled());
        }
    }

    public void refreshPickAlert() {
        if (isViewAttached()) {
            ((AlertSwitchView) view.get()).setPickAlertValue(getPickAlert(), canOperateDevice(), isPickAlertEnabled());
        }
    }

    @Override
    public void selectTab(int tabIndex) {
        // Tab 18 redraws the stay time row and tab 4 the stay action row; other ids do nothing.
        switch (tabIndex) {
            case 18:
                refreshStayTime();
                break;
            case 4:
                refreshStayAction();
                break;
        }
    }

    /**
     * When the callback returns, the row is redrawn with the value read back from the model,
     * whatever the status.
     */
    public void switchAlertStatus(final int value) {
        model.setAlertStatus(value, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int status, Boolean b) {

                if (isViewAttached()) {

                    view.get().onDelete(status);
                    ((AlertSwitchView) view.get()).setStayAlertSwitch(
                            getAlertStatus(),
                            canOperateDevice(),
                            isAlertStatusEnabled());
                }
            }
        });
    }

    @Override
    public void refresh() {
        if (isViewAttached()) {

            refreshStaySwitch();
            refreshStayTime();
            refreshStayAction();
            refreshPickAlert();
        }
    }

    @Override
    public boolean isViewAttached() {
        return this.view != null && view.get() != null;
    }

    /**
     * Thin pass-throughs to the model, so the row methods read current model state on every
     * redraw.
     */
    public boolean isAlertActionEnabled() {
        return model.isAlertActionEnabled();
    }

    public int getAlertStatus() {
        return model.getAlertStatus();
    }

    public boolean isAlertStatusEnabled() {
        return model.isAlertStatusEnabled();
    }

    public int getAlertThreshold() {
        return model.getAlertThreshold();
    }

    public boolean isAlertThresholdEnabled() {
        return model.isAlertThresholdEnabled();
    }

    public int getPickAlert() {
        return model.getPickAlert();
    }

    public boolean isPickAlertEnabled() {
        return model.isPickAlertEnabled();
    }

    public void refreshStayAction() {
        // This row gets only the level and its enabled flag, with no canOperateDevice flag, unlike
        // the other three rows.
        if (isViewAttached()) {

            ((AlertSwitchView) view.get()).setStayAction(
                    model.getAlertLevel(),
                    isAlertActionEnabled());
        }
    }

    public void refreshStaySwitch() {
        if (isViewAttached()) {

            ((AlertSwitchView) view.get()).setStayAlertSwitch(
                    getAlertStatus(),
                    canOperateDevice(),
                    isAlertStatusEnabled());
        }
    }

    @Override
    public void attachView(MainPresenter view) {
        this.view = new WeakReference<AlertSwitchView>((AlertSwitchView) view);
    }

    @Override
    public void detachView() {
        if (isViewAttached()) {
            view.clear();
        }
    }

    public void setLevel(int value) {
        // The result is ignored, so the stay action row is not redrawn after the change.
        model.setAlertAction(value, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int status, Boolean b) {

            }
        });
    }

    /**
     * The callback reports the status and then redraws the pick alert row from the model.
     */
    public void setSplitMode(final int value) {
        model.setPickAlert(value, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int status, Boolean b) {

                if (isViewAttached()) {

                    view.get().onDelete(status);
                    refreshPickAlert();
                }
            }
        });

        // The usage event is sent as soon as the request starts, before its callback, so it is
        // counted whatever the outcome; value 1 picks the first key and any other value the
        // second.
        String keys = "";
        if (value == 1) {

            keys = "shebei-shezhi-my-chaijikai";

        } else {

            keys = "shebei-shezhi-my-chaijiguan";
        }

        model.trackUsageEvent("shebei-shezhi", "shebei-shezhi-my", keys, 1);
    }
}
