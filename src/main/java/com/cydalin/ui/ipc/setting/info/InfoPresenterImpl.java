/*
 * Drives the info page. Each refresh reads from InfoModel and pushes name, position, type, serial,
 * id, SSID and signal to the view, skipping each step when no view is attached. attachView, also
 * run by the constructor, registers this presenter on the model through addDeviceListener and as a
 * ConnectStateListener, and detachView removes both registrations. start refreshes at once and
 * again after reqGetAttrs succeeds for the watched keys; later attribute events naming one of
 * those keys, or connection events for this camera, refresh again.
 */
package com.cydalin.ui.ipc.setting.info;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHost;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.hal.attr.Attr;
import com.cydalin.spotmau.exception.HttpStatusChecker;
import com.cydalin.ui.BasePresenter;

import java.util.List;

public class InfoPresenterImpl extends BasePresenter<InfoView> implements
        InfoPresenter, MonitorHost.NamedAttributeListener, MonitorHost.ConnectStateListener {
    private InfoModel model;
    // Attributes whose change requires the info page to refresh
    private static final String[] ATTR_KEYS = {
            "run_status",
            "wifi_ssid",
            "signal"
    };    public InfoPresenterImpl(InfoView view,InfoModel model){
        // model must be set before attachView, because attachView registers this presenter on it.
        this.model = model;
        attachView(view);
    }

    private  void refreshAll(){
        refreshName();
        refreshPosition();
        refreshType();
        refreshSn();
        refreshDeviceId();
        refreshSignal();
    }
    private void refreshDeviceId(){
        if(isViewAttached()){
            getView().showDeviceId(model.getDeviceId());
        }
    }

    private void refreshSn(){
        if(isViewAttached()){
            model.requestSn(new ResultCallback<String>() {
                @Override
                public void onResultCallback(int errCode, String sn) {
                    if(isViewAttached()){
                        // SN_ERR replies are dropped so the serial row keeps its earlier text;
                        // errCode is not read, so only this string filters the reply.
                        if(!"SN_ERR".equals(sn)){
                            getView().showSn(sn);
                        }
                    }
                }
            });
        }
    }

    private void refreshType(){
        if(isViewAttached()){
            getView().showType(model.getIpc().getTypeName());
        }
    }
    private void refreshName(){
        if(isViewAttached()){
            getView().showName(model.getDeviceName(),model.isUpgradable());
        }
    }

    private void refreshPosition(){
        if(isViewAttached()){
            getView().showPosition(model.getStatusText(), model.isInFamily());
        }
    }

    private void refreshSignal(){
        if(isViewAttached()){
            // Without a remote connection the view gets a null SSID and signal -1, which
            // InfoFragment shows as the empty placeholder and the icon for -1.
            if(model.isRemoteConnected()){
                getView().showSsid(model.getSsid());
                getView().showSignal(model.getSignalLevel());
            }else {
                getView().showSsid(null);
                getView().showSignal(-1);
            }
        }
    }

    @Override
    public void onLogClick() {
        if(isViewAttached()){
            getView().openDetail(model.getIpc());
        }
    }

    @Override
    public void onPositionClick() {
        if(isViewAttached()){
            // Only when isInFamily is true does the tap open room settings; otherwise the
            // no-permission toast is shown.
            if(model.isInFamily()){
                getView().openLog(model.getIpc());
            }else {
                getView().showNoPermission();
            }
        }

    }

    @Override
    public void onNameClick() {
        if(isViewAttached()){
            getView().openSettings(model.getIpc());
        }
    }

    @Override
    public void start() {
        refreshAll();
        // refreshAll runs before and after the request, so cached values show first and are
        // redrawn only if reqGetAttrs reports success.
        model.getIpc().reqGetAttrs(ATTR_KEYS, new ResultCallback<List<Attr>>() {
            @Override
            public void onResultCallback(int err, List<Attr> attrList) {
                if(HttpStatusChecker.isSuccess(err)){
                    refreshAll();
                }
            }
        });
    }

    @Override
    public void detachView() {
        // This undoes the listener registration from attachView, so the model stops notifying this
        // presenter after detach.
        super.detachView();
        model.removeDeviceListener(this);
        model.removeListener((MonitorHost.ConnectStateListener) this);
    }

    @Override
    public void attachView(InfoView view) {
        super.attachView(view);
        model.addDeviceListener(this);
        model.addListener((MonitorHost.ConnectStateListener) this);
    }

    @Override
    public void onNamedAttributes(DeviceMonitor deviceMonitor, String s, List<String> list) {
       // Example: a list holding "signal" among other keys matches and refreshes once; a null
       // list, or one with none of ATTR_KEYS, does nothing.
       if(null!=list){
           boolean ret = false;
           for (String attr:ATTR_KEYS){
               if(list.contains(attr)){
                   ret = true;
                   break;
               }
           }
           if(ret){
               refreshAll();
           }
       }
    }

    @Override
    public void onConnectState(DeviceMonitor deviceMonitor, DeviceConnectState deviceConnectState, String s, Querying.QueryResultType queryResultType) {
        // The monitor's device id is compared with this camera's id, so connection events for
        // other devices are ignored.
        if(deviceMonitor.device.id.equals(model.getIpc().id)){
            refreshAll();
        }
    }
}
