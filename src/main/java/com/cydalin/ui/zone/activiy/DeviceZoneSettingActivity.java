/*
 * Lets the user put one device into a chosen zone by filling in the three hooks of
 * ZoneSettingActivity. initData finds the device from the "device_id" extra, getCurrentZoneId
 * picks the zone to preselect, and applyZone adds the device to the chosen zone's device list and
 * binds that whole list through the family device service. A status of 200 shows success and
 * closes the screen; any other status shows a failure message and leaves the screen open.
 */
package com.cydalin.ui.zone.activiy;

import android.widget.Toast;

import app.component.AppServices;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;

import java.util.ArrayList;
import java.util.List;

public class DeviceZoneSettingActivity extends ZoneSettingActivity{

    private DeviceBase device;

    @Override
    protected int getCurrentZoneId() {

        // The zone the service returns for device.id is preferred, so the device's present zone
        // comes up selected.
        ZoneGroup zoneGroup = AppServices.getFamilyDeviceService().getZoneByName(device.id);
        if(zoneGroup!=null){
            return zoneGroup.groupId;
        }

        //默认选择当前家庭的第一个分区
        List<ZoneGroup> zones = AppServices.getFamilyDeviceService().getAllZones();
        // With no such zone the first zone of the family is used, e.g. zones [A(7), B(9)] gives 7.
        if(zones != null&& zones.size() > 0){
            return zones.get(0).groupId;
        }

        // 0 is returned only when the family has no zones at all.
        return 0;
    }

    @Override
    protected void initData() {
        String device_id = getIntent().getStringExtra("device_id");

        device = DeviceCenter.getInstance().getDevice(device_id);
        if(null == device){
            Toast.makeText(this, R.string.global_invalid_device, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void applyZone(ZoneGroup zoneInfo) {
        if(zoneInfo != null) {
            showLoading(ResourceUtils.getString(R.string.zone_setting_hint));

            //执行设置
            SpLogger.logDebug("DeviceZoneSettingActivity","doSetDevZone:zoneInfo="+zoneInfo.groupName);
            // bindZoneDevices takes the whole membership list, so the zone's existing devices are
            // fetched first and this device is appended; a null result starts from an empty list,
            // so only this device is sent.
            List<DeviceBase> devices = AppServices.getFamilyDeviceService().getZoneDevices(zoneInfo);
            if(devices == null)
                devices = new ArrayList<>();

            devices.add(device);

            AppServices.getFamilyDeviceService().bindZoneDevices(zoneInfo, devices, new ResultCallback<ZoneGroup>() {
                @Override
                public void onResultCallback(int status, ZoneGroup data) {
                    // The loading dialog is dismissed before either outcome is shown.
                    dismissLoading();
                    SpLogger.logDebug("DeviceZoneSettingActivity","doSetDevZone.status = "+status);
                    if(status == 200){
                        showMessage(R.string.zone_setting_suc);
                        finish();
                    }else {
                        showMessage(R.string.zone_setting_fail);
                    }

                }
            });
        }

    }

}
