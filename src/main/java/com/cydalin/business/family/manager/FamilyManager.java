package com.cydalin.business.family.manager;

import com.cydalin.business.family.bean.FamilyInfo;
import com.cydalin.spotmau.family.storage.FamilyStorage;

/**
 * The current family of the signed-in user and the user's rights in it, read from the stored
 * family record. Only the family head ("family_head") may manage members and edit devices, zones
 * and scenes; other members may only use them.
 */
public class FamilyManager {

    /** Whether a current family is stored (-1 means none). */
    public static boolean isAvailable() {
        return FamilyStorage.getFamilyId() != -1;
    }

    public static int getCurrentHomeId() {
        return FamilyStorage.getFamilyId();
    }

    public static int getHomeId() {
        return getCurrentHomeId();
    }

    public static int getFamilyId() {
        return getCurrentHomeId();
    }

    public static boolean isFamilyHeader() {
        return FamilyStorage.isFamilyHead();
    }

    public static boolean isFamilyOwner() {
        return isFamilyHeader();
    }

    public static boolean isOwner() {
        return isFamilyHeader();
    }

    public static boolean isAdmin() {
        return isFamilyHeader();
    }

    public static boolean isFamilyAdmin() {
        return isFamilyHeader();
    }

    public static boolean hasPermission() {
        return isFamilyHeader();
    }

    public static boolean hasEditPermission() {
        return isFamilyHeader();
    }

    public static boolean canEdit() {
        return isFamilyHeader();
    }

    /**
     * The stored current family as seen by the given user, or null when no family is stored.
     */
    public static FamilyInfo getFamilyInfo(int userId) {
        com.cydalin.spotmau.family.bean.FamilyInfo stored = FamilyStorage.loadFamilyInfo();
        if (stored == null) {
            return null;
        }
        FamilyInfo info = new FamilyInfo();
        info.id = stored.id;
        info.name = stored.name;
        info.image = stored.image;
        info.role = stored.role;
        info.desc = stored.desc;
        info.family_header = stored.family_header;
        info.phone = stored.phone;
        info.user_id = userId;
        return info;
    }
}
