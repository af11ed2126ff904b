/*
 * Base model that ties a device detail presenter to one device from DeviceCenter. If no device
 * matches the id, deviceFound becomes false and a placeholder device stands in so later calls need
 * no null check. start() queries real-time status when none is cached. It registers for
 * connection, attribute and packet events only when the presenter wants to listen. Each callback
 * is filtered to this device's id and forwarded to the presenter. destroy() removes all three
 * listeners and clears the device and presenter, after which every callback returns early.
 */
package com.cydalin.ui.devicesetting.detail.base;

import android.text.TextUtils;

import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ListUtils;
import com.cydalin.spotmau.coredev.coap.payload.CoapMessage;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHost;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.coap.payload.PlaceholderDevice;

import java.util.List;

public abstract class BaseDevDetailModel <P extends DevDetailPresenter> implements DevDetailModel<P>, MonitorHost.ConnectStateListener, MonitorHost.NamedAttributeListener, MonitorHost.PacketListener {
    protected DeviceBase device;
    protected P presenter;
    /**
     * Stays true unless the constructor's lookup fails; presenters check it before giving the
     * model a presenter or starting it.
     */
    private boolean deviceFound = true;
    public BaseDevDetailModel(String deviceId) {
        device = DeviceCenter.getInstance().getDevice(deviceId);
        if(device == null){
            SpLogger.logError("BaseDevDetailModel", "dev is null");
            deviceFound = false;
            device = new PlaceholderDevice("", 0);
        }
    }


    @Override
    public boolean isBleConnected() {
        return device != null && device.isBLEConnected();
    }

    @Override
    public boolean isSleeping(){
        return device != null && device.isSleep();
    }


    @Override
    public void destroy() {
        DeviceCenter.getInstance().removeOnConnectionChangeListener(this);
        DeviceCenter.getInstance().removeOnRealtimeStateListener(this);
        DeviceCenter.getInstance().removeOnDeviceEventListener(this);
        device = null;
        presenter = null;
    }

    @Override
    public boolean isRemoteConnected() {
        return device != null && device.isRemoteConnected();
    }

    @Override
    public boolean isDeviceFound() {
        return deviceFound;
    }

    @Override
    public void start() {
        if(presenter != null && presenter.shouldStartListening() && device != null){
            // Only queries when no status is cached, and passes a null callback, so the result is
            // not handled here.
            if(TextUtils.isEmpty(device.getRealTimeStatus())){
                device.queryRealTimeStatus(null);
            }
            DeviceCenter.getInstance().addOnConnectionChangeListener(this);
            DeviceCenter.getInstance().addOnRealtimeStateListener(this);
            DeviceCenter.getInstance().addOnDeviceEventListener(this);
        }
    }

    @Override
    public void setPresenter(P presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onNamedAttributes(DeviceMonitor deviceMonitor, String s1, List<String> list) {
        if(this.device == null){
            return;
        }
        // Refreshes only when the event carries a non-empty name and list; the list is not read
        // here, since the presenter reloads its own data.
        if(deviceMonitor.device.id.equals(device.id)
                && !TextUtils.isEmpty(s1)
                && ListUtils.isNotEmpty(list)){

            if(presenter != null){
                presenter.refreshData();
            }
        }
    }

    @Override
    public void onConnectState(DeviceMonitor deviceMonitor, DeviceConnectState deviceConnectState, String s1, Querying.QueryResultType type) {
        if(this.device == null){
            return;
        }
        if(deviceMonitor.device.id.equals(device.id)){
            if(presenter != null){
                presenter.onDeviceStateChanged(deviceConnectState);
            }
        }
    }

    @Override
    public void onPacket(CoapMessage packet) {
        if(this.device == null){
            return;
        }
        // Packets without a device id are dropped before the id comparison.
        if(TextUtils.isEmpty(packet.devId)){
            return;
        }
        if(!packet.devId.equals(device.id)){
            return;
        }
        if(presenter != null){
            presenter.onCoapMessage(packet);
        }
    }
}
