/*
 * Version checks and upgrade notifications for CBox firmware and the app, plus removal of a CBox
 * from local state. compareVersion is the shared comparison: checkCboxUpgrade tests a reported
 * firmware version against CBoxVersions.CBOX_LOWEST_VERSION, and isAppNeedUpgrade tests the
 * installed app version name against an offered one. The two send methods each broadcast an
 * explicit intent to the same receiver class in the sending context's package. removeCbox clears a
 * CBox from the usage-frequency cache, device registry, CoAP manager and device store.
 */
package com.cydalin.business.device.upgrade;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.math.BigInteger;

import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.AppInfoUtils;
import com.cydalin.spotmau.coredev.coap.CoapManager;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.store.DeviceStore;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.cbox.CBox;
import com.cydalin.spotmau.dev.cbox.payload.CBoxVersions;
import com.cydalin.spotmau.main.App;

import app.ui.FrequencySortCache;

/**
 * 设备升级相关判断类
 */


public class UpgradeValidator {

    /**
     * Action for the CBox firmware broadcast, sent with the extras device_id and cbox_curver.
     */
    private final static String ACTION_COMPANY_CBOX_UPGRADE = "com.cydalin.com.cbox.upgrade";

    /**
     * Receiver class name that both broadcasts target as their explicit component.
     */
    private static final String PAKCET_NAME = "com.cydalin.ui.usr.utils.CommonReceiver";

    private static final  String ACTION_APP_NEED_UPGRADE = "com.cydalin.com.cbox.app.need.upgrade";

    private static final String TAG = "ValidationService";

    /**
     * Fixed to true; no condition is evaluated.
     */
    public static boolean isUpgradeEnabled() {
        return true;
    }

    /**
     * True only when the minimum compares greater than cboxVer: a reported 1.9 against a minimum
     * of 2.0 gives a positive result and true, while a null cboxVer makes compareVersion return 0
     * and so false.
     */
    public static boolean checkCboxUpgrade(Context context, String cboxVer) {
        SpLogger.logDebug(TAG, "isCboxNeedUpgrade ver:"+cboxVer);
        /*如果CBOX发送的固件版本号,低于最低要求',则认为cbox版本过低,如果刚好等于,则认为高于最低要求*/
        if(compareVersion(CBoxVersions.CBOX_LOWEST_VERSION,cboxVer) > 0){
            return true;
        }
        return false;
    }

    public static void sendCboxUpgradeBroadcast(Context context, String device_id, String cboxVer){
        Intent intent = new Intent(ACTION_COMPANY_CBOX_UPGRADE);
        intent.putExtra("device_id",device_id);
        intent.putExtra("cbox_curver",cboxVer);
        // Setting the component makes the intent explicit, so only that receiver class in the
        // context's own package gets it.
        intent.setComponent(new ComponentName(context.getPackageName(), PAKCET_NAME));
        context.sendBroadcast(intent);
    }


    /**
     * 检查app版本是否需要升级
     * @param version  新的版本号
     * @return  true 需要升级， false 不需要升级
     */
    public static boolean isAppNeedUpgrade(String version) {
        SpLogger.logDebug(TAG, "isAppNeedUpgrade ver:"+version);
        if(version == null) {
            return false;
        }

        // Installed version goes first, so a negative result means the offered one is newer:
        // installed 1.2 against 1.2.1 gives -1 and true, 1.10 against 1.9 compares 10 with 9
        // numerically and gives false, and a null installed name gives 0 and false.
        int verCompare = compareVersion(AppInfoUtils.getVersionName(App.getInstance().getAppContext()),version);

        if(verCompare<0){
            return true;
        }
        return false;
    }

    public static void sendAppUpgradeBroadcast(Context context,String version){
        SpLogger.logDebug(TAG,"sendAppUpBroadcast:"+version);
        Intent intent = new Intent(ACTION_APP_NEED_UPGRADE);
        intent.putExtra("app_up_ver",version);
        intent.setComponent(new ComponentName(context.getPackageName(), PAKCET_NAME));
        context.sendBroadcast(intent);
    }

    /**
     * Compares dot-separated parts from left to right, as numbers when both parts are all digits
     * and as strings otherwise, and returns the first non-zero comparison result. When all shared
     * parts match, the longer version is greater, e.g.
     * "1.2" against "1.2.3" gives 2 - 3 = -1. Either argument null gives 0, treated as equal.
     */
    public static int compareVersion(String version1, String version2) {
        String[] parts1;
        String[] parts2;
        int j;
        if ((version1 == null) || (version2 == null))
            return 0;
        // split drops trailing empty strings, so "1.2." yields two parts and compares equal to
        // "1.2".
        parts1 = version1.split("\\.");
        parts2 = version2.split("\\.");
        int len = Math.min(parts1.length, parts2.length);
        int i = 0;
        j = 0;
        while (i < len) {
            if (parts1[i].matches("\\d+") && parts2[i].matches("\\d+")) {
                // BigInteger lets digit runs of any length compare numerically without overflow,
                // e.g. 12345678901234567890 against 9.
                j = new BigInteger(parts1[i]).compareTo(new BigInteger(parts2[i]));
            } else {
                // Parts that are not all digits compare lexicographically, so "10a" sorts before
                // "9a" because '1' < '9'; an empty part, as in "1..2", also takes this path.
                j = parts1[i].compareTo(parts2[i]);
            }
            if (j != 0)
                break;
            i++;
        }
        if (j == 0) {
            j = parts1.length - parts2.length;
        }
        return j;
    }


    public static void removeCbox(DeviceBase base){
        if(!(base instanceof CBox)){
            return;
        }
        CBox box = (CBox) base;
        // The frequency cache is null-checked before use, while the registry, CoAP manager and
        // store are called directly.
        if (FrequencySortCache.getInstance() != null) {
            FrequencySortCache.getInstance().removeFrequency(box.id);
        }
        DeviceCenter.getInstance().removeDevice(box.id);
        CoapManager.getInstance().onDeviceRemoved(box);
        DeviceStore.getInstance().deleteDevice(box.id);
    }


}
