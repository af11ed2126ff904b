/*
 * Implements every DeviceEventListener callback with an empty body, so a subclass can override
 * only the device, zone group or message events it needs and ignore the rest. The class is open
 * for that reason. Nothing here keeps state or forwards calls, so the order in which callbacks
 * arrive has no effect.
 */
package com.cydalin.business.device.listener

import com.cydalin.smessage.bean.SMessage
import com.cydalin.spotmau.zone.bean.ZoneGroup
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation
import com.cydalin.spotmau.coredev.hal.DeviceBase

/**
 * 监听接口的空实现
 */
open class NoOpFamilyListener : DeviceEventListener {
    override fun onDevicesReady() {

    }

    override fun onMessageUpdated(msg: SMessage) {
    }

    override fun onDevicesSynced() {

    }

    override fun onDeviceListChanged(
        oldList: List<@JvmSuppressWildcards DeviceBase>?,
        newList: List<@JvmSuppressWildcards DeviceBase>?,
        type: IDeviceSourceOperation.ListChangeType?
    ) {

    }

    override fun onDevicesCleared() {

    }

    override fun onDeviceAdded(dev: DeviceBase) {
    }

    override fun onDeviceRemoved(dev: DeviceBase) {
    }

    override fun onDeviceUpdated(dev: DeviceBase?) {

    }

    override fun onDeviceEventAdded(group: ZoneGroup?) {

    }

    override fun onDeviceEventRemoved(group: ZoneGroup?) {

    }

    override fun onDevicesAdded(changedGroups: MutableList<ZoneGroup>) {

    }

    override fun onMessageAdded(msg: SMessage) {
    }

    override fun onMessageRemoved(msg: SMessage) {
    }

    override fun onMessageRead(msg: SMessage) {
    }

    override fun onMessageSent(msg: SMessage) {
    }

    override fun onMessageFailed(msg: SMessage) {
    }

    override fun onMessageCleared(msg: SMessage) {
    }

}
