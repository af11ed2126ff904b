/*
 * Drives a camera settings screen: it reads values and sync flags from an IpcSettingState, pushes
 * them to the SetView, and sends toggle requests to the device. start() first draws the cached
 * values with loadSettings() and then requests ATTR_NAMES from the device, plus MOTION_KEYS when
 * motion detection is supported, redrawing when a reply succeeds. The constructor attaches the
 * view, which registers the presenter for three kinds of state callbacks. Attribute pushes,
 * named-attribute pushes and connection changes all lead into loadSettings(), so the screen is
 * always rebuilt from state rather than patched field by field.
 */
package com.cydalin.ui.ipc.setting.camera;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHost;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.spotmau.coredev.hal.attr.Attr;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.dev.ipc.ObfuscatedStringTable;
import com.cydalin.spotmau.exception.HttpStatusChecker;
import com.cydalin.ui.BasePresenter;

import java.util.List;

public class IpcSettingPresenter extends BasePresenter<SetView> implements SetPresenter, MonitorHost.NamedAttributeListener, MonitorHost.ConnectStateListener,
        MonitorHost.AttributeListener {

    /**
     * Attributes whose change forces a redraw; the same array is the request list in
     * loadDeviceAttrs. A push that names any one of them triggers a full loadSettings().
     */
    private static final String[] ATTR_NAMES = new String[]{"run_status", "rec_vid_setting", "led_status", "light_mode", "light_status", "alert_sens", "sd_total_cap"};


    private IpcSettingState state;

    /**
     * Attaching here registers all three listeners at construction, before start() is ever called.
     */
    public IpcSettingPresenter(SetView view, IpcSettingState state) {
        this.state = state;
        attachView(view);
    }

    @Override
    public void start() {
        // Cached values are drawn first so the screen is filled even when offline, where
        // loadDeviceAttrs returns without sending a request.
        loadSettings();
        loadDeviceAttrs();
    }

    @Override
    public void onNightViewClick() {
        if (!isViewAttached())
            return;
        // Click handlers check in this order: view attached, then online, then permission, then
        // closed. So an offline camera reports offline even if the user also lacks permission.
        if (!state.isOnline()) {
            getView().showOffline();
            return;
        }
        if (!state.hasPermission()) {
            getView().showNoPermission();
            return;
        }
        if (state.isClosed()) {
            getView().showClosed();
            return;
        }
        getView().openLinkedDevice(state.getIpc());
        state.trackEvent("shebei-shezhi", "shebei-shezhi-sxj", "shebei-shezhi-sxj-yeshi", 1,
                state.getIpc().id);
    }

    @Override
    public void onSwitchIpcClick() {
        if (!isViewAttached())
            return;
        // The power switch has no closed check, since it is the control that reopens a closed
        // camera. On each refusal, showRunStatus redraws the switch from the state's current
        // value.
        if (!state.isOnline()) {
            getView().showOffline();
            showRunStatus();
            return;
        }
        if (!state.hasPermission()) {
            getView().showNoPermission();
            showRunStatus();
            return;
        }
        // Set to true before the request and back to false in the callback; the callback does this
        // only while the view is still attached.
        getView().setSwitchEnabled(true);
        final String mauAction;
        // The request inverts the current state: a closed camera is sent 1 and a running one 0.
        // The tracking tag below is chosen from the same value.
        final int runStatus = state.isClosed() ? 1 : 0;
        state.getIpc().setRunStatus(runStatus, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean obj) {
                if (isViewAttached()) {
                    //运行状态如果和界面的当前状态不符，恢复显示回去
                    loadSettings();
                    getView().setSwitchEnabled(false);
                    // Success or failure comes from HttpStatusChecker on the returned code; the
                    // Boolean payload is not read.
                    getView().showZoneResult(HttpStatusChecker.isSuccess(code));
                }
            }
        });
        if (runStatus == 0) {
            mauAction = "shebei-shezhi-sxj-guanbi";
        } else {
            mauAction = "shebei-shezhi-sxj-kaiqi";
        }
        state.trackEvent("shebei-shezhi", "shebei-shezhi-sxj", mauAction, 1,
                state.getIpc().id);
    }

    @Override
    public void onSensClick() {
        if (!isViewAttached())
            return;
        if (!state.isOnline()) {
            getView().showOffline();
            return;
        }
        if (!state.hasPermission()) {
            getView().showNoPermission();
            return;
        }
        if (state.isClosed()) {
            getView().showClosed();
            return;
        }
        getView().openDeviceSelector(state.getIpc(), state.isMotionDetectSupported());
        state.trackEvent("shebei-shezhi", "shebei-shezhi-sxj", "shebei-shezhi-sxj-lingmin", 1, state.getIpc().id);
    }

    @Override
    public void onRecordClick() {
        if (!isViewAttached())
            return;
        if (!state.isOnline()) {
            getView().showOffline();
            showRecordSetting();
            return;
        }
        if (!state.hasPermission()) {
            getView().showNoPermission();
            showRecordSetting();
            return;
        }
        if (state.isClosed()) {
            getView().showClosed();
            showRecordSetting();
            return;
        }
        // Toggles the stored value: 0 gives 1 and 1 gives 0. Any other value maps by parity, so 2
        // gives 1.
        int recordStatus = (state.getRecordValue() + 1) % 2;
        if (recordStatus == 1) {
            // Only turning recording on needs storage; turning it off goes ahead even when
            // hasNoStorage is true.
            if (state.hasNoStorage()) {
                getView().showMemoryCardError();
                showRecordSetting();
                return;
            }
        }
        getView().setRecordAvailable(true);
        state.getIpc().setRecVidEnabled(recordStatus, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean obj) {
                if (isViewAttached()) {
                    // Redraws from state, not from recordStatus, so the row shows whatever value
                    // the state holds once the reply arrives.
                    showRecordSetting();
                    getView().setRecordAvailable(false);
                    getView().showZoneResult(HttpStatusChecker.isSuccess(code));
                }
            }
        });
        String mauAction;
        if (recordStatus == 0) {
            mauAction = "shebei-shezhi-sxj-chixuluxiangguan";
        } else {
            mauAction = "shebei-shezhi-sxj-chixuluxiang";
        }
        state.trackEvent("shebei-shezhi", "shebei-shezhi-sxj", mauAction, 1,
                state.getIpc().id);
    }

    @Override
    public void onLightClick() {
        if (!isViewAttached())
            return;
        if (!state.isOnline()) {
            getView().showOffline();
            return;
        }
        if (!state.hasPermission()) {
            getView().showNoPermission();
            return;
        }
        if (state.isClosed()) {
            getView().showClosed();
            return;
        }
        getView().openDetectZone(state.getIpc());
        state.trackEvent("shebei-shezhi", "shebei-shezhi-sxj", "shebei-shezhi-sxj-zhishideng", 1,
                state.getIpc().id);
    }

    @Override // com.cydalin.ui.ipc.setting.camera.SetPresenter
    public void loadSettings() {
        showRunStatus();
        showRecordSetting();
        showLedStatus();
        showLightMode();
        showVideoSettings();
    }

    public void showRecordSetting() {
        if (isViewAttached()) {
            int recordStatus = state.getRecordValue();
            // Enabled only when the user has permission, the camera is online and it is not
            // closed.
            boolean enable = state.hasPermission() && state.isOnline() && !state.isClosed();
            boolean synced = state.isRecordSynced();
            getView().setRecordState(recordStatus, true, enable, synced);
        }
    }

    public void showRunStatus() {
        if (isViewAttached()) {
            boolean runStatus = state.isClosed();
            boolean synced = state.isRunStatusSynced();
            // The switch shows the inverse of isClosed. Unlike the other rows, it stays enabled
            // while the camera is closed, requiring only permission and a connection.
            getView().setSwitchState(!runStatus, true, state.hasPermission() && state.isOnline(), synced);
        }
    }

    private void showLightMode() {
        if (isViewAttached()) {
            int lightMode = state.getLightMode();
            boolean enable = state.isOnline() && !state.isClosed() && state.hasPermission();
            boolean synced = state.isLightModeSynced();
            getView().setNightViewState(lightMode, true, enable, synced);
        }
    }

    private void showLedStatus() {
        if (isViewAttached()) {
            int ledStatus = state.getLedStatus();
            boolean enable = state.isOnline() && !state.isClosed() && state.hasPermission();
            boolean synced = state.isLedStatusSynced();
            getView().setLightState(ledStatus, true, enable, synced);
        }
    }

    private void showVideoSettings() {
        if (isViewAttached()) {
            int alertSens = state.getSensitivity();
            boolean enable = state.isOnline() && !state.isClosed() && state.hasPermission();

            // With motion detection supported, the row gets three extra values from contrast,
            // frame rate and saturation; otherwise -1 fills each of those slots.
            if (state.isMotionDetectSupported()) {
                int lightMode = state.getContrast();
                int sensitivity = state.getFrameRate();
                int ledStatus = state.getSaturation();
                getView().setSensitivity(alertSens, lightMode, sensitivity, ledStatus, true, enable, state.isSensitivitySynced());
            } else {
                getView().setSensitivity(alertSens, -1, -1, -1, true, enable, state.isSensitivitySynced());
            }
        }
    }

    @Override
    public void detachView() {
        // Each call casts this to pick the matching removeListener overload, because the presenter
        // implements all three listener interfaces; attachView uses the same casts to add them.
        super.detachView();
        state.removeListener((MonitorHost.NamedAttributeListener) this);
        state.removeListener((MonitorHost.ConnectStateListener) this);
        state.removeListener((MonitorHost.AttributeListener) this);
    }

    @Override
    public void attachView(SetView view) {
        super.attachView(view);
        state.addListener((MonitorHost.NamedAttributeListener) this);
        state.addListener((MonitorHost.ConnectStateListener) this);
        state.addListener((MonitorHost.AttributeListener) this);
    }

    @Override
    public void onNamedAttributes(DeviceMonitor device, String version, List<String> names) {
        // A null list is ignored. Each scan stops at its first match, and MOTION_KEYS count only
        // when motion detection is supported, so otherwise changes to them cause no redraw.
        if (names != null) {
            boolean reload = false;
            for (String attr : ATTR_NAMES) {
                if (names.contains(attr)) {
                    reload = true;
                    break;
                }
            }
            if (state.isMotionDetectSupported()) {
                for (String attr : ObfuscatedStringTable.MOTION_KEYS) {
                    if (names.contains(attr)) {
                        reload = true;
                        break;
                    }
                }
            }
            if (reload) {
                loadSettings();
            }
        }
    }

    private void loadDeviceAttrs() {
        if (!state.isOnline()) {
            return;
        }
        // The loading tip appears only if the view is attached and the state asks for it; the
        // failure message below uses the same shouldShowLoadingTip condition.
        if (isViewAttached() && state.shouldShowLoadingTip()) {
            getView().showLoading(ResourceUtils.getString(R.string.global_loading));
        }
        state.getIpc().reqGetAttrs(ATTR_NAMES, new ResultCallback<List<Attr>>() {
            @Override
            public void onResultCallback(int code, List<Attr> list) {

                // The dialog is dismissed on any reply. loadSettings sits outside this block
                // because each show method checks attachment itself.
                if (isViewAttached()) {
                    getView().dismissDialog();
                    if (!HttpStatusChecker.isSuccess(code) && state.shouldShowLoadingTip()) {
                        getView().showMessage(ResourceUtils.getString(R.string.global_loading_status_fail));
                    }
                }
                if (HttpStatusChecker.isSuccess(code)) {
                    loadSettings();
                }
            }
        });
        // Motion values are fetched in a separate request. On success only the video row is
        // redrawn, and a failure shows nothing.
        if (state.isMotionDetectSupported()) {
            state.getIpc().reqGetAttrs(ObfuscatedStringTable.MOTION_KEYS,
                    new ResultCallback<List<Attr>>() {
                        @Override
                        public void onResultCallback(int code, List<Attr> obj) {
                            if (HttpStatusChecker.isSuccess(code)) {
                                showVideoSettings();
                            }
                        }
                    });
        }
    }

    @Override
    public void onConnectState(DeviceMonitor device, DeviceConnectState state, String proxy, Querying.QueryResultType resultType) {
        // The parameter named state shadows the field, so the field is reached as this.state. Only
        // events for this presenter's camera are handled; each one redraws, and a change to
        // Connected also refetches attributes.
        if (device.device.id.equals(this.state.getIpc().id)) {
            loadSettings();
            if (DeviceConnectState.Connected.equals(state)) {
                loadDeviceAttrs();
            }
        }
    }

    @Override
    public void onAttributesChanged(DeviceMonitor device, List<String> names) {
        // Same filter as onNamedAttributes: a null list is skipped, and MOTION_KEYS count only
        // when motion detection is supported.
        if (names != null) {
            boolean reload = false;
            for (String attr : ATTR_NAMES) {
                if (names.contains(attr)) {
                    reload = true;
                    break;
                }
            }
            if (state.isMotionDetectSupported()) {
                for (String attr : ObfuscatedStringTable.MOTION_KEYS) {
                    if (names.contains(attr)) {
                        reload = true;
                        break;
                    }
                }
            }
            if (reload) {
                loadSettings();
            }
        }
    }
}
