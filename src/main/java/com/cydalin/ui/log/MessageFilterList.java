/*
 * Filter provider for the event log page. It builds four groups (message type, zone, device,
 * level), each a header, an "all" item and options. The groups are kept per query key in
 * groupedItems and merged in that fixed order into the shown list. fillParams writes the
 * selections into a query map, and onItemChecked makes a message-type choice single-select and
 * disables other groups depending on it. buildItems must run before refreshItems or
 * refreshSelection, since those read groupedItems, zones and devices set there.
 */
package com.cydalin.ui.log;

import android.text.TextUtils;

import app.component.AppServices;
import com.cydalin.smessage.bean.MessageQueryParams;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.ui.filter.BaseFilterProvider;
import com.cydalin.ui.filter.FilterItem;
import com.cydalin.ui.room.util.RoomUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MessageFilterList extends BaseFilterProvider {

    /**
     * Keyed by the four query keys. The zone and device lists are left empty when there are none;
     * the other two always hold a header, an all item and options.
     */
    private HashMap<String, List<FilterItem>> groupedItems;
    private List<ZoneGroup> zones;
    private List<DeviceBase> devices;

    public MessageFilterList(String title, Map<String, String> baseParams) {
        super(title);
    }

    /**
     * Order is message type, zone, device, level. All four keys must be present, as buildItems
     * ensures, or addAll receives null and throws.
     */
    private LinkedList<FilterItem> mergeGroups(HashMap<String, List<FilterItem>> gip) {
        LinkedList<FilterItem> items = new LinkedList<>();
        items.addAll(gip.get("msg_type"));
        items.addAll(gip.get("zone_id"));
        items.addAll(gip.get("device_id"));
        items.addAll(gip.get("level"));
        return items;
    }

    private List<ZoneGroup> loadZones() {
        List<ZoneGroup> zoneList = AppServices.getFamilyDeviceService().getAllZones();
        // Sorts the service's list in place by ascending groupId; a pair involving a null zone
        // compares as equal.
        Collections.sort(zoneList, new Comparator<ZoneGroup>() {
            @Override
            public int compare(ZoneGroup z1, ZoneGroup z2) {
                if (z1 != null && z2 != null) {
                    return z1.groupId - z2.groupId;
                }
                return 0;
            }
        });
        return zoneList;
    }

    @Override
    public List<FilterItem> buildItems() {
        groupedItems = new HashMap<>();

        List<FilterItem> items;
        items = new LinkedList<>();
        items.add(createHeader("家庭"));
        items.add(createAllItem("msg_type"));
        items.add(createItem("设备消息", "device", "msg_type"));
        items.add(createItem("家庭报警", "alert", "msg_type"));
        items.add(createItem("家庭消息", "home", "msg_type"));
        groupedItems.put("msg_type", items);

        items = new LinkedList<>();
        zones = loadZones();
        // With no zones the group stays empty, and refreshItems will then not add zones to it.
        if (!zones.isEmpty()) {
            items.add(createHeader("区域"));
            items.add(createAllItem("zone_id"));
            for (ZoneGroup zone : zones) {
                items.add(createItem(RoomUtils.getGroupDisplayName(zone), String.valueOf(zone.groupId), "zone_id"));
            }
        }
        groupedItems.put("zone_id", items);

        items = new LinkedList<>();
        devices = DeviceCenter.getInstance().getAllDevices();
        if (!devices.isEmpty()) {
            items.add(createHeader("设备"));
            items.add(createAllItem("device_id"));
            for (DeviceBase device : devices) {
                items.add(createItem(device.name, String.valueOf(device.id), "device_id"));
            }
        }
        groupedItems.put("device_id", items);

        items = new LinkedList<>();
        items.add(createHeader("等级"));
        items.add(createAllItem("level"));
        items.add(createItem("普通", "1", "level"));
        items.add(createItem("提示", "2", "level"));
        items.add(createItem("警示", "3", "level"));
        items.add(createItem("危险", "4", "level"));
        groupedItems.put("level", items);

        items = mergeGroups(groupedItems);
        setItems(items);
        return items;
    }


    /**
     * 刷新选中项
     *
     * @param deviceId 需要选中的设备
     */
    public void refreshSelection(String deviceId) {
        setItems(getItems());
        // Matching is on the device_id key and the exact id string.
        for (int j = 0; j < getItems().size(); j++) {
            FilterItem item = getItems().get(j);
            // Each device item whose value equals deviceId has its whole group set so that only
            // that value is selected.
            if ("device_id".equals(item.key) && deviceId.equals(item.value)) {
                selectItem(getItems(), j, item.value);
            }
        }
    }

    public void clearItems() {
        // Only the shown list is cleared; groupedItems, zones and devices are kept.
        if (items != null && items.size() > 0) {
            items.clear();
        }
    }

    @Override
    public void applyToMessage(MessageQueryParams params) {
    }

    /**
     * @param queryParams 把选中项添加到url
     */
    public void fillParams(Map<String, String> queryParams) {
        // Clearing all four keys first keeps deselected filters from lingering and keeps new
        // values from being appended to old ones.
        queryParams.remove("msg_type");
        queryParams.remove("device_id");
        queryParams.remove("zone_id");
        queryParams.remove("level");
        for (FilterItem item : getItems()) {
            // Headers and boundary items are skipped, so a selected "all" leaves its key absent.
            // Disabled items are skipped even when selected.
            if (item.isHeader || item.isBoundary) {
                continue;
            }
            if (!item.enabled) {
                continue;
            }

            if (item.selected) {
                // msg_type holds one value, the last selected. The other keys are comma-joined in
                // list order, e.g. devices 7 and 9 give device_id "7,9".
                if (item.key.equals("msg_type")) {
                    queryParams.put("msg_type", item.value);
                } else {
                    String value = queryParams.get(item.key);
                    if (!TextUtils.isEmpty(value)) {
                        value = value + "," + item.value;
                    } else {
                        value = item.value;
                    }
                    queryParams.put(item.key, value);
                }
            }
        }
    }

    public void refreshItems() {
        List<FilterItem> items = getItems();

        List<DeviceBase> newDevices = DeviceCenter.getInstance().getAllDevices();
        List<ZoneGroup> newZones = loadZones();

        // Only additions are handled, and removed devices or zones keep their items. A new item
        // copies enabled from the group's "all" item so it matches the group's current state. If
        // the group was built empty, the item is recorded in devices or zones but not shown.
        for (DeviceBase device : newDevices) {
            // Matching is by id, so a device already known under the same id is not added again;
            // ids must be non-null.
            boolean isNew = !containsDevice(devices, device);
            if (isNew) {
                devices.add(device);
                FilterItem newItem = createItem(device.name, String.valueOf(device.id), "device_id");
                if (groupedItems.get("device_id") != null && groupedItems.get("device_id").size() > 0) {
                    // Index 1 is the group's all item, right after the header at 0; the new option
                    // goes after the existing options, not in sorted position.
                    newItem.enabled = groupedItems.get("device_id").get(1).enabled;
                    groupedItems.get("device_id").add(newItem);
                }
            }
        }
        for (ZoneGroup zone : newZones) {
            boolean isNew = !containsZone(zones, zone);
            if (isNew) {
                zones.add(zone);
                FilterItem newItem = createItem(RoomUtils.getGroupDisplayName(zone), String.valueOf(zone.groupId), "zone_id");
                if (groupedItems.get("zone_id") != null && groupedItems.get("zone_id").size() > 0) {
                    newItem.enabled = groupedItems.get("zone_id").get(1).enabled;
                    groupedItems.get("zone_id").add(newItem);
                }
            }
        }
        // The list is refilled from the groups, so existing item objects keep their selected and
        // enabled state.
        items.clear();
        items.addAll(mergeGroups(groupedItems));

    }

    private boolean containsDevice(List<DeviceBase> devices, DeviceBase newDevice) {
        for (DeviceBase device : devices) {
            if (device.id.equals(newDevice.id)) {
                return true;
            }
        }
        return false;
    }

    private boolean containsZone(List<ZoneGroup> zones, ZoneGroup newZone) {
        for (ZoneGroup zone : zones) {
            if (zone.groupId == newZone.groupId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onItemChecked(List<FilterItem> items, int position, boolean checked) {

        FilterItem item = items.get(position);
        // Unchecking a message type is ignored, so one value stays selected. "家庭报警" disables the
        // device group. "家庭消息" disables the device, zone and level groups. Any other option passes
        // an empty list, which enables every item again.
        if (item.key.equals("msg_type")) {
            if (!checked) {
                return;
            } else {
                selectItem(items, position, item.value);
                List<String> keys = new ArrayList<>();
                if ("家庭报警".equals(item.text)) {
                    keys.add("device_id");
                } else if ("家庭消息".equals(item.text)) {
                    keys.add("device_id");
                    keys.add("zone_id");
                    keys.add("level");
                }
                setEnabledForKeys(items, keys);
            }
        } else {
            // Other groups use the base class's handling.
            super.onItemChecked(items, position, checked);
        }

    }

    /**
     * Every item is written, headers included: those with a listed key are disabled and all others
     * enabled. A null or empty list enables everything.
     */
    public void setEnabledForKeys(List<FilterItem> items, List<String> keys) {

        for (FilterItem item : items) {
            if (keys != null && !keys.isEmpty() && keys.contains(item.key)) {
                item.enabled = false;
            } else {
                item.enabled = true;
            }
        }
    }

    /**
     * The group is the run of same-key items around position, start item included; each gets
     * selected exactly when its value equals value. Example: header at 11, devices "7" at 12 and
     * "9" at 13. Selecting "9" from 13 walks back to 12, collects 13 and then 12, and leaves only
     * 13 selected.
     */
    public void selectItem(List<FilterItem> items, int position, String value) {

        position = findGroupStart(items, position);
        List<FilterItem> groupItems = getGroupItems(items, position);
        groupItems.add(items.get(position));
        for (int k = 0; k < groupItems.size(); k++) {
            groupItems.get(k).selected = groupItems.get(k).value.equals(value);
        }
    }

    /**
     * 向前找到 position 所在组（同一 key、不含标题）的第一项
     */
    private int findGroupStart(List<FilterItem> items, int position) {
        FilterItem item = items.get(position);
        // The walk stops at index 0, at a header, or at a previous item with a null or different
        // key.
        while (position > 0) {
            FilterItem prev = items.get(position - 1);
            if (prev.isHeader || prev.key == null || !prev.key.equals(item.key)) {
                break;
            }
            position--;
        }
        return position;
    }

    /**
     * start 之后同一组的各项（不含 start 本身）
     */
    private List<FilterItem> getGroupItems(List<FilterItem> items, int start) {
        List<FilterItem> group = new ArrayList<>();
        String key = items.get(start).key;
        // Collection stops at the first header, null key or different key after start.
        for (int i = start + 1; i < items.size(); i++) {
            FilterItem item = items.get(i);
            if (item.isHeader || item.key == null || !item.key.equals(key)) {
                break;
            }
            group.add(item);
        }
        return group;
    }
}
