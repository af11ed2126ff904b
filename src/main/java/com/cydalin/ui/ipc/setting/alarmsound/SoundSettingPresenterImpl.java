/*
 * Drives the sound settings view from a SoundSettingModel. The constructor attaches the view,
 * which registers this object for named-attribute, connection and attribute-change events, and
 * detachView removes all three. start draws cached values and then requests the three tracked
 * attributes from the camera. Any event that names one of those attributes, or that reports a
 * connection change for this camera, redraws both rows. User actions must pass the same three
 * checks (remote connection, isUpgradable, isOnline) that also decide whether the controls are
 * enabled.
 */
package com.cydalin.ui.ipc.setting.alarmsound;

import java.util.List;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHost;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.hal.attr.Attr;
import com.cydalin.spotmau.exception.HttpStatusChecker;
import com.cydalin.ui.BasePresenter;

/**
 * 铃声设置
 */
public class SoundSettingPresenterImpl extends BasePresenter<SoundSettingView> implements SoundSettingPresenter, MonitorHost.NamedAttributeListener, MonitorHost.ConnectStateListener, MonitorHost.AttributeListener {
    private SoundSettingModel model;

    public SoundSettingPresenterImpl(SoundSettingView view, SoundSettingModel model) {
        this.model = model;
        attachView(view);
    }

    /**
     * Attributes requested by fetchSettings and used as the filter for change events. An event
     * that names none of them causes no redraw.
     */
    private static final String[] attrNames = {
            "run_status",
            "volume",
            "alarm_audio_type"
    };

    @Override
    public void refreshUi() {
        refreshVolume();
        refreshAlarmSound();
    }

    @Override
    public void start() {
        // Cached values are drawn first, so the screen is filled before the fetch returns.
        refreshUi();
        fetchSettings();
    }

    @Override
    public void setVolume(int volume) {
        if (isViewAttached()) {
            // The checks run in order and stop at the first failure. A disconnected camera
            // therefore shows only the offline message, even if later checks would also fail.
            if (!model.isRemoteConnected()) {
                getView().showOffline();
                return;
            }
            if (!model.isUpgradable()) {
                getView().showNoPermission();
                return;
            }
            // A true isOnline result blocks the write and shows the device-closed message.
            if (model.isOnline()) {
                getView().showDeviceClosed();
                return;
            }

            model.getIpc().setVolume(volume, new ResultCallback<Boolean>() {
                @Override
                public void onResultCallback(int status, Boolean data) {
                    if (HttpStatusChecker.isSuccess(status)) {
                        // On success, the current alarm audio type is written back with no
                        // callback, so its outcome is never reported.
                        model.getIpc().setAlarmAudioType(model.getAlarmAudioType(), null);
                    }

                    // The reply can arrive after the view has detached, so UI work is guarded
                    // again here.
                    if (isViewAttached()) {
                        refreshVolume();
                        getView().showSetResult(HttpStatusChecker.isSuccess(status));
                    }
                }
            });

            // The event is reported as soon as the request is sent, whatever its later result.
            model.reportEvent("shebei-shezhi", "shebei-shezhi-sxj", "shebei-shezhi-sxj-shengyinbaifenbi", 1, model.getIpc().id);
        }
    }

    @Override
    public void onAlarmSoundClick() {
        if (isViewAttached()) {
            if (!model.isRemoteConnected()) {
                getView().showOffline();
                return;
            }
            if (!model.isUpgradable()) {
                getView().showNoPermission();
                return;
            }
            if (model.isOnline()) {
                getView().showDeviceClosed();
                return;
            }
            // This only opens the selection screen. The chosen sound appears when the fragment's
            // onResume calls refreshUi.
            getView().openAlarmSoundSelect(model.getIpc());
            model.reportEvent("shebei-shezhi", "shebei-shezhi-sxj", "shebei-shezhi-sxj-baojingyin", 1, model.getIpc().id);
        }
    }

    @Override
    public void attachView(SoundSettingView view) {
        super.attachView(view);
        // Each cast selects the registerListener overload for one of the three listener interfaces
        // this class implements.
        model.registerListener((MonitorHost.NamedAttributeListener) this);
        model.registerListener((MonitorHost.ConnectStateListener) this);
        model.registerListener((MonitorHost.AttributeListener) this);
    }

    @Override
    public void detachView() {
        super.detachView();
        model.unregisterListener((MonitorHost.NamedAttributeListener) this);
        model.unregisterListener((MonitorHost.ConnectStateListener) this);
        model.unregisterListener((MonitorHost.AttributeListener) this);
    }

    private void refreshVolume() {
        if (isViewAttached()) {
            int volume = model.getVolume();
            // Uses the same three conditions as the action guards, so the controls are disabled
            // exactly when a tap would be refused.
            boolean isEnabled = model.isRemoteConnected() && !model.isOnline() && model.isUpgradable();
            getView().updateVolume(volume, true, isEnabled, model.isVolumeSynced());

        }
    }

    private void refreshAlarmSound() {
        if (isViewAttached()) {
            int alarmSound = model.getAlarmAudioType();
            boolean isEnabled = model.isRemoteConnected() && !model.isOnline() && model.isUpgradable();
            getView().updateAlarmSound(alarmSound, true, isEnabled, model.isAlarmAudioSynced());
        }
    }

    private void fetchSettings() {
        // No request is made while remote is disconnected, and the cached values drawn by
        // refreshUi stay on screen.
        if (!model.isRemoteConnected()) {
            return;
        }
        // The loading dialog appears only when no status is cached yet, so later fetches update
        // silently.
        if (isViewAttached() && model.isStatusEmpty()) {
            getView().showLoading(ResourceUtils.getString(R.string.global_loading));
        }
        model.getIpc().reqGetAttrs(attrNames, new ResultCallback<List<Attr>>() {
            @Override
            public void onResultCallback(int status, List<Attr> data) {
                if (isViewAttached()) {
                    // The dialog is dismissed on every reply. The failure message appears only
                    // when there is still no cached status to show instead.
                    getView().dismissDialog();
                    if (!HttpStatusChecker.isSuccess(status) && model.isStatusEmpty()) {
                        getView().showMessage(ResourceUtils.getString(R.string.global_loading_status_fail));
                    }
                }
                // refreshUi checks attachment itself, so this call does nothing after detach.
                if (HttpStatusChecker.isSuccess(status)) {
                    refreshUi();
                }
            }
        });
    }

    @Override
    public void onNamedAttributes(DeviceMonitor host, String action, List<String> infos) {
        // A null list is ignored. For example, infos of ["volume", "x"] matches and redraws, while
        // ["x"] alone does not.
        if (infos != null) {
            boolean isValid = false;
            for (String e : attrNames) {
                if (infos.contains(e)) {
                    isValid = true;
                    break;
                }
            }

            if (isValid) {
                refreshUi();
            }
        }
    }

    @Override
    public void onConnectState(DeviceMonitor host, DeviceConnectState state, String msg, Querying.QueryResultType resultType) {
        // Events from other devices are ignored by comparing ids. Any state change redraws the
        // rows, so the controls follow a disconnect, and only Connected also triggers a refetch.
        if (host.device.id.equals(model.getIpc().id)) {
            refreshUi();

            if (DeviceConnectState.Connected.equals(state)) {
                fetchSettings();
            }
        }
    }

    @Override
    public void onAttributesChanged(DeviceMonitor host, List<String> attrs) {
        // Uses the same filter as onNamedAttributes, and null lists are likewise ignored.
        if (attrs != null) {
            boolean isValid = false;
            for (String e : attrNames) {
                if (attrs.contains(e)) {
                    isValid = true;
                    break;
                }
            }

            if (isValid) {
                refreshUi();
            }
        }
    }
}
