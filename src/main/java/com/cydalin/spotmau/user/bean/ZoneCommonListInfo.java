/*
 * Area settings as a map from a string key to ZoneCommonInfo, each entry holding untyped show and
 * hide lists and a sort flag. getZoneCommonList returns this type, and SetZoneInfoRequest sends
 * the same map type back.
 */
package com.cydalin.spotmau.user.bean;

import java.util.List;
import java.util.Map;

/**
 * 类的用途 : 获取区域信息类
 */
public class ZoneCommonListInfo {

    public Map<String, ZoneCommonInfo> user_area_item;

    public static class ZoneCommonInfo {
        public List<Object> show;
        public List<Object> hide;
        public boolean sort;

        @Override
        public String toString() {
            return "ZoneCommonInfo{" +
                    "show=" + show +
                    ", hide=" + hide +
                    ", sort=" + sort +
                    '}';
        }
    }

    @Override
    public String toString() {
        // Map.toString calls each ZoneCommonInfo.toString, so every entry prints with its show,
        // hide and sort values.
        return "ZoneCommonListInfo{" +
                "user_area_item=" + user_area_item +
                '}';
    }
}
