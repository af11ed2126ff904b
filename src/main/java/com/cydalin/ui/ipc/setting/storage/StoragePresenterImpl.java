/*
 * Keeps the storage row in step with the camera. Each refresh reads capacity, permission and
 * device state from the model and pushes them to the view. Attribute and connect-state listeners
 * are added in attachView, which the constructor calls, and are removed in detachView. start
 * refreshes at once from cached values, then, if the camera is connected, queries the three
 * attributes and refreshes again on success. Formatting takes two steps: onFormatClicked runs the
 * checks and shows the dialog, and formatSdCard sends the request.
 */
package com.cydalin.ui.ipc.setting.storage;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHost;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.hal.attr.Attr;
import com.cydalin.spotmau.exception.HttpStatusChecker;
import com.cydalin.ui.BasePresenter;

import java.util.List;

public class StoragePresenterImpl extends BasePresenter<StorageView> implements StoragePresenter, MonitorHost.NamedAttributeListener, MonitorHost.ConnectStateListener {
    /**
     * The same names are queried from the camera and watched in onNamedAttributes; a change to any
     * one of them triggers a refresh.
     */
    private static final String QUERY_ATTRS[] = {
            "run_status",
            "sd_total_cap",
            "sd_used_cap",
    };
    private StorageModel model;

    public StoragePresenterImpl(StorageView contextProvider, StorageModel model) {
        super();
        this.model = model;
        // Attaching here also registers this presenter for attribute and connect-state events, so
        // it listens from construction onwards.
        attachView(contextProvider);
    }

    private void refreshStatus() {
        updateView();
    }

    private void queryStorageAttrs() {

        // No query is sent while disconnected; the refresh already done in start shows the offline
        // state.
        if (!model.isRemoteConnected()) {
            return;
        }

        model.getIpc().reqGetAttrs(QUERY_ATTRS, new ResultCallback<List<Attr>>() {
            @Override
            public void onResultCallback(int i, List<Attr> attrListUp) {
                // The returned list is not read; on success the view is refreshed from the model.
                if (HttpStatusChecker.isSuccess(i)) {
                    refreshStatus();
                }
            }
        });
    }

    @Override
    public void onFormatClicked() {

        if (isViewAttached()) {


            if (!model.isRemoteConnected()) {
                getView().showDeviceOffline();
                return;
            } else {
                // Permission is checked only for users outside the family; family members skip it.
                if (!model.isInFamily()) {
                    // 检查权限
                    if (!model.checkPermission()) {
                        getView().showNoPermission();
                        return;
                    }
                }

                // 检查设备是否关闭
                if (model.isOnline()) {
                    getView().showDeviceClosed();
                    return;
                }

                // 检查是否存在SD 卡
                if (model.hasNoStorage()) {
                    return;
                }

                getView().showFormatDialog();
            }


        }

    }

    @Override
    public void formatSdCard() {

        if (isViewAttached()) {

            // The loading dialog stays up until the request callback hides it.
            getView().showFormatProgress(true);
            model.getIpc().reqFormatSdCard(new ResultCallback<Boolean>() {
                @Override
                public void onResultCallback(int i, Boolean aBoolean) {

                    // The callback may arrive after the view is detached, so the view is checked
                    // again before it is used.
                    if (isViewAttached()) {
                        getView().showFormatProgress(false);


                        refreshStatus();
                        boolean formatSucc = HttpStatusChecker.isSuccess(i);

                        getView().showFormatResult(formatSucc);
                    }
                }
            });
            //格式卡点击
            model.reportEvent("shebei-shezhi", "shebei-shezhi-sxj", "shebei-shezhi-sxj-geshihua", 1, model.getIpc().id);

        }

    }

    /**
     * 应用到界面
     */
    public void updateView() {

        if (isViewAttached()) {
            // -1 means unknown; the fragment shows the no-card text for any negative total, which
            // is what a disconnected camera gets.
            int total = -1;
            int used = -1;
            boolean onLine = model.isRemoteConnected();
            if (onLine) {
                total = model.getSdTotalCap();
                used = model.getSdUsedCap();
            }
            // Formatting is allowed for family members or users with permission, and only while a
            // card is present.
            boolean canFormat = model.isInFamily() || model.checkPermission();
            canFormat = canFormat && !model.hasNoStorage();

            // Uses the same connection, device-state and card checks as onFormatClicked.
            boolean canSetting = model.isRemoteConnected() && !model.isOnline() && !model.hasNoStorage();
            getView().showStorageStatus(total, used, canFormat, canSetting);


        }

    }

    @Override
    public void start() {

        // Refreshing first fills the row at once from cached values before the query answers.
        refreshStatus();
        queryStorageAttrs();
    }

    @Override
    public void detachView() {
        super.detachView();
        // The casts pick the removeListener overload for each listener type, since this class
        // implements both.
        model.removeListener((MonitorHost.NamedAttributeListener) this);
        model.removeListener((MonitorHost.ConnectStateListener) this);
    }

    @Override
    public void attachView(StorageView contextProvider) {
        super.attachView(contextProvider);
        model.addListener((MonitorHost.NamedAttributeListener) this);
        model.addListener((MonitorHost.ConnectStateListener) this);
    }

    @Override
    public void onNamedAttributes(DeviceMonitor DeviceMonitor, String deviceID, List<String> addOrUpdate) {
        // Refreshes once if any watched attribute appears in the update; changes to other
        // attributes are ignored.
        if (null != addOrUpdate) {
            boolean shouldUpdate = false;
            for (String queryName : QUERY_ATTRS) {
                if (addOrUpdate.contains(queryName)) {
                    shouldUpdate = true;
                    break;
                }
            }
            if (shouldUpdate) {
                refreshStatus();
            }
        }
    }

    @Override
    public void onConnectState(DeviceMonitor DeviceMonitor, DeviceConnectState deviceState, String sn, Querying.QueryResultType errType) {
        // Only events for this camera count. Any state change refreshes the row, and reaching
        // Connected also queries again, because queryStorageAttrs sends nothing while
        // disconnected.
        if (DeviceMonitor.device.id.equals(model.getIpc().id)) {
            refreshStatus();
            if (DeviceConnectState.Connected.equals(deviceState)) {
                queryStorageAttrs();
            }
        }
    }
}
