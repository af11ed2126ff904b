/*
 * Represents a device reached over the local network by ip and port. It counts as connected only
 * once both are known, and otherwise reports Disconnected whatever state was last set. Address
 * fields move to other adapters through copyFor or copyStateFrom, while bound and passwordSet stay
 * behind.
 */
package com.cydalin.spotmau.coredev.hal;

import com.cydalin.core.hal.bean.AdapterType;

/**
 * 局域网连接
 *
 */

public class LocalWifiAdapter extends DeviceAdapter {
    public LocalWifiAdapter(DeviceBase thisDevice) {
        super(thisDevice);
        adapterType = AdapterType.LocalWifi;
    }

    @Override
    public DeviceAdapter copyFor(DeviceBase toDevice) {
        // Copies the address fields only; the new adapter's state starts at Waiting and its flags
        // at false.
        LocalWifiAdapter res = new LocalWifiAdapter(toDevice);
        res.gateway = gateway;
        res.ip = ip;
        res.port = port;
        res.mac = mac;
        return res;
    }

    public String gateway;
    public String ip;
    public String mac;
    /**
     * -1 marks an unknown port; isConnected and getConnectState both test for a negative value.
     */
    public volatile short port = -1;
    public boolean passwordSet;
    public boolean bound;

    @Override
    public DeviceConnectState getConnectState() {
        // The address overrides the stored state: with ip null or port at -1, this reports
        // Disconnected even if Connected was set last.
        if (ip == null || port < 0) {
            return DeviceConnectState.Disconnected;
        } else {
            return super.getConnectState();
        }
    }

    @Override
    public boolean isConnected() {
        return ip != null && port >= 0;
    }

    @Override
    public String toString() {
        return "L [ip=" + ip + ", pt=" + port + ", bd=" + bound + ", g=" + gateway + ", pw=" + passwordSet + ", con=" + getConnectState() + "]";
    }

    @Override
    public void copyStateFrom(DeviceAdapter a) {
        // Any other kind of adapter is ignored, leaving this one unchanged.
        if (a instanceof LocalWifiAdapter) {
            LocalWifiAdapter wifiA = (LocalWifiAdapter) a;
            this.gateway = wifiA.gateway;
            this.ip = wifiA.ip;
            this.port = wifiA.port;
            this.mac = wifiA.mac;
        }
    }
}
