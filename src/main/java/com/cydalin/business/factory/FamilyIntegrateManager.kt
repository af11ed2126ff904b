package com.cydalin.business.factory

import com.cydalin.business.device.listener.DeviceEventListener
import com.cydalin.business.device.listener.DeviceListenerManager
import com.cydalin.common.ResultCallback
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation
import com.cydalin.spotmau.coredev.hal.DeviceBase
import com.cydalin.spotmau.coredev.hal.DeviceConnectState
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 业务整合管理: hands the device changes of the family's device store on to the screens that
 * listen ({@link DeviceEventListener}). {@link #init} hooks it to the device center once.
 */
class FamilyIntegrateManager private constructor() : DeviceListenerManager,
    IDeviceSourceOperation.ListChangeListener,
    IDeviceSourceOperation.DeviceStateListener,
    IDeviceSourceOperation.DeviceRemovedListener,
    IDeviceSourceOperation.DeviceAddedListener {

    private val listeners = CopyOnWriteArrayList<DeviceEventListener>()

    @Volatile
    private var initialized = false

    /**
     * Registers with the device center; later calls do nothing.
     */
    @Synchronized
    fun init() {
        if (initialized) {
            return
        }
        val center = DeviceCenter.getInstance()
        center.addListChangeListener(this)
        center.addDeviceStateListener(this)
        center.addOperationListener(this)
        center.addDeviceAddListener(this)
        initialized = true
    }

    fun getListenerManager(): DeviceListenerManager = this

    override fun addListener(devEventListener: DeviceEventListener) {
        listeners.addIfAbsent(devEventListener)
    }

    override fun removeListener(devEventListener: DeviceEventListener) {
        listeners.remove(devEventListener)
    }

    /**
     * Answers whether the device is connected; an unknown device counts as not connected.
     */
    override fun queryDeviceState(devId: Int, callback: ResultCallback<Boolean>) {
        val state = DeviceCenter.getInstance().getDeviceConnectState(devId.toString())
        callback.onResultCallback(200, state == DeviceConnectState.Connected)
    }

    override fun onListChanged(
        olds: List<DeviceBase>?,
        news: List<DeviceBase>?,
        type: IDeviceSourceOperation.ListChangeType?
    ) {
        for (l in listeners) {
            l.onDeviceListChanged(olds, news, type)
        }
    }

    override fun onDeviceStateChanged(deviceBase: DeviceBase?) {
        for (l in listeners) {
            l.onDeviceUpdated(deviceBase)
        }
    }

    override fun onDeviceRemoved(deviceBase: DeviceBase) {
        for (l in listeners) {
            l.onDeviceRemoved(deviceBase)
        }
    }

    override fun onDeviceAdded2(deviceBase: DeviceBase) {
        for (l in listeners) {
            l.onDeviceAdded(deviceBase)
        }
    }

    companion object {
        @JvmField
        val instance = FamilyIntegrateManager()

        @JvmStatic
        fun getInstance(): FamilyIntegrateManager = instance

        @JvmStatic
        fun instance(): FamilyIntegrateManager = instance
    }
}
