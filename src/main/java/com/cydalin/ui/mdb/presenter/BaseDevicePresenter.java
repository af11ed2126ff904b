/*
 * Base presenter for device screens that holds a device model and a weak reference to the view,
 * and turns DeviceCenter events into calls to the subclass's refresh. start registers this object
 * for four kinds of DeviceCenter events, shows a loading state while the model has no status,
 * queries real-time status and then refreshes. detachView removes those listeners and drops the
 * view. The check methods gate user actions: each failing check shows a message on the view and
 * returns false. initialized and loadingEnabled are shared with subclasses that run a second load
 * beside the status query.
 */
package com.cydalin.ui.mdb.presenter;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHost;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.exception.HttpStatusChecker;
import com.cydalin.ui.mdb.capability.BaseCapability;
import com.cydalin.ui.mdb.contract.DeviceModel;
import com.cydalin.ui.mdb.contract.MainPresenter;
import com.cydalin.ui.mdb.contract.MainView;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class BaseDevicePresenter implements MainView, MonitorHost.AttributeListener {

    /**
     * Held weakly so the presenter does not keep the view alive; isViewAttached tests both the
     * field and its referent, and the view calls in this class are guarded by it.
     */
    public WeakReference<? extends MainPresenter> view;
    // 识别view是否显示过loading
    protected volatile boolean initialized = true;
    /**
     * False only from the moment start shows the status loading, when status is empty, until the
     * status query returns; a subclass reads it to tell whether that loading is still up.
     */
    protected volatile boolean loadingEnabled = true;
    private DeviceModel device;

    /**
     * attachView runs here, before the subclass constructor body, so an override may only set
     * view; the subclasses wrap it in a WeakReference of their own view type.
     */
    public BaseDevicePresenter(BaseCapability model, MainPresenter view) {
        this.device = model;
        attachView(view);
    }

    @Override
    public void start() {

        registerListeners();

        if (isViewAttached() && device.isStatusEmpty()) {

            loadingEnabled = false;
            view.get().onRetry(R.string.ipc_setting_loading);
        }

        device.queryRealTimeStatus(new ResultCallback<String>() {
            @Override
            public void onResultCallback(int status, String value) {

                // Set before the checks below, so a subclass callback that runs later sees the
                // status loading as finished.
                loadingEnabled = true;

                if (initialized && isViewAttached()) {

                    view.get().onBack();
                }

                // The failure message needs a non-success status, an attached view, still no
                // status and a disconnected device; a failed query for a connected device shows
                // nothing extra.
                if ((!HttpStatusChecker.isSuccess(status)) && isViewAttached() && device.isStatusEmpty()) {

                    // 初始化状态失败，且之前没有loading过（也就是没有加载过数据时），show text
                    if (device.isDisconnected()) {

                        view.get().onItemSelected(R.string.global_loading_status_fail);
                    }
                }

                if (isViewAttached()) {

                    BaseDevicePresenter.this.refresh();
                }
            }
        });
    }

    @Override
    public void detachView() {
        unregisterListeners();
        if (view != null && view.get() != null) {
            view.clear();
        }
    }

    @Override
    public abstract void refresh();

    @Override
    public void selectTab(int id) {

    }

    /**
     * Each add is paired with a remove in unregisterListeners, which detachView calls, so start
     * and detachView are used as a pair.
     */
    public void registerListeners() {
        DeviceCenter.getInstance().addOnRealtimeStateListener(this);
        DeviceCenter.getInstance().addDeviceAddListener(this);
        DeviceCenter.getInstance().addOnConnectionChangeListener(this);
        DeviceCenter.getInstance().addOnDeviceListListener(this);
    }

    /**
     * Each check shows at most one message, and only with an attached view; the boolean is
     * returned either way, so callers can use it without a view.
     */
    public boolean checkOnline() {

        if (!device.isConnected() && isViewAttached()) {
            view.get().onItemSelected(R.string.device_offline);
            return false;
        }
        return true;
    }

    /**
     * Passes only when the model reports isFamilyRestricted; otherwise the voice box error is
     * shown.
     */
    public boolean checkVoiceBox() {
        if (device.isFamilyRestricted()) {
            return true;
        }

        if (isViewAttached()) {
            view.get().onItemSelected(R.string.familymag_voicebox_err);
        }
        return false;
    }

    public boolean checkPowerSaving() {
        if (!device.isNotActivated()) {

            if (isViewAttached()) {
                view.get().onItemSelected(R.string.device_power_saving);
            }
            return false;
        }
        return true;
    }

    public boolean checkOwnerPermission() {
        if (device.isSharedDevice()) {
            return true;
        }

        if (isViewAttached()) {
            view.get().onItemSelected(R.string.device_no_permission);
        }
        return false;
    }

    public boolean checkUserPermission() {
        if (device.isUnavailable()) {
            return true;
        }

        if (isViewAttached()) {
            view.get().onItemSelected(R.string.device_no_permission);
        }
        return false;
    }

    /**
     * 设备是否在线
     *
     * @return
     */
    public boolean canControlDevice() {
        return device.isConnected() && device.isNotActivated();
    }

    /**
     * 设备是否在线并有权限操作设备
     *
     * @return
     */
    public boolean canOperateDevice() {
        return device.isConnected() && device.isPermissionDenied() && device.isNotActivated();
    }

    public boolean isReadyFull() {
        // Short-circuit &&: the first failing check shows its message and the rest are skipped, so
        // a device that fails checkPowerSaving never gets the offline message.
        return checkPowerSaving() && checkOnline() && checkUserPermission();
    }

    public boolean isReadyToUse() {
        // The last condition calls the model directly, so a device that is not shared returns
        // false with no message.
        return checkPowerSaving() && checkOnline() && device.isSharedDevice();
    }

    /**
     * 同是否为家庭共享成员，设备是否开启低功耗模式，设备是否在线
     */
    public boolean isReadyForOwner() {
        return checkPowerSaving() && checkOnline() && checkOwnerPermission();
    }

    public boolean isDeviceBound() {

        return device.isNewFirmware();
    }

    public boolean isFeatureEnabled() {

        return device.isPermissionDenied();
    }

    @Override
    public void onDeviceUpdated(DeviceBase deviceBase) {

        if (isViewAttached()) {

            refresh();
        }
    }

    @Override
    public void onConnectState(DeviceMonitor monitor, DeviceConnectState connectstate, String customDeviceId, Querying.QueryResultType queryResultType) {
        if (isViewAttached()) {
            refresh();
        }
    }

    @Override
    public void onNamedAttributes(DeviceMonitor monitor, String devId, List<String> keys) {

        // An update whose only key is "smt" is ignored: ["smt"] returns here, while ["smt", "x"]
        // or a null list goes on to checkDeviceId.
        if (keys != null && keys.size() == 1 && keys.contains("smt")) {
            return;
        }

        // Refreshes only when checkDeviceId reports status 200 and the view is still attached; any
        // other status is dropped without a message.
        device.checkDeviceId(monitor.device.id, new ResultCallback<Void>() {
            @Override
            public void onResultCallback(int status, Void value) {

                if ((status == 200) && isViewAttached()) {

                    refresh();
                }
            }
        });
    }

    @Override
    public void onAttributesChanged(DeviceMonitor monitor, List<String> strings) {

        // There is no view check here, so refresh must cope with a detached view; a null or empty
        // list causes no refresh.
        if (strings != null && !strings.isEmpty()) {

            refresh();
        }
    }

    public boolean isViewAttached() {
        return view != null && view.get() != null;
    }

    public void unregisterListeners() {
        DeviceCenter.getInstance().removeOnRealtimeStateListener(this);
        DeviceCenter.getInstance().removeDeviceAddListener(this);
        DeviceCenter.getInstance().removeOnConnectionChangeListener(this);
        DeviceCenter.getInstance().removeOnDeviceListListener(this);
    }
}
