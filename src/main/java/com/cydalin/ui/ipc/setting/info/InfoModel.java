/*
 * Adds the reads the info page needs on top of IpcSettingBase: serial request, zone display name,
 * id, name, SSID and signal. Each one falls back to an empty string or 0 when ipc is null.
 */
package com.cydalin.ui.ipc.setting.info;

import app.component.AppServices;
import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.corecomponent.api.ComponentRegistry;
import com.cydalin.spotmau.coredev.api.DeviceNode;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.ui.ipc.setting.IpcSettingBase;
import com.cydalin.ui.room.util.RoomUtils;

public class InfoModel extends IpcSettingBase {

    public InfoModel(BaseIPC ipcDevice) {
        super(ipcDevice);
    }

    public void requestSn(final ResultCallback<String> callback) {
        // With a null ipc the callback is never called, so the serial row keeps what it shows.
        if (ipc != null) {
            AppServices.getComponents()
                    .getCoreDevService()
                    .getState()
                    .getDeviceToken(ipc, callback);
        }
    }

    public String getStatusText() {
        if(ipc!=null){
            // Despite the name, returns the display name of the zone group stored under the camera
            // id, which InfoPresenterImpl shows as the position.
            ZoneGroup zoneGroup = AppServices.getFamilyDeviceService().getZoneByName(ipc.id);
            return RoomUtils.getGroupDisplayName(zoneGroup);
        }
        return "";
    }

    public String getDeviceId() {
        return null == ipc?"":ipc.id;
    }

    public String getDeviceName() {
        return null == ipc?"":ipc.name;
    }

    public String getSsid() {
        return null!=ipc?ipc.getWifiSsid():"";

    }

    public int getSignalLevel() {
        return null!=ipc?ipc.getSignal():0;
    }
}
