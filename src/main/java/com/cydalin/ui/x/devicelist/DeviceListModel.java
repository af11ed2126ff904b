/*
 * Thin source that the presenter queries for rooms, device presence, family-head status and
 * per-room devices, reading AppServices, DeviceCenter and FamilyStorage on each call. As a
 * ListenerRegistry it is also where the presenter adds and removes its listeners.
 */
package com.cydalin.ui.x.devicelist;

import app.component.AppServices;
import app.ui.FrequencySortCache;

import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.ListenerRegistry;

import java.util.List;

/**
 * 设备列表的model
 */
public class DeviceListModel extends ListenerRegistry {
    /**
     * @return 房间列表
     */
    public List<ZoneGroup> getRooms() {
        return AppServices.getFamilyDeviceService().getAllZones();
    }

    /**
     * @return 是否存在设备
     */
    public boolean hasDevices() {
        // Counts devices across the whole family; the presenter uses this to tell an empty room
        // from an empty family.
        return DeviceCenter.getInstance().getAllDevices().size() > 0;
    }

    /**
     * @return 是否是所在用户家庭的主用户
     */
    public boolean isFamilyAdmin() {
        return FamilyStorage.isFamilyHead();
    }

    /**
     * @param currentGroup 当前分组
     * @return 排序后的分组设备
     */
    public List<DeviceBase> getSortedDevices(ZoneGroup currentGroup) {
        List<DeviceBase> deviceItems = AppServices.getFamilyDeviceService().getZoneDevices(currentGroup);
        //刷新最新的排序规则
        FrequencySortCache.getInstance().sortList(deviceItems, false);
        return deviceItems;
    }

}
