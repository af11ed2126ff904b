/*
 * Keeps the family page widget's settings in app settings: whether the widget is shown, a
 * comma-separated list of device and scene IDs, and an initialized flag. Every key is prefixed
 * with the current family ID. getWidgetEntries turns a saved ID string into the matching display
 * items. When the string is empty and the widget still needs initializing, it picks up to four
 * defaults, door lock first, and saves their IDs. It never sets the initialized flag itself;
 * setWidgetInitialized must be called for that.
 */
package com.cydalin.ui.helper;

import android.text.TextUtils;

import com.cydalin.business.homezone.HomeZoneItemUtils;
import com.cydalin.spotmau.cache2.AppSettingProvider;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.cbox.CBox;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.dev.smartdoor.SmartDoorDevice;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 家庭页面微件设置
 */
public class FamilyWidgetSettings {
    /**
     * Key suffixes, joined after the family ID by toSettingKey.
     */
    private static final String IS_SHOWN = "_widget_isshow";
    private static final String COMMON_ID = "_widget_common_id";
    private static final String IS_INIT = "_widget_init";

    /**
     * 设置微件是否可见
     *
     * @param isShown 是否可见
     */
    public static void setWidgetShown(boolean isShown) {
        AppSettingProvider.getSettings().putBoolean(1, IAppSettingManager.ModuleType.FAMILY, toSettingKey(IS_SHOWN), isShown);
    }

    /**
     * 获取要在微件中显示的项目，包括设备及场景
     *
     * @param ids 由设备ID组成的字符串，以逗号分隔
     * @return 设备列表
     */
    public static List<Object> getWidgetEntries(String ids) {
        // Returns null, not an empty list, when there are no display items at all.
        List<Object> items = HomeZoneItemUtils.getDisplayItems();
        if (items == null || items.isEmpty()) {
            return null;
        }

        String[] idArr = null;
        try {
            if (ids != null) {
                idArr = ids.split(",");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<Object> entries = new ArrayList<>();
        if (TextUtils.isEmpty(ids) || idArr == null || idArr.length == 0) {
            if (needsWidgetInit()) {
                // 微件需要初始化时，选择前4项添加到微件中；其中，门锁优先级最高
                DeviceBase device = HomeZoneItemUtils.getDoorLock();
                if (device != null) {
                    entries.add(device);
                }
                for (Object item : items) {
                    if (entries.size() == 4) {
                        break;
                    }
                    if (item instanceof DeviceBase) {
                        device = (DeviceBase) item;
                        if (!isWidgetTarget(device) || device instanceof DoorLock || device instanceof SmartDoorDevice) {
                            continue;
                        }
                    }
                    entries.add(item);
                }
            }
            // Joins device IDs and scene IDs with commas; devices "a" and "b" and scene 7 give
            // "a,b,7".
            StringBuffer sb = new StringBuffer();
            for (Object entry : entries) {
                if (entry instanceof DeviceBase) {
                    sb.append(((DeviceBase) entry).id);
                    sb.append(",");
                }
                if (entry instanceof ControlScene) {
                    sb.append(((ControlScene) entry).sceneId);
                    sb.append(",");
                }
            }
            // When nothing was picked, for example once initialization is done, an empty list is
            // returned and nothing is saved.
            if (TextUtils.isEmpty(sb)) {
                return entries;
            }
            sb.delete(sb.length() - 1, sb.length());
            saveWidgetIds(sb.toString().trim());
        } else {
            if (ids != null && idArr != null) {
                // Output follows the order of the saved IDs, and IDs with no match are dropped. A
                // device whose ID matches but is not a widget target is still left out. Scenes are
                // matched by the string form of sceneId.
                for (String txt : idArr) {
                    for (Object item : items) {
                        if (item instanceof DeviceBase) {
                            DeviceBase device = (DeviceBase) item;
                            if (!isWidgetTarget(device)) {
                                continue;
                            }
                            if (device.id.equals(txt)) {
                                entries.add(item);
                                break;
                            }
                        }
                        if (item instanceof ControlScene) {
                            ControlScene scene = (ControlScene) item;
                            if (("" + scene.sceneId).equals(txt)) {
                                entries.add(item);
                                break;
                            }
                        }
                    }
                }
            }
        }
        return entries;
    }

    /**
     * 获取微件是否可见
     *
     * @return true - 是
     */
    public static boolean isWidgetShown() {
        // Defaults to shown when nothing is stored.
        return AppSettingProvider.getSettings().getBoolean(1, IAppSettingManager.ModuleType.FAMILY, toSettingKey(IS_SHOWN), true);
    }

    /**
     * 保存要在微件中添加的ID列表
     *
     * @param ids 微件里的ID列表
     */
    public static void saveWidgetIds(String ids) {
        AppSettingProvider.getSettings().putString(1, IAppSettingManager.ModuleType.FAMILY, toSettingKey(COMMON_ID), ids);
    }

    /**
     * 获取已保存的微件ID列表，以逗号分隔
     */
    public static String getWidgetCommonId() {
        return AppSettingProvider.getSettings().getString(1, IAppSettingManager.ModuleType.FAMILY, toSettingKey(COMMON_ID));
    }

    /**
     * True only for an exact match with one of the saved comma-separated IDs; false when nothing
     * is saved.
     */
    public static boolean containsWidgetId(String id) {
        String commonIds = getWidgetCommonId();
        String[] idArr = null;
        try {
            if (commonIds != null) {
                idArr = commonIds.split(",");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (idArr == null) {
            return false;
        }

        for (String s : idArr) {
            if (s.equals(id)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 标记微件是已经初始化过
     */
    public static void setWidgetInitialized() {
        AppSettingProvider.getSettings().putBoolean(1, IAppSettingManager.ModuleType.FAMILY, toSettingKey(IS_INIT), true);
    }

    private static String toSettingKey(String key) {
        return FamilyStorage.getFamilyId() + key;
    }

    /**
     * Null devices, CBox devices, IPC cameras and any device whose category's parent type is
     * Sensor are excluded from the widget.
     */
    private static boolean isWidgetTarget(DeviceBase device) {
        if (device != null) {
            if (device instanceof CBox
                    || device instanceof BaseIPC
                    || device.category.parentType() == CategoryType.Sensor) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * 微件是否需要初始化
     *
     * @return true - 需要
     */
    public static boolean needsWidgetInit() {
        // The flag defaults to false, so a family that has never been initialized reports that it
        // needs initialization.
        return !AppSettingProvider.getSettings().getBoolean(1, IAppSettingManager.ModuleType.FAMILY, toSettingKey(IS_INIT), false);
    }
}
