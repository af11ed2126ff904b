package com.cydalin.business.factory

import app.component.AppServices
import com.cydalin.business.device.listener.DeviceEventListener
import com.cydalin.business.device.listener.DeviceListenerManager
import com.cydalin.business.family.helper.FamilyDevicesHelper
import com.cydalin.common.ResultCallback
import com.cydalin.smessage.api.MessageEventListener
import com.cydalin.smessage.bean.SMessage
import com.cydalin.smessage.bean.SMessageContact
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation
import com.cydalin.spotmau.coredev.hal.DeviceBase
import com.cydalin.spotmau.exception.HttpStatusChecker
import com.cydalin.spotmau.util.UserSettings
import com.cydalin.spotmau.zone.bean.ZoneGroup
import com.cydalin.spotmau.zone.manager.ZoneManager
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 业务整合管理: hands the device changes of the family's device store, the zone changes of its
 * zone manager and the new notices of the message store on to the screens that listen
 * ({@link DeviceEventListener}), and files a device added to the device center in the default
 * zone. {@link #init} hooks it to the device center, the zone manager and the message manager.
 */
class FamilyIntegrateManager private constructor() : DeviceListenerManager,
    IDeviceSourceOperation.ListChangeListener,
    IDeviceSourceOperation.DeviceStateListener,
    IDeviceSourceOperation.DeviceRemovedListener,
    IDeviceSourceOperation.DeviceAddedListener,
    ZoneManager.ZonesLoadListener,
    ZoneManager.ZoneChangeListener,
    MessageEventListener {

    private val listeners = CopyOnWriteArrayList<DeviceEventListener>()

    /**
     * Registers with the device center, the zone manager and the message manager. Each keeps a
     * listener once, so a call at a later app start registers again what the device center dropped
     * when it was cleared.
     */
    @Synchronized
    fun init() {
        val center = DeviceCenter.getInstance()
        center.addListChangeListener(this)
        center.addDeviceStateListener(this)
        center.addOperationListener(this)
        center.addDeviceAddListener(this)
        val zones = AppServices.getFamilyDeviceService()
        zones.addZonesListener(this)
        zones.addZoneChangeListener(this)
        AppServices.getMessageManager().addEventListener(this)
    }

    fun getListenerManager(): DeviceListenerManager = this

    override fun addListener(devEventListener: DeviceEventListener) {
        listeners.addIfAbsent(devEventListener)
    }

    override fun removeListener(devEventListener: DeviceEventListener) {
        listeners.remove(devEventListener)
    }

    /**
     * Loads the home (MainActivity hands the home id): its bound devices go to the device center,
     * then its zones, its recommended scenes and its scenes are loaded. Answers the load's status
     * code and whether the home has devices.
     */
    override fun queryDeviceState(devId: Int, callback: ResultCallback<Boolean>) {
        FamilyDevicesHelper.loadDevices(devId, ResultCallback<List<DeviceBase>> { code, devices ->
            if (HttpStatusChecker.isSuccess(code)) {
                AppServices.getFamilyDeviceService().loadZones(UserSettings.getUserToken(), null)
                AppServices.getDeviceDataService().requestScenes(null)
                AppServices.getDeviceDataService().loadScenes(null)
            }
            callback.onResultCallback(code, !devices.isNullOrEmpty())
        })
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

    /**
     * The device center calls this for a device it did not hold (a device bound from the add
     * screens): it goes to the default zone.
     */
    override fun onDeviceStateChanged(deviceBase: DeviceBase?) {
        if (deviceBase != null) {
            AppServices.getFamilyDeviceService().addDevice(deviceBase)
        }
        for (l in listeners) {
            l.onDeviceUpdated(deviceBase)
        }
    }

    override fun onDeviceRemoved(deviceBase: DeviceBase) {
        AppServices.getFamilyDeviceService().removeDevice(deviceBase)
        for (l in listeners) {
            l.onDeviceRemoved(deviceBase)
        }
    }

    override fun onDeviceUpdated(deviceBase: DeviceBase) {
        for (l in listeners) {
            l.onDeviceAdded(deviceBase)
        }
    }

    /** The devices of these zones changed. */
    override fun onZonesLoaded(groups: List<ZoneGroup>) {
        for (l in listeners) {
            l.onDevicesAdded(groups)
        }
    }

    /** The zone list was loaded again. */
    override fun onZonesChanged() {
        for (l in listeners) {
            l.onDevicesReady()
        }
    }

    override fun onZoneAdded(group: ZoneGroup) {
        for (l in listeners) {
            l.onDeviceEventAdded(group)
        }
    }

    override fun onZoneRemoved(group: ZoneGroup) {
        for (l in listeners) {
            l.onDeviceEventRemoved(group)
        }
    }

    /**
     * Each new notice the message store took is a message added; MainActivity's listener checks a
     * new notice for a door-bell call under onMessageRemoved, so it gets each one there too.
     */
    override fun onNoticesReceived(messages: ArrayList<SMessage>) {
        for (msg in messages) {
            for (l in listeners) {
                l.onMessageAdded(msg)
                l.onMessageRemoved(msg)
            }
        }
    }

    override fun onSyncFinished() {
    }

    override fun onMessagesUpdated(contacts: ArrayList<SMessageContact>) {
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
