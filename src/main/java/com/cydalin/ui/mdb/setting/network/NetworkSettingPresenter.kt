/*
 * Feeds NetworkSettingFragment with Wi-Fi data for one BaseIPC held by a NetworkSettingRepository.
 * start asks the device for an immediate status query and registers connection-state and attribute
 * listeners. Each reply or matching event calls updateAll, which reads the device again and pushes
 * name and signal to the view.
 */
package com.cydalin.ui.mdb.setting.network

import com.cydalin.common.ResultCallback
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHost
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying
import com.cydalin.spotmau.coredev.hal.DeviceConnectState
import com.cydalin.spotmau.dev.ipc.BaseIPC
import com.cydalin.ui.BasePresenter

class NetworkSettingPresenter(view : SettingPresenter, mDev : BaseIPC) : BasePresenter<SettingPresenter>(view),
    SettingView,
    MonitorHost.ConnectStateListener,
    MonitorHost.NamedAttributeListener{

    private val repository : NetworkSettingRepository = NetworkSettingRepository(mDev)

    private fun updateNetworkInfo(){
        if(!isViewAttached){
            return
        }
        val device = repository.getIpc()
        // Values are shown only for an awake, remotely connected device; otherwise both are
        // cleared so the view shows placeholders.
        if (!device.isSleep && repository.isRemoteConnected) {
            view?.setWifiName(device.wifiSsid)
            view?.setWifiSignal(device.signal)
        } else {
            view?.setWifiName(null)
            view?.setWifiSignal(null)
        }
    }

    /*
     * 点击 Wi-Fi 名称后的回调
     */
    override fun onWifiNameClicked() {
        if(!isViewAttached){
            return
        }
        // isUpgradable decides between opening the setting and the no-permission message.
        if (repository.isUpgradable) {
            view.openWifiSetting()
        } else {
            view.showNoPermission()
        }
    }

    override fun detachView() {
        super.detachView()
        // Listeners added in start are removed here; late callbacks are dropped by the
        // isViewAttached check.
        repository.removeConnectStateListener(this)
        repository.removeNamedAttributeListener(this)
    }

    /**
     * The single refresh entry used by the query reply and both listeners.
     */
    fun updateAll(){
        updateNetworkInfo()
    }

    override fun start() {
        repository.getIpc().queryRealTimeStatusNow(object : ResultCallback<String?> {
            // The result code and payload are ignored; any reply triggers a refresh.
            override fun onResultCallback(code: Int, result: String?) {
                updateAll()
            }
        })
        repository.addConnectStateListener(this)
        repository.addNamedAttributeListener(this)
    }

    override fun onConnectState(monitor: DeviceMonitor?, state: DeviceConnectState?, caller: String?, type: Querying.QueryResultType?) {
        // Only events whose monitor device has this device's id refresh the view.
        if (repository.getIpc().id == monitor?.device?.id) {
            updateAll()
        }
    }

    override fun onNamedAttributes(monitor: DeviceMonitor?, producer: String?, namedAttributes: MutableList<String>?) {
        if(repository.getIpc().id == monitor?.device?.id){
            updateAll()
        }
    }

}
