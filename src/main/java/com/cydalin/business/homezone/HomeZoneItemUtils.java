/*
 * Turns the current home's saved show and hide lists into the ordered mix of devices and scenes
 * for the home zone, and maps items back to the ids those lists store. getDisplayItems reads the
 * first zone group's devices and scenes. It uses resolveItems to turn saved ids into objects, and
 * isFixedItem and isNotCBox to filter them. toIds is the reverse of resolveItems: a device becomes
 * its string id and a scene an Integer scene id. setDoorLockId and getDoorLock share one
 * per-family setting key, so the lock stored by the first is preferred by the second.
 */
package com.cydalin.business.homezone;

import app.component.AppServices;

import com.cydalin.spotmau.cache2.AppSettingProvider;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.cbox.CBox;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.smartdoor.SmartDoorDevice;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;
import com.cydalin.spotmau.user.bean.UserAreaInfo;
import com.cydalin.spotmau.zone.bean.ZoneGroup;

import java.util.ArrayList;
import java.util.List;

public class HomeZoneItemUtils {
    /**
     * Matches devices by id and scenes by sceneId rather than by equals, so a freshly resolved
     * copy is still found; any other pairing never matches. A null list or no match gives -1.
     */
    public static int indexOfItem(Object item, List<Object> list) {
        if (list == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            Object other = list.get(i);
            if ((item instanceof DeviceBase) && (other instanceof DeviceBase) && ((DeviceBase) item).id.equals(((DeviceBase) other).id)) {
                return i;
            }
            if ((item instanceof ControlScene) && (other instanceof ControlScene) && ((ControlScene) item).sceneId == ((ControlScene) other).sceneId) {
                return i;
            }
        }
        return -1;
    }

    // Shown items come first; items neither shown nor hidden are appended.
    public static List<Object> getDisplayItems() {
        UserAreaInfo current = HomeZoneManager.getInstance().getCurrentHomeZone();
        List<ZoneGroup> groups = AppServices.getFamilyDeviceService().getAllZones();
        // No zone group gives null, not an empty list, so callers must check; only the first
        // group's devices and scenes are used.
        if (groups == null || groups.size() <= 0) {
            return null;
        }
        List<DeviceBase> devices = AppServices.getFamilyDeviceService().getZoneDevices(groups.get(0));
        List<ControlScene> scenes = AppServices.getFamilyDeviceService().getZoneScenes(groups.get(0));
        // allItems holds the scenes reversed, then the devices: scenes [s1,s2] and devices [d1,d2]
        // give [s2,s1,d1,d2], which the backward loops below read as d2,d1,s1,s2.
        ArrayList allItems = new ArrayList();
        if (!scenes.isEmpty()) {
            for (int index = scenes.size() - 1; index >= 0; index--) {
                allItems.add(scenes.get(index));
            }
        }
        if (!devices.isEmpty()) {
            allItems.addAll(devices);
        }
        // Without both saved lists, every non-CBox device and every scene is shown, in that
        // reversed reading order.
        if (current == null || current.show == null || current.hide == null) {
            ArrayList displayItems = new ArrayList();
            for (int index = allItems.size() - 1; index >= 0; index--) {
                Object item = allItems.get(index);
                if ((item instanceof DeviceBase) && isNotCBox((DeviceBase) item)) {
                    displayItems.add(item);
                }
                if (item instanceof ControlScene) {
                    displayItems.add(item);
                }
            }
            return displayItems;
        }
        // Saved ids that no longer resolve to a device or scene drop out here.
        List<Object> shownItems = resolveItems(current.show);
        List<Object> hiddenItems = resolveItems(current.hide);
        // Shown items whose zone exists but is not fixed are taken off the front. Since they are
        // not hidden either, they stay in allItems and are appended again at the end in default
        // order.
        ArrayList unfixedItems = new ArrayList();
        for (Object item : shownItems) {
            if (!isFixedItem(item)) {
                unfixedItems.add(item);
            }
        }
        shownItems.removeAll(unfixedItems);
        // Hidden and still-shown items leave allItems, found by equals rather than by
        // indexOfItem's id match, so only unsaved items are left to append.
        for (Object item : hiddenItems) {
            if (allItems.contains(item)) {
                allItems.remove(item);
            }
        }
        for (Object item : shownItems) {
            if (allItems.contains(item)) {
                allItems.remove(item);
            }
        }
        for (int index = allItems.size() - 1; index >= 0; index--) {
            Object item = allItems.get(index);
            if (item instanceof DeviceBase) {
                if (isNotCBox((DeviceBase) item)) {
                    shownItems.add(item);
                }
            }
            if (item instanceof ControlScene) {
                shownItems.add(item);
            }
        }
        return shownItems;
    }

    /**
     * Each family gets its own key, so each keeps its own lock choice; a null device stores an
     * empty id.
     */
    public static void setDoorLockId(DeviceBase deviceBase) {
        AppSettingProvider.getSettings().putString(1, IAppSettingManager.ModuleType.FAMILY, FamilyStorage.getFamilyId() + "_dlock_common_id", deviceBase == null ? "" : deviceBase.id);
    }

    // Device ids are strings; scene ids come back as Double or Integer.
    public static List<Object> resolveItems(List<Object> list) {
        ArrayList resolved = new ArrayList();
        for (Object item : list) {
            if (item instanceof String) {
                DeviceBase device = DeviceCenter.getInstance().getDevice((String) item);
                if (device != null) {
                    resolved.add(device);
                }
            }
            // A Double id is cut down by intValue, so 7.0 becomes scene 7; ids of any other type
            // are skipped.
            if (item instanceof Double) {
                ControlScene scene = AppServices.getDeviceDataService().getSceneById(((Double) item).intValue());
                if (scene != null) {
                    resolved.add(scene);
                }
            }
            if (item instanceof Integer) {
                ControlScene scene = AppServices.getDeviceDataService().getSceneById(((Integer) item).intValue());
                if (scene != null) {
                    resolved.add(scene);
                }
            }
        }
        return resolved;
    }

    /**
     * Returns a lock only if it is in the current home's shown list. The id stored by
     * setDoorLockId wins when it is a DoorLock or SmartDoorDevice; otherwise the first shown lock
     * bound to the first zone group is returned.
     */
    public static DeviceBase getDoorLock() {
        UserAreaInfo current = HomeZoneManager.getInstance().getCurrentHomeZone();
        if (current == null || current.show == null) {
            return null;
        }
        List<Object> resolveItems = resolveItems(current.show);
        if (resolveItems == null || resolveItems.isEmpty()) {
            return null;
        }
        DeviceBase device = DeviceCenter.getInstance().getDevice(AppSettingProvider.getSettings().getString(1, IAppSettingManager.ModuleType.FAMILY, FamilyStorage.getFamilyId() + "_dlock_common_id"));
        if ((device instanceof DoorLock) || (device instanceof SmartDoorDevice)) {
            if (resolveItems.contains(device)) {
                return device;
            }
        }
        List<ZoneGroup> groups = AppServices.getFamilyDeviceService().getAllZones();
        if (groups == null || groups.size() <= 0) {
            return null;
        }
        for (Object item : resolveItems) {
            if (((item instanceof DoorLock) || (item instanceof SmartDoorDevice)) && groups.get(0).bind_devices.contains(((DeviceBase) item).id)) {
                return (DeviceBase) item;
            }
        }
        return null;
    }

    public static boolean isNotCBox(DeviceBase deviceBase) {
        if (deviceBase == null || (deviceBase instanceof CBox)) {
            return false;
        }
        return true;
    }

    /**
     * A device's zone is looked up by name using its id, and a scene's by its scene id. No
     * matching zone gives true, as does any object that is neither a device nor a scene; null
     * gives false.
     */
    public static boolean isFixedItem(Object item) {
        ZoneGroup zoneGroup;
        if (item == null) {
            return false;
        }
        if (item instanceof DeviceBase) {
            zoneGroup = AppServices.getFamilyDeviceService().getZoneByName(((DeviceBase) item).id);
        } else {
            zoneGroup = item instanceof ControlScene ? AppServices.getFamilyDeviceService().findZoneById(((ControlScene) item).sceneId) : null;
        }
        return zoneGroup == null || zoneGroup.isFixed();
    }

    /**
     * Produces the forms resolveItems reads back, an id string per device and an Integer per
     * scene; anything else is dropped.
     */
    public static List<Object> toIds(List<Object> list) {
        ArrayList ids = new ArrayList();
        for (Object item : list) {
            if (item instanceof DeviceBase) {
                ids.add(((DeviceBase) item).id);
            }
            if (item instanceof ControlScene) {
                ids.add(Integer.valueOf(((ControlScene) item).sceneId));
            }
        }
        return ids;
    }
}
