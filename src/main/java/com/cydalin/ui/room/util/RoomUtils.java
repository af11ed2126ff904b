/*
 * Static helpers for room and zone screens: finding a bound room's position in a list by id,
 * choosing the label shown for a zone group, and deciding whether the current user may manage a
 * device or scene. The permission check asks family storage first. Only then does it resolve the
 * item's group through the family device service and test that group against the current user.
 */
package com.cydalin.ui.room.util;

import com.cydalin.common.ControllableItem;
import com.cydalin.main.ApplicationHelper;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.zone.bean.ZoneBindUser;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.scene.bean.ControlScene;
import app.component.AppServices;

import java.util.List;

public class RoomUtils {


    /**
     * Scans the list and returns the position of the first entry whose id equals belongRoom, or -1
     * when the list is null, empty or has no match; for example, ids [4, 7, 7] with 7 give 1.
     */
    public static int findIndexById(int belongRoom, List<ZoneBindUser> roomInfos) {
        if (roomInfos == null || roomInfos.isEmpty()) {
            return -1;
        }
        int result = -1;
        for (int i = 0; i < roomInfos.size(); i++) {
            if (belongRoom == roomInfos.get(i).id) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Fixed groups share one localized default name instead of their stored groupName, and a null
     * group yields an empty string.
     */
    public static final String getGroupDisplayName(ZoneGroup zoneGroup) {
        if  (zoneGroup != null) {
            if (zoneGroup.isFixed()) {
                return ApplicationHelper.getInstance().getAppContext().getString(R.string.room_detail_name_default);
            } else {
                return zoneGroup.groupName;
            }
        } else {
            return "";
        }
    }

    /**
     * The family head may manage everything; otherwise the item's group must be fixed
     * or grant the current user access.
     */
    public static boolean isManageable(ControllableItem controlItem) {

        if (FamilyStorage.isFamilyHead()) {
            return true;
        }

        // Stays null for items that are neither devices nor scenes, and those items fall through
        // to false.
        ZoneGroup group = null;
        if (controlItem != null) {
            if (controlItem instanceof DeviceBase) {
                group = AppServices.getFamilyDeviceService().getZoneByName(((DeviceBase) controlItem).id);
            } else if (controlItem instanceof ControlScene) {
                group = AppServices.getFamilyDeviceService().findZoneById(((ControlScene) controlItem).sceneId);
            }
        }

        if (group != null) {
            if (group.isFixed()) {
                return true;
            }

            if (AppServices.getFamilyDeviceService().canManageGroup(group, AppServices.getUserManager().getCurrentUser())) {
                return true;
            }

            if (AppServices.getFamilyDeviceService().canControlGroup(group, AppServices.getUserManager().getCurrentUser())) {
                return true;
            }
        }


        return false;
    }

}
