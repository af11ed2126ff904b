/*
 * Loads a device's upgrade info and maps its status onto one of the view's version-row states.
 * start does the first load through addDeviceStateListener; reloads after resume or an
 * upgrade-status change go through removeDeviceStateListener, and a Connected event for this
 * device repeats the first kind. Upgrade-status and connect-state listeners are registered in
 * onResume and removed in onPause.
 */
package com.cydalin.ui.ipc.setting.upgrade;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHost;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.spotmau.coredev.firmware.api.UpgradeStatusListener;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.ota.bean.DevUpgradeData;
import com.cydalin.ui.BasePresenter;

public class UpgradePresenterImpl extends BasePresenter<UpgradeView> implements UpgradePresenter, UpgradeStatusListener, MonitorHost.ConnectStateListener {

    private UpgradeModel model;

    /**
     * start() 尚未调用
     */
    private boolean firstLoad = true;

    public UpgradePresenterImpl(UpgradeView contextProvider, UpgradeModel model) {
        super(contextProvider);
        this.model = model;
    }

    private void registerListeners() {
        model.addUpgradeStatusListener(this);
        model.addConnectStateListener(this);
    }

    private void unregisterListeners() {
        model.removeUpgradeStatusListener(this);
        model.removeConnectStateListener(this);
    }

    /**
     * 加载版本信息
     */
    private void loadVersionInfo(boolean background) {
        ResultCallback<DevUpgradeData> callback = new ResultCallback<DevUpgradeData>() {

            @Override
            public void onResultCallback(int statusCode, DevUpgradeData data) {
                if (isViewAttached()) {
                    if (null != data) {
                        // Interaction is offered only when an upgrade is due and either
                        // model.isFamilyMember or model.isOnline is true; without a due upgrade it
                        // is always false.
                        boolean clickable = data.isShouldUpgrade() ? ((model.isFamilyMember() || model.isOnline())) : false;
                        // Statuses 1 and 4 both show upgrading, 2 downloading and 3 waiting; any
                        // other value falls to the default branch.
                        switch (data.getUpgradeStatus()) {
                            case 1:
                            case 4:
                                // 升级中
                                getView().showUpgrading(clickable);
                                break;
                            case 2:
                                // 下载中
                                getView().showDownloading(clickable);
                                break;
                            case 3:
                                // 升级等待
                                getView().showUpgradeWaiting(clickable);
                                break;
                            default:
                                // 可升级或者已是最新版本
                                if (null != data.getDevNewVerInfo()) {
                                    getView().showUpdatable(data.getDevNewVerInfo().version, clickable);
                                } else {
                                    getView().showVersion(data.getVer());
                                }
                                break;
                        }
                    } else {
                        // With no data at all, the firmware version stored on the device object is
                        // shown.
                        getView().showVersion(model.getDevice().firmwareVerion);
                    }
                }

            }

        };

        // background selects getUpgradeInfo through removeDeviceStateListener, otherwise
        // requestUpgradeInfo through addDeviceStateListener; both receive the same callback.
        if (background) {
            model.removeDeviceStateListener(callback);
        } else {
            model.addDeviceStateListener(callback);
        }
    }


    @Override
    public void onUpgradeStatusChanged(String deviceID, int status) {
        // Events for other devices are ignored; the status value is not used, and the info is
        // reloaded instead.
        if (model.getDevice().id.equals(deviceID)) {
            loadVersionInfo(true);
        }
    }

    @Override
    public void onPause() {
        unregisterListeners();
    }

    @Override
    public void onResume() {
        registerListeners();
        if (!firstLoad) {

            loadVersionInfo(true);
        }
    }

    @Override
    public void start() {
        // 首先加载
        firstLoad = false;
        loadVersionInfo(false);
    }

    @Override
    public void onConnectState(DeviceMonitor DeviceMonitor, DeviceConnectState deviceState, String sn, Querying.QueryResultType errType) {
        // Only a change to Connected for this device triggers a reload of the first-load kind.
        if (DeviceMonitor.device.id.equals(model.getDevice().id) && deviceState == DeviceConnectState.Connected) {
            loadVersionInfo(false);
        }
    }

}
