/*
 * Defines the callback for device data changes, a nested readiness signal, and string helpers that
 * add, strip or detect a leading '?' marker on field names.
 */
package com.cydalin.spotmau.coredev.api;

import com.cydalin.common.json.JsonRequest2;

public interface DeviceEventListener {

    interface Notifiable {
        void notifyReady();
    }

    /**
     * 设备数据变化
     * @param deviceId      设备Id
     * @param prop          设备属性变化的field
     * @param content       设备属性变化后的全集
     */
    void notifyEvent(int eventType, String deviceId, String prop, JsonRequest2 content);


    /**
     * query the prefix
     */
    final class QueryPrefix {
        /**
         * A '?' is always prepended, even if one is already there, so two calls turn 'x' into
         * '??x'.
         */
        public final static String addPrefix(String field) {
            return "?" + field;
        }
        public final static String removePrefix(String field) {
            // Only a leading '?' is stripped, and indexOf finds that first one, so '??a' becomes
            // '?a' and 'a?b' comes back unchanged; a null field throws NullPointerException here
            // and in hasPrefix.
            if (field.startsWith("?")){
                return field.substring(field.indexOf("?") + 1);
            }
            return field;
        }
        public final static boolean hasPrefix(String field) {
            return field.startsWith("?");
        }
    }

}
