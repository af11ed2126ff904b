/*
 * Keeps the main app settings in the private preference file ezu_settings_preference: the device
 * group type as an int code, the temperature unit, the sound, vibrate and message switches, and
 * the cbox and SSID objects as Gson JSON. Every save commits synchronously. Getters fall back for
 * unset keys to Cen for the unit, true for the three switches, null for the JSON objects, and -1
 * as the group code. AppSettingManager and RingingAndVibrateOpr each build their own instance over
 * this one file, so writes through either are visible to both.
 */
package com.cydalin.business.settings.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.cydalin.business.settings.bean.CBox;
import com.cydalin.spotmau.settings.bean.GroupType;
import com.cydalin.business.settings.bean.SsidSettingBean;
import com.cydalin.common.util.LogUtils;
import com.cydalin.main.AppContext;

import java.util.Map;

public class SettingsPreference {
    /**
     * These key strings match AppSettingManager's constants, so the getAll map it queries uses the
     * same names.
     */
    public static final String DEV_GROUP_TYPE = "dev_group_type";
    public static final String TEMP_UNIT = "temp_unit";
    public static final String RINGING = "ringing";
    public static final String VIBRATE = "vibrate";
    public static final String MESSAGE = "message";
    public static final String KEY_CBOX="cbox";
    public static final String KEY_SSID="ssid";
    /**
     * Only C_TEMP_UNIT is used in this class, as the default unit.
     */
    public static final String F_TEMP_UNIT = "Fah";
    public static final String C_TEMP_UNIT = "Cen";

    private SharedPreferences mSettingsPreference;

    private static final String TAG = SettingsPreference.class.getSimpleName();



    public SettingsPreference() {
        mSettingsPreference = AppContext.getInstance().getApplication().getSharedPreferences("ezu_settings_preference", Context
                .MODE_PRIVATE);
    }

    public void saveDeviceGroupTypeSetting(GroupType type) {
        LogUtils.d(TAG, "saveDeviceGroupType=" + type);
        if (mSettingsPreference != null) {
            SharedPreferences.Editor editor = mSettingsPreference.edit();
            // Stores the numeric code, so type must be non-null. getDeviceGroupTypeSetting turns
            // the code back into a type through GroupType.valueOf.
            editor.putInt(DEV_GROUP_TYPE, type.getCode());
            editor.commit();
        }
    }

    public void saveTempUnitSetting(String unitType) {
        LogUtils.d(TAG, "saveTempUnitSetting:unit=" + unitType);
        if (mSettingsPreference != null) {
            SharedPreferences.Editor editor = mSettingsPreference.edit();
            editor.putString(TEMP_UNIT, unitType);
            editor.commit();
        }
    }

    public void saveSoundSetting(boolean isSound) {
        LogUtils.d(TAG, "saveSoundSetting:isSound=" + isSound);
        if (mSettingsPreference != null) {
            SharedPreferences.Editor editor = mSettingsPreference.edit();
            editor.putBoolean(RINGING, isSound);
            editor.commit();
        }
    }

    public void saveVibrateSetting(boolean isVibrate) {
        LogUtils.d(TAG, "saveVibrateSetting:isVibrate=" + isVibrate);
        if (mSettingsPreference != null) {
            SharedPreferences.Editor editor = mSettingsPreference.edit();
            editor.putBoolean(VIBRATE, isVibrate);
            editor.commit();
        }
    }

    public GroupType getDeviceGroupTypeSetting() {
        GroupType type = GroupType.Default;
        if (mSettingsPreference != null) {
            // An unsaved type reads as -1 and is passed to GroupType.valueOf as it is. The Default
            // fallback applies only when there is no preference object.
            int x = mSettingsPreference.getInt(DEV_GROUP_TYPE, -1);

            type = GroupType.valueOf(x);
        }
        LogUtils.d(TAG, "getDeviceGroupTypeSetting=" + type);
        return type;
    }

    public String getTempUnitSetting() {
        String tempUnit = C_TEMP_UNIT;
        if (mSettingsPreference != null) {
            // Returns "Cen" until a unit has been saved. The stored string is not checked against
            // the two unit constants.
            tempUnit = mSettingsPreference.getString(TEMP_UNIT, C_TEMP_UNIT);
        }
        LogUtils.d(TAG, "getTempUnitSetting:temp_unit=" + tempUnit);
        return tempUnit;
    }

    public boolean getSoundSetting() {
        boolean isSound = true;
        if (mSettingsPreference != null) {
            // The sound, vibrate and message switches all default to true, so a fresh install
            // treats them as on.
            isSound = mSettingsPreference.getBoolean(RINGING, true);
        }
        LogUtils.d(TAG, "getSoundSetting:sound_on=" + isSound);
        return isSound;
    }

    public boolean getVibrateSetting() {
        boolean isVibrate = true;
        if (mSettingsPreference != null) {
            isVibrate = mSettingsPreference.getBoolean(VIBRATE, true);
        }
        LogUtils.d(TAG, "getVibrateSetting:vibrate_on=" + isVibrate);
        return isVibrate;
    }

    public boolean getMsgNoticeSetting() {
        boolean isOn = true;
        if (mSettingsPreference != null) {
            isOn = mSettingsPreference.getBoolean(MESSAGE, true);
        }
        LogUtils.d(TAG, "getMsgNoticeOnSetting:" + isOn);
        return isOn;
    }

    public void saveMsgNoticeSetting(boolean isReceive) {
        LogUtils.d(TAG, "saveMessageSetting:isReceive=" + isReceive);
        if (mSettingsPreference != null) {
            SharedPreferences.Editor editor = mSettingsPreference.edit();
            editor.putBoolean(MESSAGE, isReceive);
            editor.commit();
        }
    }

    /**
     * Saves the cbox.
     */
    public void saveCBox(CBox cbox) {
        // cbox.toString() runs before any other step, so a null cbox throws NullPointerException.
        LogUtils.d(TAG, "saveMessageSetting:isReceive=" + cbox.toString());
        SharedPreferences.Editor editor = null;
        if (null != mSettingsPreference) {
            editor = mSettingsPreference.edit();
            Gson gson = new Gson();
            String strCbox = gson.toJson(cbox, CBox.class);
            editor.putString(KEY_CBOX, strCbox);
            editor.commit();
        }
    }

    /**
     * Gets the saved cbox.
     *
     * @return cbox
     */
    public CBox getCBox() {
        CBox cbox = null;
        // Returns null when nothing is stored; otherwise the JSON is parsed back into CBox with
        // Gson.
        String strCbox = mSettingsPreference.getString(KEY_CBOX, "");
        if (!TextUtils.isEmpty(strCbox)) {
            Gson gson = new Gson();
            cbox = gson.fromJson(strCbox, CBox.class);
        }
        return cbox;
    }

    public void saveSsidSetting(SsidSettingBean ssidSetting){
        if (mSettingsPreference != null) {
            SharedPreferences.Editor editor = mSettingsPreference.edit();
            Gson gson = new Gson();
            String strSsid = gson.toJson(ssidSetting, SsidSettingBean.class);
            // commit is chained on the editor, so the write happens right away, as in the other
            // save methods.
            editor.putString(KEY_SSID, strSsid).commit();
        }
    }

    public SsidSettingBean getSsidSetting(){
        SsidSettingBean ssidSetting = null;
        // Read the same way as getCBox: the empty default means nothing was saved, which gives
        // null.
        String strSsid = mSettingsPreference.getString(KEY_SSID, "");
        if (!TextUtils.isEmpty(strSsid)) {
            Gson gson = new Gson();
            ssidSetting = gson.fromJson(strSsid, SsidSettingBean.class);
        }
        return ssidSetting;

    }


    /**
     * Returns every stored entry as a map, or null when there is no preference object.
     * AppSettingManager reads request keys from this map.
     */
    public Map getAll(){
        Map  m = null;
        if (mSettingsPreference != null) {
            m = mSettingsPreference.getAll();
        } else {
            LogUtils.d(TAG,"getAll is null");
        }
        return m;
    }

}
