/*
 * Reads typed values out of a message extension map whose values may be strings, Doubles, or
 * nested maps and lists. Every getter accepts a null map: string getters then return null, and
 * numeric getters return 0 or -1. getIntValue and getStringValue normalise numbers that arrive as
 * Double, so 53.0 reads as 53 or "53".
 */
package com.cydalin.business.message;

import android.text.TextUtils;

import app.url.UrlBuilder;

import java.util.ArrayList;
import java.util.Map;

/**
 * 消息扩展字段
 */
public class MessageFields {

    /**
     * Returns "" for null or empty input; otherwise the result is whatever
     * UrlBuilder.appendUserToken returns for the string.
     */
    public static String decodeBase64(String strBase64){
        if (TextUtils.isEmpty(strBase64)){
            return "";
        }

        return UrlBuilder.appendUserToken(strBase64);
    }

    public static String getCustomGo(Map<String, Object> extra) {

        // The value is cast directly, so a custom_go that is not a String throws
        // ClassCastException.
        return extra != null ? (String) extra.get("custom_go") : null;
    }

    /**
     * 获取show_url
     */
    public static String getShowUrl(Map<String, Object> extra) {
        return extra == null ? null : (String) extra.get("show_url");
    }

    public static int getHomeId(Map<String, Object> extra) {

        // getIntValue returns -1 for an absent, null or empty value, or one of another type; those
        // cases, and a stored -1, all map to 0. Example: home_id 12.0 gives 12.
        if(getIntValue(extra, "home_id")!=-1){
            return getIntValue(extra, "home_id");
        }

        return 0;
    }

    /**
     * 获取img_url
     */
    public static String getImgUrl(Map<String, Object> extra) {
        return extra != null ? (String)extra.get("img_url") : null;
    }

    public static int getType(Map<String, Object> extra){
        if(getIntValue(extra, "type")!=-1){
            return getIntValue(extra, "type");
        }
        return 0;
    }

    public static long getPayloadTime(Map<String, Object> extra){
        if (extra != null){
            // Follows payload, then infos, then infos again, then the first list element, then
            // time. The list must be an ArrayList and time must be a Double, which longValue
            // truncates. Any missing key, wrong type or empty list returns -1.
            Object obj  = extra.get("payload");
            if (obj instanceof Map){
                obj = ((Map)obj).get("infos");
                if (obj instanceof Map){
                    obj = ((Map)obj).get("infos");
                    if (obj instanceof ArrayList){
                        ArrayList<Object> infosList = (ArrayList<Object>)obj;
                        if (infosList.size()>0){
                            obj = infosList.get(0);
                            if (obj instanceof Map){
                                obj = ((Map)obj).get("time");
                                if (obj instanceof Double){
                                    return ((Double)obj).longValue();
                                }
                            }
                        }
                    }
                }
            }
        }
        return -1;
    }

    public static String getRuleId(Map<String, Object> extra) {

        return extra != null ? getStringValue(extra,"rule_id") : null;
    }

    private static String getStringValue(Map<String, Object> extra, String key) {
        // Starts as "" so that a null map, an absent key or a value of another type yields ""
        // rather than null. A Double is cut to int, so 75.0 becomes "75".
        String strValue = "";
        if (extra != null){
            Object value = extra.get(key);
            if (value != null){
                if (value instanceof String){
                    strValue = (String)value;
                } else if (value instanceof Double){
                    strValue = String.valueOf(((Double)value).intValue());
                }
            }
        }
        return strValue;
    }

    public static String getCapInfo(Map<String, Object> extra){
        return extra != null ? (String) extra.get("capinfo") : null;
    }

    private static int getIntValue(Map<String, Object> extra, String key){
        int intValue = -1;

        if (extra != null){
            Object value = extra.get(key);
            if (value != null){
                if (value instanceof String){
                    String strValue = (String)value;
                    if(!TextUtils.isEmpty(strValue)){
                        // parseInt throws NumberFormatException for a non-numeric string such as
                        // "abc", and nothing here catches it.
                        intValue = Integer.parseInt(strValue);
                    }
                } else if (value instanceof Double){
                    intValue = ((Double)value).intValue();
                }
            }
        }
        return intValue;
    }

}
