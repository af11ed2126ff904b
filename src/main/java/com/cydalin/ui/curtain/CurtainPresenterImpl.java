/*
 * Connects CurtainView and CurtainModel. start, every state change and every refresh redraw the
 * type and progress, or the offline state, from the model. refreshData reuses onDeviceStateChanged
 * by mapping the model's remote connection to Connected or Disconnected, so both paths draw the
 * screen the same way.
 */
package com.cydalin.ui.curtain;

import com.cydalin.spotmau.coredev.coap.payload.CoapMessage;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.ui.devicesetting.detail.base.BaseDevDetailPresenter;

public class CurtainPresenterImpl extends BaseDevDetailPresenter<CurtainModel, CurtainView> implements CurtainPresenter {
    private CurtainView view;

    public CurtainPresenterImpl(String deviceId) {
        super(deviceId);
    }

    @Override
    protected CurtainModel createModel(String deviceId) {
        return new CurtainModelImpl(deviceId);
    }

    @Override
    public boolean shouldStartListening() {
        return true;
    }

    @Override
    public void onCoapMessage(CoapMessage message) {

    }

    @Override
    public void start() {
        super.start();
        view = getView();
        if (view == null) {
            return;
        }

        view.showCurtainType(model.getCurtainType());
        view.showProgress(model.getProgress());
        // Type and progress are drawn first; when the device is not remotely connected,
        // showOffline then hides the bar again.
        if (!model.isRemoteConnected()) {
            view.showOffline();
        }
    }

    @Override
    public void onPositionChanged(int progress) {
        // While calibration is needed the drag is not sent, and the user gets the control dialog
        // instead.
        if (model.isMoving()) {
            view = getView();
            if (view == null) {
                return;
            }
            view.showControlDialog();
        } else {
            model.setProgress(progress);
        }
    }

    @Override
    public void showError(String msg) {
        view = getView();
        if (view == null) {
            return;
        }

        view.showToast(msg);
    }

    @Override
    public void onDeviceStateChanged(DeviceConnectState connectState) {
        view = getView();
        if (view == null) {
            return;
        }

        // Any state other than Connected is drawn as offline.
        if (connectState == DeviceConnectState.Connected) {
            view.showCurtainType(model.getCurtainType());
            view.showProgress(model.getProgress());
        } else {
            view.showOffline();
        }
    }

    @Override
    public void refreshData() {
        onDeviceStateChanged(model.isRemoteConnected() ? DeviceConnectState.Connected : DeviceConnectState.Disconnected);
    }
}
