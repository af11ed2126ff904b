/*
 * Holds one connection channel of a device: subclasses set adapterType and decide isConnected,
 * while this base tracks a connection state under the object's lock. setConnectState stores a
 * changed state and then reports it to the owning device's connectListener on the App executor,
 * passing the previous state. copyFor and copyStateFrom carry channel details onto another
 * device's adapter.
 */
package com.cydalin.spotmau.coredev.hal;

import com.cydalin.core.hal.bean.AdapterType;

import com.cydalin.spotmau.main.App;

/**
 * <p> 设备连接 基类 </p>
 */
public abstract class DeviceAdapter {

    /**
     * Returns a new adapter bound to toDevice; each subclass chooses which fields travel with it.
     */
    public abstract DeviceAdapter copyFor(DeviceBase toDevice);

    public DeviceAdapter(DeviceBase thisDevice) {
        this.device = thisDevice;
    }

    protected AdapterType adapterType;
    /**
     * Starts as Waiting until a setConnectState call changes it.
     */
    protected DeviceConnectState connectState = DeviceConnectState.Waiting;
    private final DeviceBase device;

    public void setConnectState(final DeviceConnectState connectState) {
        if (connectState == null) return;

        synchronized (this) {
            // Setting the current state again is a no-op, so the listener fires only on real
            // transitions.
            if (connectState.equals(this.connectState)) return;

            final DeviceConnectState previous = this.connectState;
            this.connectState = connectState;

            // The listener runs later on the executor, outside this lock, and receives only the
            // previous state, so it must look up the current one itself.
            App.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // The listener is read when the task runs, so one attached after the change
                    // still gets it; with none attached, the change goes unreported.
                    if (device.connectListener == null) return;

                    device.connectListener.onConnectStateChanged(device, adapterType, previous);
                }
            });
        }
    }

    public abstract boolean isConnected();

    @Override
    public String toString() {
        return "C [type=" + adapterType + ", con=" + connectState + "]";
    }

    public DeviceConnectState getConnectState() {
        synchronized (this) {
            return connectState;
        }
    }

    public AdapterType getAdapterType() {
        return adapterType;
    }

    /**
     * The default keeps nothing; LocalWifiAdapter overrides it to take over its address fields.
     */
    public void copyStateFrom(DeviceAdapter a) {
        // 默认不进行任何处理。特定的连接适配器覆盖此方法取从
        // 上一个设备的连接适配器中取后恢复状态
    }

    public interface ConnectListener {
        void onConnectStateChanged(DeviceBase deviceBase, AdapterType adapterType, DeviceConnectState previous);
    }

}
