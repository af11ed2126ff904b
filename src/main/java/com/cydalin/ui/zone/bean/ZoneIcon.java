/*
 * Maps a zone's stored icon code to a large and a small drawable. Codes are matched against each
 * constant's declaration position, from HOME at 0 to LUOJIQUYU at 25. Reordering or inserting
 * constants therefore changes which icon existing codes show. The name string plays no part in the
 * lookup, and both getZoneIcon overloads fall back to HOME.
 */
package com.cydalin.ui.zone.bean;

import android.text.TextUtils;

import com.cydalin.spotmau.R;

public enum ZoneIcon {
    HOME("home", R.drawable.zone_icon_home, R.drawable.zone_icon_home_s),
    DOOR("door", R.drawable.zone_icon_door, R.drawable.zone_icon_door_s),
    SOFA("sofa", R.drawable.zone_icon_sofa, R.drawable.zone_icon_sofa_s),
    BEDROOM("bedroom", R.drawable.zone_icon_bedroom, R.drawable.zone_icon_bedroom_s),
    BOOKROOM("bookroom", R.drawable.zone_icon_bookroom, R.drawable.zone_icon_bookroom_s),
    BATHROOM("bathroom", R.drawable.zone_icon_bathroom, R.drawable.zone_icon_bathroom_s),
    KITCHEN("kitchen", R.drawable.zone_icon_kitchen, R.drawable.zone_icon_kitchen_s),
    RESTAURANT("restaurant", R.drawable.zone_icon_restaurant, R.drawable.zone_icon_restaurant_s),
    BALCONY("balcony", R.drawable.zone_icon_balcony, R.drawable.zone_icon_balcony_s),
    BABYROOM("babyroom", R.drawable.zone_icon_babyroom, R.drawable.zone_icon_babyroom_s),
    BATH("bath", R.drawable.zone_icon_bath, R.drawable.zone_icon_bath_s),
    GENKAN("genkan", R.drawable.zone_icon_genkan, R.drawable.zone_icon_genkan_s),
    COATROOM("coatroom", R.drawable.zone_icon_coatroom, R.drawable.zone_icon_coatroom_s),
    STORAGE("storage", R.drawable.zone_icon_storage, R.drawable.zone_icon_storage_s),
    FITTINGROOM("fittingroom", R.drawable.zone_icon_fittingroom, R.drawable.zone_icon_fittingroom_s),
    ENTERTAINMENT("entertainment", R.drawable.zone_icon_entertainment, R.drawable.zone_icon_entertainment_s),
    ACTIVITYROOM("activityroom", R.drawable.zone_icon_activityroom, R.drawable.zone_icon_activityroom_s),
    ROOM("room", R.drawable.zone_icon_room, R.drawable.zone_icon_room_s),
    GARAGE("garage", R.drawable.zone_icon_garage, R.drawable.zone_icon_garage_s),
    BASEMENT("basement", R.drawable.zone_icon_basement, R.drawable.zone_icon_basement_s),
    SWIMMINGPOOL("swimmingpool", R.drawable.zone_icon_swimmingpool, R.drawable.zone_icon_swimmingpool_s),
    ELEVATOR("elevator", R.drawable.zone_icon_elevator, R.drawable.zone_icon_elevator_s),
    SECOND_FLOOR("second floor", R.drawable.zone_icon_second_floor, R.drawable.zone_icon_second_floor_s),
    GARDEN("garden", R.drawable.zone_icon_garden, R.drawable.zone_icon_garden_s),
    PATIO("patio", R.drawable.zone_icon_patio, R.drawable.zone_icon_patio_s),
    LUOJIQUYU("luojiquyu", R.drawable.zone_icon_luojiquyu, R.drawable.zone_icon_luojiquyu_s);

    /**
     * Text label returned by getName. Neither lookup uses it.
     */
    private final String name;
    /**
     * Large drawable returned by getBig. smallDayN holds the small one returned by getSmall.
     */
    private final int bigDay;
    private final int smallDayN;

    ZoneIcon(String name, int bigDay, int smallDayN) {
        this.name = name;
        this.bigDay = bigDay;
        this.smallDayN = smallDayN;
    }

    public static ZoneIcon getZoneIcon(String objCode) {
        // Null, empty or non-numeric text such as "abc" leaves type at 0, which selects HOME. "3"
        // parses to 3 and selects BEDROOM.
        int type = 0;
        if (!TextUtils.isEmpty(objCode)) {
            try {
                type = Integer.valueOf(objCode);
            } catch (Exception e) {
                type = 0;
            }
        }

        // Linear scan by ordinal. A number outside 0 to 25, such as -1 or 99, matches nothing and
        // falls through to HOME.
        for (ZoneIcon obj :
                ZoneIcon.values()) {
            if (obj.ordinal() == type) {
                return obj;
            }
        }

        return ZoneIcon.HOME;
    }

    /**
     * Same ordinal lookup for a code that is already numeric, with the same HOME fallback.
     */
    public static ZoneIcon getZoneIcon(int type) {
        for (ZoneIcon obj :
                ZoneIcon.values()) {
            if (obj.ordinal() == type) {
                return obj;
            }
        }

        return ZoneIcon.HOME;
    }

    public int getBig() {
        return bigDay;
    }

    public String getName() {
        return name;
    }

    public int getSmall() {
        return smallDayN;
    }
}
