/*
 * Keeps a per-home cache of which devices and scenes are shown or hidden on the home zone, loads
 * and saves it through the user service, and tells registered listeners when it changes. zoneItems
 * maps a home id string to its saved lists, and rebuildAreaInfos derives areaInfos from it, which
 * getCurrentHomeZone searches for the current family. getCurrentHomeZone finds nothing until
 * loadHomeZoneItems has succeeded. setHomeZoneItems writes the current family's entry and, on a
 * 200 reply, rebuilds areaInfos and notifies listeners.
 */
package com.cydalin.business.homezone;

import app.component.AppServices;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.user.bean.UserAreaInfo;
import com.cydalin.spotmau.user.bean.ZoneCommonListInfo;
import com.cydalin.spotmau.zone.bean.ZoneGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeZoneManager {

    /**
     * Keyed by home id as decimal text, such as "42"; replaced whole by each successful load or
     * save.
     */
    private Map<String, ZoneCommonListInfo.ZoneCommonInfo> zoneItems = new HashMap();
    private List<HomeZoneListener> listeners = new ArrayList();
    /**
     * Stays null until the first successful load, and is only ever rebuilt from zoneItems.
     */
    private List<UserAreaInfo> areaInfos = null;

    public interface HomeZoneListener {

        void onHomeZoneChanged();
    }

    private static class HomeZoneManagerHolder {

        private static final HomeZoneManager INSTANCE = new HomeZoneManager();
    }

    private HomeZoneManager() {
    }

    public static HomeZoneManager getInstance() {
        return HomeZoneManagerHolder.INSTANCE;
    }

    /**
     * Builds one UserAreaInfo per key, in the map's iteration order. A null value yields null show
     * and hide with sort false, which getDisplayItems treats as nothing saved.
     */
    private void rebuildAreaInfos() {
        this.areaInfos = new ArrayList();
        for (String key : this.zoneItems.keySet()) {
            UserAreaInfo areaInfo = new UserAreaInfo();
            int homeId = -1;
            try {
                homeId = Integer.parseInt(key);
            } catch (Exception ignored) {
                // a key that is not a number keeps the home id -1
            }
            areaInfo.home_id = homeId;
            areaInfo.show = this.zoneItems.get(key) == null ? null : this.zoneItems.get(key).show;
            areaInfo.hide = this.zoneItems.get(key) == null ? null : this.zoneItems.get(key).hide;
            areaInfo.sort = this.zoneItems.get(key) == null ? false : this.zoneItems.get(key).sort;
            this.areaInfos.add(areaInfo);
        }
    }

    public void loadHomeZoneItems(String key, final ResultCallback<List<UserAreaInfo>> resultCallback) {
        AppServices.getUserManager().getAreaList(key, new ResultCallback<ZoneCommonListInfo>() {

            public void onResultCallback(int code, ZoneCommonListInfo zoneCommonListInfo) {
                // On an error or an empty list the cache is left as it was, but the callback still
                // gets the code with null and listeners are still notified.
                if (200 != code || zoneCommonListInfo == null || zoneCommonListInfo.user_area_item == null || zoneCommonListInfo.user_area_item.isEmpty()) {
                    if (resultCallback != null) {
                        resultCallback.onResultCallback(code, null);
                    }
                    for (HomeZoneListener listener : HomeZoneManager.this.listeners) {
                        listener.onHomeZoneChanged();
                    }
                    return;
                }
                // The cache is replaced before the callback and listeners run, so both see the new
                // lists.
                HomeZoneManager.this.zoneItems = zoneCommonListInfo.user_area_item;
                HomeZoneManager.this.rebuildAreaInfos();
                if (resultCallback != null) {
                    resultCallback.onResultCallback(code, HomeZoneManager.this.areaInfos);
                }
                for (HomeZoneListener listener : HomeZoneManager.this.listeners) {
                    listener.onHomeZoneChanged();
                }
            }
        });
    }

    public UserAreaInfo getCurrentHomeZone() {
        if (this.areaInfos != null) {
            for (UserAreaInfo areaInfo : this.areaInfos) {
                // The family id is read on every call, so a family switch picks another entry
                // without a reload.
                if (areaInfo.home_id == FamilyStorage.getFamilyId()) {
                    return areaInfo;
                }
            }
        }
        return null;
    }

    public void setHomeZoneItems(final List<Object> list, final boolean sort, final ResultCallback<Boolean> resultCallback) {
        UserAreaInfo current = getCurrentHomeZone();
        // map is the same object as zoneItems, so the put below changes the cache at once.
        // areaInfos keep the old lists until a 200 reply rebuilds them.
        final Map<String, ZoneCommonListInfo.ZoneCommonInfo> map = this.zoneItems;
        List hiddenItems = new ArrayList();
        ArrayList allItems = new ArrayList();
        List<ZoneGroup> groups = AppServices.getFamilyDeviceService().getAllZones();
        if (groups != null && groups.size() > 0) {
            List<DeviceBase> devices = AppServices.getFamilyDeviceService().getZoneDevices(groups.get(0));
            if (devices != null) {
                allItems.addAll(devices);
            }
            List<ControlScene> scenes = AppServices.getFamilyDeviceService().getZoneScenes(groups.get(0));
            if (scenes != null) {
                allItems.addAll(scenes);
            }
        }
        // Every item of the first zone group that is not in list counts as hidden; list.contains
        // compares by equals.
        for (Object item : allItems) {
            if (!(item == null || (list != null && list.contains(item)))) {
                hiddenItems.add(item);
            }
        }
        ZoneCommonListInfo.ZoneCommonInfo zoneCommonInfo = new ZoneCommonListInfo.ZoneCommonInfo();
        // With nothing saved yet, the list order and sort flag are stored as given.
        if (current == null || current.show == null || current.show.isEmpty()) {
            zoneCommonInfo.show = list == null ? new ArrayList<>() : HomeZoneItemUtils.toIds(list);
            zoneCommonInfo.hide = HomeZoneItemUtils.toIds(hiddenItems);
            zoneCommonInfo.sort = sort;
        } else {
            // Once set, sort stays true. With sort, the new order is stored as passed; without it,
            // mergeOrder keeps the saved order.
            zoneCommonInfo.sort = sort || current.sort;
            zoneCommonInfo.show = list == null ? new ArrayList<>() : (sort ? HomeZoneItemUtils.toIds(list) : mergeOrder(list, current.show));
            zoneCommonInfo.hide = sort ? HomeZoneItemUtils.toIds(hiddenItems) : mergeOrder(hiddenItems, current.hide == null ? new ArrayList<>() : current.hide);
        }
        // The key is the family id as text, so 42 becomes "42", which rebuildAreaInfos parses
        // back.
        map.put("" + FamilyStorage.getFamilyId(), zoneCommonInfo);
        AppServices.getUserManager().updateAreaItems("reqSetHomeZoneItemList", map, new ResultCallback<Boolean>() {

            // The callback always receives null as its Boolean, even on success, so callers must
            // read the code.
            public void onResultCallback(int code, Boolean result) {
                if (200 == code) {
                    HomeZoneManager.this.zoneItems = map;
                    HomeZoneManager.this.rebuildAreaInfos();
                    for (HomeZoneListener listener : HomeZoneManager.this.listeners) {
                        listener.onHomeZoneChanged();
                    }
                }
                if (resultCallback != null) {
                    resultCallback.onResultCallback(code, null);
                }
            }
        });
    }

    public void addListener(HomeZoneListener homeZoneListener) {
        this.listeners.add(homeZoneListener);
    }

    public void removeListener(HomeZoneListener homeZoneListener) {
        this.listeners.remove(homeZoneListener);
    }

    // Keeps the saved order of items that are still present and appends new ones.
    private List<Object> mergeOrder(List<Object> list, List<Object> savedOrder) {
        // Saved ids that no longer resolve are lost here. For example, saved [A,B,C] and list
        // [C,D,A] give [A,B,C], then [A,B,C,D] after appending, then [A,C,D] once B, which is not
        // in list, is removed.
        List<Object> merged = HomeZoneItemUtils.resolveItems(savedOrder);
        for (Object item : list) {
            if (!merged.contains(item)) {
                merged.add(item);
            }
        }
        // Walking backwards keeps the indexes of items not yet visited valid while removing.
        for (int index = merged.size() - 1; index >= 0; index--) {
            Object item = merged.get(index);
            if (!list.contains(item)) {
                merged.remove(item);
            }
        }
        return HomeZoneItemUtils.toIds(merged);
    }
}
