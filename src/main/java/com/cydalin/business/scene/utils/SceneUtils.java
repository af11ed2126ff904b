/*
 * Maps the thirteen scene icon names to drawable resource ids and to Chinese display labels, and
 * converts between a name and its position in the list. getIconNameList fixes the order. The
 * position methods, getIconListIds and any index a caller keeps all depend on that order, so a new
 * icon must be appended to the list and given a branch in both lookup chains.
 */
package com.cydalin.business.scene.utils;

import com.cydalin.spotmau.R;

import java.util.ArrayList;
import java.util.List;

public class SceneUtils {

   /**
    * Builds a fresh list on every call, so callers may change it. Index i is the position that
    * getCNameByPosition reads and getPositionByName returns.
    */
   public static List<String> getIconNameList() {
        List<String> list = new ArrayList();
        list.add("icon_lights_on");
        list.add("icon_lights_off");
        list.add("icon_sleep");
        list.add("icon_get_up");
        list.add("icon_go_home");
        list.add("icon_leave_home");
        list.add("icon_work");
        list.add("icon_off_work");
        list.add("icon_vacation");
        list.add("icon_alarm");
        list.add("icon_not_alarm");
        list.add("icon_on_all");
        list.add("icon_off_all");
        return list;
    }

    public static List<Integer> getIconListIds() {
        List<Integer> list = new ArrayList();
        List<String> listStr = getIconNameList();
        for (String namme : listStr) {
            // Each id lands at the same index as its name, so the two lists line up one to one.
            list.add(getIdsByName(namme));
        }
        return list;
    }

    /**
     * 根据图片名称返回id
     * @param name 图片name
     * @return id
     */
    public static int getIdsByName(String name) {
        // Any name not matched below, including null, keeps this icon_lights_off default. equals
        // is called on the literal, so a null name does not throw.
        int id = R.drawable.icon_lights_off;
        if ("icon_lights_on".equals(name)) {
            id = R.drawable.icon_lights_on;
        } else if ("icon_lights_off".equals(name)) {
            id = R.drawable.icon_lights_off;
        } else if ("icon_sleep".equals(name)) {
            id = R.drawable.icon_sleep;
        } else if ("icon_get_up".equals(name)) {
            id = R.drawable.icon_get_up;
        } else if ("icon_go_home".equals(name)) {
            id = R.drawable.icon_go_home;
        } else if ("icon_leave_home".equals(name)) {
            id = R.drawable.icon_leave_home;
        } else if ("icon_work".equals(name)) {
            id = R.drawable.icon_work;
        } else if ("icon_off_work".equals(name)) {
            id = R.drawable.icon_off_work;
        } else if ("icon_vacation".equals(name)) {
            id = R.drawable.icon_vacation;
        } else if ("icon_alarm".equals(name)) {
            id = R.drawable.icon_alarm;
        } else if ("icon_not_alarm".equals(name)) {
            id = R.drawable.icon_not_alarm;
        } else if ("icon_on_all".equals(name)) {
            id = R.drawable.icon_on_all;
        } else if ("icon_off_all".equals(name)) {
            id = R.drawable.icon_off_all;
        }
        return id;
    }

    public static String getCNameByPosition(int position) {
        List<String> list = getIconNameList();
        // A position below 0 or above 12 makes list.get throw IndexOutOfBoundsException.
        String str = list.get(position);
        return getCNByName(str);
    }


    private static String getCNByName(String name) {
        // Unmatched names, including null, keep this default label, which is the one for
        // icon_lights_on.
        String cname = "灯全开";
        if ("icon_lights_on".equals(name)) {
            cname = "灯全开";
        } else if ("icon_lights_off".equals(name)) {
            cname = "灯全关";
        } else if ("icon_sleep".equals(name)) {
            cname = "睡眠";
        } else if ("icon_get_up".equals(name)) {
            cname = "起床";
        } else if ("icon_go_home".equals(name)) {
            cname = "回家";
        } else if ("icon_leave_home".equals(name)) {
            cname = "离家";
        } else if ("icon_work".equals(name)) {
            cname = "上班";
        } else if ("icon_off_work".equals(name)) {
            cname = "下班";
        } else if ("icon_vacation".equals(name)) {
            cname = "休假旅行";
        } else if ("icon_alarm".equals(name)) {
            cname = "布防";
        } else if ("icon_not_alarm".equals(name)) {
            cname = "撤防";
        } else if ("icon_on_all".equals(name)) {
            cname = "开关全开";
        } else if ("icon_off_all".equals(name)) {
            cname = "开关全关";
        }
        return cname;
    }

    public static int getPositionByName(String name){
        List<String> list = getIconNameList();
        // An unknown or null name leaves position at 0, the same value as icon_lights_on, so a
        // miss cannot be told apart from a match on the first entry. For example, "icon_work"
        // returns 6.
        int position = 0;
        for(int i = 0; i < list.size(); i++){
            if(list.get(i).equals(name)){
                position = i;
                return position;
            }
        }
        return position;
    }
}
