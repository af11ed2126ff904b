/*
 * Holds a static format check for device serial numbers (SNs) per device category, plus a static
 * slot for one WifiConfigBean that callers set and read. isValidSn rejects empty input, then tests
 * length and the two characters at indexes 1–2 for lock and door categories. Any other category
 * accepts any 15-character SN except the fifteen-zero string.
 */
package com.cydalin.ui.device.scan;

import android.text.TextUtils;

import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.settings.bean.WifiConfigBean;

public class DeviceSnChecker {
    private static WifiConfigBean settings;
    public static boolean isValidSn(String sn, CategoryType categoryType){
       if(TextUtils.isEmpty(sn)){
           return false;
       }
       switch (categoryType){
           case SmartDoor:
              // For example, a 15-character SN whose characters 1–2 are "17" passes here, but it
              // fails the DoorLock case, which needs "01".
              return (sn.length()==15) && sn.substring(1,3).equals("17");
           case DoorLockYW:
           {
               return (sn.length()==15) && sn.substring(1,3).equals("15");
           }
           case DoorLock:
               if(sn.length() == 20
                       || sn.length() == 15) {
                   return sn.substring(1, 3).equals("01");
               }
               return false;
           default:
               return (sn.length()==15 && !sn.equals("000000000000000"));
       }
    }


    /**
     * 记录当前的设置
     */
    public static WifiConfigBean getSettings() {
        return settings;
    }

    public static void setSettings(WifiConfigBean settings) {
        DeviceSnChecker.settings = settings;
    }
}
