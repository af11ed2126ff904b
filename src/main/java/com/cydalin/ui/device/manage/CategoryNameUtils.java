/*
 * Maps a device category to the display name stored in the app config, with one config getter per
 * category, so every label comes from configuration and not from fixed text. Paired categories
 * share a getter: both doorbell kinds read the doorbell name and both lock kinds read the
 * door-lock name. Any category without its own case falls back to the config's default name.
 */
package com.cydalin.ui.device.manage;

import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.main.App;

public class CategoryNameUtils {
    public static String getCategoryName(CategoryType category) {
        String text;
        // Switching on a null category throws NullPointerException before any case runs, so
        // callers must pass a non-null value.
        switch (category) {
            case MDB:
                text = App.getInstance().getConfig().getMdbName();
                break;
            case Curtain:
                text = App.getInstance().getConfig().getCurtainName();
                break;
            case SensorInfrared:
                text = App.getInstance().getConfig().getSensorInfraredName();
                break;
            case IPC:
                text = App.getInstance().getConfig().getIpcName();
                break;
            case SensorDoorContact:
                text = App.getInstance().getConfig().getDoorContactName();
                break;
            case CentralBox:
                text = App.getInstance().getConfig().getCentralBoxName();
                break;
            case Outlet:
                text = App.getInstance().getConfig().getOutletName();
                break;
            case Switcher:
                text = App.getInstance().getConfig().getSwitcherName();
                break;
            case DoorbellYW:
            case Doorbell:
                text = App.getInstance().getConfig().getDoorbellName();
                break;
            case DoorLockYW:
            case DoorLock:
                text = App.getInstance().getConfig().getDoorLockName();
                break;
            default:
                String prefex = App.getInstance().getConfig().getDefaultName();
                return prefex;
        }
        return text;
    }
}
