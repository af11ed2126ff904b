/*
 * Stores per-user, per-family rank maps for devices, keyed by string id, and for scenes, keyed by
 * integer sceneId, and sorts UI lists by them. Lower ranks sort first, and the ranks are list
 * positions, not click counts. The maps are read from a JsonConfig under the key
 * "ui_<userId>_<familyId>" and written back whole after each change. The first time a kind of list
 * is sorted with no ranks stored, it is put in a default order and that order becomes the ranks.
 * Later sorts use the stored ranks, and recordOrder or recordFrequency change them. Ids that parse
 * as integers are treated as scene ids, and other ids as device ids.
 */
package app.ui;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydalin.common.util.JsonConfig;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.user.bean.User;

import app.component.AppServices;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * description：  Sort according to the frequency of clicks
 */
public class FrequencySortCache {


    /**
     * Stays null until load runs with a non-empty key.
     */
    public JsonConfig store;
    private HashMap<String, Integer> devFrequency = new HashMap<>();
    private HashMap<Integer, Integer> sceneFrequency = new HashMap<>();

    protected String cacheKey;

    /**
     * Loads at once, so the maps hold stored ranks before any sort.
     */
    private FrequencySortCache(String cacheKey) {
        this.cacheKey = cacheKey;
        load();
    }

    private static FrequencySortCache instance;

    public synchronized static FrequencySortCache getInstance() {


        User user = AppServices.getUserManager().getCurrentUser();
        if (user == null) {
            // With no user signed in, every call returns a new instance with a null key. It never
            // loads or saves, so ranks recorded on it are lost with the object.
            return new FrequencySortCache(null);
        }
        if (instance == null) {
            instance = new FrequencySortCache("ui_" + user.user_id + "_" + FamilyStorage.getFamilyId());
        } else if (!instance.cacheKey.equals("ui_" + user.user_id + "_" + FamilyStorage.getFamilyId())) {
            instance = new FrequencySortCache("ui_" + user.user_id + "_" + FamilyStorage.getFamilyId());
        }
        return instance;
    }

    public void reset(String id) {
    }

    /**
     * The declaration order is the default device order used by deviceOrder, from DoorLock first
     * to CentralBox last. A device whose category matches no constant gets OTHER, which still
     * sorts before CentralBox.
     */
    enum DeviceSort {
        DoorLock(CategoryType.DoorLock),
        DoorLockYW(CategoryType.DoorLockYW),
        Mdb(CategoryType.MDB),
        IPC(CategoryType.IPC),
        Switcher(CategoryType.Switcher),
        Outlet(CategoryType.Outlet),
        SensorDoorContact(CategoryType.SensorDoorContact),
        SensorInfrared(CategoryType.SensorInfrared),
        Curtain(CategoryType.Curtain),
        LED_LIGHT(CategoryType.LedLight),
        /**
         * This shares the LedLight category with LED_LIGHT, and the loop stops at the first match,
         * so it is reached only through the productId check below.
         */
        LED_LED_ROPE(CategoryType.LedLight),
        OTHER(CategoryType.Unknown),
        CentralBox(CategoryType.CentralBox);
        public final CategoryType type;

        DeviceSort(CategoryType type) {
            this.type = type;
        }

        public static DeviceSort getDeviceSort(DeviceBase device) {
            DeviceSort val = OTHER;
            for (DeviceSort a : DeviceSort.values()) {
                if (device.category == a.type) {
                    val = a;
                    break;
                }
            }
            if (val == LED_LIGHT) {
                if (device.productId == 2802 || device.productId == 2803) {
                    val = LED_LED_ROPE;
                }
            }
            return val;
        }
    }


    /**
     * device sorting
     */
    private final static Comparator<DeviceBase> deviceOrder = new Comparator<DeviceBase>() {
        @Override
        public int compare(DeviceBase lhs, DeviceBase rhs) {
            DeviceSort lprofile = DeviceSort.getDeviceSort(lhs);
            DeviceSort rprofile = DeviceSort.getDeviceSort(rhs);
            // Devices of the same kind compare equal. Collections.sort is stable, so they keep
            // their input order.
            if (lprofile.ordinal() > rprofile.ordinal()) {
                return 1;
            } else if (lprofile.ordinal() < rprofile.ordinal()) {
                return -1;
            } else {
                return 0;
            }
        }
    };
    /**
     * scenario rankings
     */
    private final static Comparator<ControlScene> sceneOrder = new Comparator<ControlScene>() {
        @Override
        public int compare(ControlScene lhs, ControlScene rhs) {
            // Gives ascending sceneId order, so scene 2 sorts before scene 5.
            return lhs.sceneId - rhs.sceneId;
        }
    };


    /**
     * load cache
     */
    public void load() {
        // With no key, store stays null and both maps stay empty.
        if (cacheKey == null || cacheKey.isEmpty()) {
            return;
        }
        store = JsonConfig.getInstance(cacheKey);
        Gson gson = new Gson();
        Type type = new TypeToken<HashMap<String, Integer>>() {
        }.getType();
        Type stype = new TypeToken<HashMap<Integer, Integer>>() {
        }.getType();

        //load device and scene frequency
        devFrequency = gson.fromJson(store.getString("DevFrequencySort"), type);
        sceneFrequency = gson.fromJson(store.getString("SceneFrequencySort"), stype);
        // Gson returns null for a missing or empty stored string, so a first run gets fresh empty
        // maps.
        if (devFrequency == null) {
            devFrequency = new HashMap<>();
        }
        if (sceneFrequency == null) {
            sceneFrequency = new HashMap<>();
        }
    }


    /**
     * Delete the clicks on the device or scene
     *
     * @param id       Delete the frequency
     */
    public void removeFrequency(String id) {

        if (id == null || id.isEmpty()) {
            return;
        }

        try {
            // An id that parses as an integer, such as "42", removes scene 42. Any other id, such
            // as "dev-1", removes a device entry.
            Integer number = Integer.parseInt(id);
            sceneFrequency.remove(number);
            save(false);
        } catch (NumberFormatException e) {
            devFrequency.remove(id);
            save(true);
        }

    }

    /**
     * save cache
     */
    private void save(boolean isDevice) {
        // An instance without a key or store never writes, so its changes are kept in memory only.
        if (cacheKey == null || cacheKey.isEmpty() || store == null) {
            return;
        }

        Gson gson = new Gson();

        // Both maps are written on every call, whatever isDevice says.
        store.putString("DevFrequencySort", gson.toJson(devFrequency));
        store.putString("SceneFrequencySort", gson.toJson(sceneFrequency));
        store.save();
    }

    /**
     * Click frequency sort
     */
    public void sortList(List<?> list, boolean force) {
        if (list == null || list.isEmpty()) {
            return;
        }

        // The kind of list is decided by the first element alone.
        Object val = list.get(0);

        // With force, the list only gets the default order and stored ranks are left unchanged.
        // Without force, the default order is used only when no ranks exist yet, and it is then
        // saved as ranks 0..n-1. For example, [IPC, DoorLock] becomes [DoorLock, IPC] with
        // DoorLock 0 and IPC 1.
        if ((devFrequency.isEmpty() || force) && val instanceof DeviceBase) {
            // The list must really be an ArrayList of that element type, or the cast throws a
            // ClassCastException.
            Collections.sort((ArrayList<DeviceBase>) list, deviceOrder);
            if (!force) {
                for (int i = 0; i < list.size(); i++) {
                    devFrequency.put(((DeviceBase) list.get(i)).id, i);
                }
                save(true);
            }
            return;
        } else if ((sceneFrequency.isEmpty() || force) && val instanceof ControlScene) {
            Collections.sort((ArrayList<ControlScene>) list, sceneOrder);
            if (!force) {
                for (int i = 0; i < list.size(); i++) {
                    sceneFrequency.put(((ControlScene) list.get(i)).sceneId, i);
                }
                save(false);
            }
            return;
        }


        Collections.sort(list, new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                if (lhs instanceof DeviceBase && rhs instanceof DeviceBase) {
                    Integer litem = devFrequency.get(((DeviceBase) lhs).id);
                    Integer ritem = devFrequency.get(((DeviceBase) rhs).id);
                    // When both items are ranked, the lower rank comes first.
                    if (litem != null && ritem != null) {
                        return litem - ritem;
                    }
                    if (litem == null && ritem == null) {
                        return deviceOrder.compare((DeviceBase) lhs, (DeviceBase) rhs);
                    }
                    // When only one item is ranked, it comes first. A newly added device with no
                    // rank therefore sorts after every ranked device, and among unranked items the
                    // default order applies.
                    return litem == null ? 1 : -1;
                } else if (lhs instanceof ControlScene && rhs instanceof ControlScene) {
                    Integer litem = sceneFrequency.get(((ControlScene) lhs).sceneId);
                    Integer ritem = sceneFrequency.get(((ControlScene) rhs).sceneId);
                    if (litem != null && ritem != null) {
                        return litem - ritem;
                    }
                    if (litem == null && ritem == null) {
                        return sceneOrder.compare((ControlScene) lhs, (ControlScene) rhs);
                    }
                    return litem == null ? 1 : -1;
                }
                // A device and a scene in the same list compare equal, so they keep their relative
                // order.
                return 0;
            }
        });
    }

    /**
     * record return order
     */
    public void recordOrder(List<?> list) {
        // Each element's position becomes its rank. Ids absent from the list keep their old ranks,
        // so two ids can end up sharing a rank.
        if (list == null || list.isEmpty()) {
            return;
        }
        Object val = list.get(0);
        if (val instanceof DeviceBase) {
            for (int i = 0; i < list.size(); i++) {
                devFrequency.put(((DeviceBase) list.get(i)).id, i);
            }
            save(true);
        } else if (val instanceof ControlScene) {
            for (int i = 0; i < list.size(); i++) {
                sceneFrequency.put(((ControlScene) list.get(i)).sceneId, i);
            }
            save(false);
        } else if (val instanceof String) {
            // Set when any element fails to parse as an integer, meaning the list held at least
            // one device id.
            boolean isDevice = false;
            for (int i = 0; i < list.size(); i++) {
                try {
                    Integer number = Integer.parseInt((String) list.get(i));
                    sceneFrequency.put(number, i);
                } catch (Exception e) {
                    devFrequency.put((String) list.get(i), i);
                    isDevice = true;
                }
            }
            save(isDevice);
        } else if (val instanceof Integer) {
            for (int i = 0; i < list.size(); i++) {
                try {
                    sceneFrequency.put((Integer) list.get(i), i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            save(false);
        }
    }


    /**
     * Record the number of device clicks
     */
    public void recordFrequency(String id) {

        if (id == null || id.isEmpty()) {
            return;
        }

        try {
            // Instead of counting clicks, this moves the id to the end of the order, and an id
            // that is already stored is moved too.
            Integer number = Integer.parseInt(id);
            // The new rank is one past the highest stored rank, for example 3 when ranks run 0 to
            // 2, so the id sorts after all stored entries.
            sceneFrequency.put(number, nextRank(sceneFrequency));
            save(false);
        } catch (NumberFormatException e) {
            devFrequency.put(id, nextRank(devFrequency));
            save(true);
        }
    }

    /**
     * Returns the highest stored rank plus one, or 0 for an empty map. For example, ranks {0, 4}
     * give 5. Null values are skipped.
     */
    private static int nextRank(HashMap<?, Integer> map) {
        int next = 0;
        for (Integer rank : map.values()) {
            if (rank != null && rank >= next) {
                next = rank + 1;
            }
        }
        return next;
    }
}
