/*
 * Builds the device list from live GPB status rather than an HTTP call: the device ids are sent to
 * the GPB client, and for each status it returns a fresh DeviceBase is made by ProductManager,
 * given a remote channel and the remote connect state. loadDeviceList starts from every device in
 * DeviceCenter, and refreshDevices needs a connected GPB client or it answers -1 with no query.
 */
package com.cydalin.spotmau.coredev.devicehttp;

import app.service.ServiceLocator;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.communication.gpb.api.IGpbClient;
import com.cydalin.spotmau.communication.gpb.bean.status.DeviceStatus;
import com.cydalin.spotmau.coredev.provider.api.DeviceListLoader;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.spotmau.coredev.hal.devices.DevicesHelper;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.hal.RemoteAdapter;
import com.cydalin.spotmau.coredev.product2.ProductManager;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 获取设备的列表，是通过GPB连接到远程设备数据
 */

public class DeviceListService implements DeviceListLoader {
    /**
     * Uses every device DeviceCenter knows as the id source for the status query.
     */
    @Override
    public void loadDeviceList(final ResultCallback<List<DeviceBase>> callback) {
        List<DeviceBase> devices=DeviceCenter.getInstance().getAllDevices();

        refreshDevices(devices,callback);
    }

    @Override
    public void refreshDevices(List<DeviceBase> devices,final ResultCallback<List<DeviceBase>> callback) {
        // 如果没有GPB连接，则直接返回对应的状态.

        IGpbClient gpbClient = ServiceLocator.getGpbClient();
        // Without a GPB session no query is attempted; here the callback is called unguarded, so
        // it must be non-null on this path.
        if(!gpbClient.isConnected()){
            SpLogger.logWarn("DeviceHttpService","gpb is logout!!");
            callback.onResultCallback(-1,null);
            return;
        }
        List<String> devIds= DevicesHelper.getDeviceIds(devices);
        SpLogger.logDebug("DeviceHttpService","requestOnlineDeviceList:dev ids="+devIds);

        gpbClient.queryUsers(devIds,new IGpbClient.Callback<List<DeviceStatus>>() {
            @Override
            public void onResult(List<DeviceStatus> result, int errorCode, String desc) {
                SpLogger.logDebug("DeviceHttpService","requestOnlineDeviceList:dev res["+errorCode+"]="+(result==null?"null":result));
                if(errorCode==200){
                    // The result holds new objects from ProductManager, not the passed-in devices,
                    // and ids it cannot build are skipped, so the list may be shorter than the ids
                    // sent.
                    List<DeviceBase> devices=new ArrayList<>();

                    if(result!=null){
                        for(DeviceStatus status:result){
                            DeviceBase device=ProductManager.Companion.getInstance().createDevice(status.getDevId(), 0, 0);
                            if(device==null) continue;
                            // 增加一个远程通道。。
                            device.addChannel(new RemoteAdapter(device));
                            // Connected takes precedence, then sleeping, so a status that is both
                            // connected and sleeping maps to Connected and one that is neither
                            // maps to Disconnected.
                            device.setDeviceConnectState(AdapterType.Remote,status.isConnected()? DeviceConnectState.Connected:(status.isSleeped()? DeviceConnectState.Sleep : DeviceConnectState.Disconnected));

                            devices.add(device);
                        }
                    }
                    if(callback!=null) callback.onResultCallback(200,devices);
                }else{
                    // Any non-200 GPB code collapses to -1, and neither that code nor desc reaches
                    // the caller.
                    if(callback!=null) callback.onResultCallback(-1,null);
                }
            }
        });
    }
}
