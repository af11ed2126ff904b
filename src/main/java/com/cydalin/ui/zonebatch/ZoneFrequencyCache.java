/*
 * Keeps a per-user, per-family list of string-array entries and persists it as JSON in a
 * JsonConfig store. getInstance builds the store key from the current user id and family id, and
 * it replaces the singleton whenever that key changes; the constructor loads the list straight
 * away. Each entry is read with index 0 as an identifier and index 1 as a numeric order.
 * removeEntry deletes matching entries and writes the whole list back through save, which only
 * works once load has opened the store.
 */
package com.cydalin.ui.zonebatch;

import app.component.AppServices;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydalin.common.util.JsonConfig;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.user.bean.User;

import java.util.ArrayList;

public class ZoneFrequencyCache {
   /**
    * The single shared cache; getInstance replaces it with a new object instead of changing its
    * key.
    */
   private static ZoneFrequencyCache instance;
    protected String zoneKey;
    protected String fileKey;
    protected ArrayList<String[]> entries;
    public JsonConfig store;
    private ZoneFrequencyCache(String sort) {
        this(sort, "MixFrequencySort");
    }

    /**
     * Returns the cache for the current user and family; when no user is logged in it returns the
     * existing instance unchanged, which may be null.
     */
    public static synchronized ZoneFrequencyCache getInstance() {
        User user = AppServices.getComponents().getUserManager().getUser();
        if (user == null)
            return instance;

        if (instance == null) {
            instance = new ZoneFrequencyCache("zone_" + user.user_id + "_" + FamilyStorage.getFamilyId());
        } else {
            // Example: user 7 in family 3 gives "zone_7_3"; switching to family 4 gives
            // "zone_7_4", so a new cache is built and loads that family's own store.
            if (!instance.zoneKey.equals("zone_" + user.user_id + "_" + FamilyStorage.getFamilyId())) {
                instance = new ZoneFrequencyCache("zone_" + user.user_id + "_" + FamilyStorage.getFamilyId());
            }
        }
        return instance;
    }

    /**
     * 加载本地数据
     */
    public void load() {
        // When zoneKey is null or empty, nothing is loaded and store and entries keep their
        // current values.
        if (zoneKey != null && !zoneKey.isEmpty()) {
            store = JsonConfig.getInstance(zoneKey);
            String json = store.getString(fileKey);
            Gson gson = new Gson();
            // The TypeToken keeps the generic element type for Gson; a missing stored value yields
            // null, which the next check turns into an empty list.
            ArrayList<String[]> objList = gson.fromJson(json, new TypeToken<ArrayList<String[]>>() {
            }.getType());
            // A fresh empty list is used so removeEntry and save can work on a family that has no
            // saved data yet.
            if (objList == null || objList.isEmpty())
                entries = new ArrayList<>();
            else {
                entries = objList;
                getMaxOrder(entries);
            }
        }
    }

    /**
     * 保存当前数据
     */
    public void save() {
        if (zoneKey != null && !zoneKey.isEmpty()) {
            // store is set only by load, so save does nothing until a load has run with a valid
            // key.
            if (store != null) {
                Gson gson = new Gson();
                // The whole list is serialised on every save and overwrites the previous value
                // under fileKey.
                store.putString(fileKey, gson.toJson(entries));
                store.save();
            }
        }
    }

    private ZoneFrequencyCache(String sort, String key) {
        zoneKey = sort;
        fileKey = key;
        load();
    }

    /**
     * 获取列表中最高排序加一后的数值
     *
     * @param objList 要找的的列表数据
     * @return int 排序数值
     */
    public int getMaxOrder(ArrayList<String[]> objList) {
        // Returns the highest index-1 value plus one, or 1 for an empty list; for example, orders
        // "2", "5" and "x" give 3, 6 and 1, so the result is 6.
        int maxOrder = 1;
        for(int i = 0; i < objList.size(); i++) {
            String[] info = objList.get(i);

            int order = 1;
            // A non-numeric value or an array with no index 1 throws and is caught, so that entry
            // counts as order 1.
            try {
                int sortValue = Integer.parseInt(info[1]);
                order = sortValue + 1;
            } catch (Exception e) {
            }
            if (maxOrder < order)
                maxOrder = order;
        }
        return maxOrder;
    }

    /**
     * 删除列表中指定项
     *
     * @param uid 要删除项的标识
     */
    public void removeEntry(String uid) {
        if (uid == null || uid.isEmpty())
            return;
        // The loop walks backwards so that removing an element does not shift entries that have
        // not been checked yet; it removes every entry with that id, including duplicates.
        for(int i = entries.size()-1; i > -1; i--) {
            String[] info = entries.get(i);
            if(info[0].equals(uid)) {
                entries.remove(i);
            }
        }
        // Saves even when nothing matched.
        save();
    }
}
