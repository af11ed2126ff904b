/*
 * Implements the app settings interface by passing reads and writes to SettingsPreference and by
 * answering JSON requests. getSystemSetting and showDeviceSettings parse a request with Gson into
 * SettingsRequest, act on its params, and hand the request's own action and thread to
 * buildResponse, which serializes a SettingsResponse. notifySettingsChanged goes the other way and
 * announces a settings map as a broadcast Intent.
 */
package com.cydalin.business.settings.impl;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.cydalin.business.settings.bean.CBox;
import com.cydalin.spotmau.settings.bean.GroupType;
import com.cydalin.business.settings.bean.SettingsRequest;
import com.cydalin.business.settings.bean.SettingsResponse;
import com.cydalin.business.settings.bean.SsidSettingBean;
import com.cydalin.business.settings.interfaces.IAppSettingManager;
import com.cydalin.common.util.LanguageHelper;
import com.cydalin.common.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSettingManager implements IAppSettingManager {
    /**
     * These key strings equal the ones SettingsPreference writes, so they pick values out of
     * getAll() and match request keys in getSystemSetting.
     */
    public static final String RINGING = "ringing";
    public static final String VIBRATE = "vibrate";
    public static final String TEMP_UNIT = "temp_unit";
    public static final String MESSAGE = "message";

    public static final String F_TEMP_UNIT = "Fah";
    public static final String C_TEMP_UNIT = "Cen";

    public static final String SSID_SETTING = "ssidSetting";

    private SettingsPreference mSettingsPreference;
    private Context mContext;
    private RingingAndVibrateOpr mRingingAndVibrateOpr;

    private static final String TAG = "AppSettingManager";

    public AppSettingManager(Context context) {
        // RingingAndVibrateOpr builds its own SettingsPreference over the same preference file, so
        // both see the same sound and vibrate switches.
        mContext = context;
        mSettingsPreference = new SettingsPreference();
        mRingingAndVibrateOpr = new RingingAndVibrateOpr(mContext);
    }

    @Override
    public void saveDeviceGroupType(GroupType type) {
        mSettingsPreference.saveDeviceGroupTypeSetting(type);
    }

    @Override
    public GroupType readDeviceGroupType() {
        return mSettingsPreference.getDeviceGroupTypeSetting();
    }

    @Override
    public void saveTempUnitSetting(String unitType) {
        mSettingsPreference.saveTempUnitSetting(unitType);
    }

    @Override
    public void saveSoundSetting(boolean isSound) {
        mSettingsPreference.saveSoundSetting(isSound);
    }

    @Override
    public void saveVibrateSetting(boolean isVibrate) {
        mSettingsPreference.saveVibrateSetting(isVibrate);
    }

    @Override
    public String getTempUnitSetting() {
        return mSettingsPreference.getTempUnitSetting();
    }

    @Override
    public boolean getSoundSetting() {
        return mSettingsPreference.getSoundSetting();
    }

    @Override
    public boolean getVibrateSetting() {
        return mSettingsPreference.getVibrateSetting();
    }


    @Override
    public boolean isMsgNoticeOn() {
        return mSettingsPreference.getMsgNoticeSetting();
    }

    @Override
    public void saveMsgNoticeSetting(boolean notice) {
        mSettingsPreference.saveMsgNoticeSetting(notice);
    }

    @Override
    public Map getAll() {
        return mSettingsPreference.getAll();
    }

    @Override
    public String getSystemSetting(String settingrequest) {
        LogUtils.d(TAG,"getSystemSetting request :" + settingrequest);
        Gson gson = new Gson();
        SettingsRequest mSettingRequest = gson.fromJson(settingrequest, SettingsRequest.class);
        int status = 200;
        String msg = "";
        Map<String, Object> map = new HashMap<String, Object>();
        String action = mSettingRequest.action;
        String thread = mSettingRequest.thread;
        String[] keys = mSettingRequest.params.values;
        // A null key array gives status -1 with no result. An empty array gives status 200 with an
        // empty result map.
        if (keys != null && !keys.equals("")) {
            for (int i = 0; i < keys.length; i++) {
                // Only keys that were actually saved are found, because getAll holds nothing for
                // unset keys. A stored "lang" entry wins over the locale lookup because it is
                // checked first. Keys that match neither are dropped without changing the status.
                // For example, values ["temp_unit", "lang", "foo"] return temp_unit only if it was
                // ever saved, lang always, and no foo.
                if (mSettingsPreference.getAll().containsKey(keys[i])) {
                    status = 200;
                    msg = "";
                    Object o = mSettingsPreference.getAll().get(keys[i]);
                    map.put(keys[i], o);
                } else if(keys[i].equals("lang")){
                    String lang = LanguageHelper.getLocalLang(mContext);
                    map.put("lang",lang);
                }
            }
        } else {
            status = -1;
            msg = "the response is wrong";
            map = null;
        }
        return buildResponse(status, msg, thread, action, map);
    }

    @Override
    public String showDeviceSettings(String settingRequest) {
        LogUtils.d(TAG,"showDeviceSettings request:" + settingRequest);
        Gson gson = new Gson();
        SettingsRequest mSettingRequest = gson.fromJson(settingRequest, SettingsRequest.class);
        int status = 200;
        String msg = "";
        String action = mSettingRequest.action;
        String thread = mSettingRequest.thread;
        boolean vibrate = mSettingRequest.params.vibrate;
        boolean ringing = mSettingRequest.params.ringing;
        // The flags are only requests. show also checks the phone's ringer mode and the stored
        // sound and vibrate switches before doing anything.
        mRingingAndVibrateOpr.show(ringing, vibrate);
        // The response always reports status 200 and carries no result, whatever show did.
        return buildResponse(status, msg, thread, action);
    }

    @Override
    public void notifySettingsChanged(Map<String, Object> settingMap) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("action", "EZ_APP_SET_SYSTEM_SETTING");
            // accumulate on a key that is not yet present stores the value as put would.
            obj.accumulate("params", settingMap);
            String data = obj.toString();
            LogUtils.d("notifySettingsChanged:data=" + data);
            // Receivers get the JSON text in the setting_data extra. If building the JSON throws,
            // the exception is printed and nothing is broadcast.
            Intent intent = new Intent("com.e1719.app.SETTINGS_CHANGED");
            intent.putExtra("setting_data", data);
            mContext.sendBroadcast(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    private String buildResponse(int status, String msg, String thread, String action) {
        return buildResponse(status, msg, thread, action, null);
    }

    private String buildResponse(int status, String msg, String thread, String action, Map<String, Object> map) {
        Gson gson = new Gson();
        SettingsResponse mSettingResponse = new SettingsResponse();
        mSettingResponse.action = action;
        mSettingResponse.thread = thread;
        mSettingResponse.status = status;
        mSettingResponse.msg = msg;
        // A null map leaves result unset, which is how both the no-result responses and the status
        // -1 case omit it.
        if(map != null){
            mSettingResponse.result = map;
        }
        String response = gson.toJson(mSettingResponse);
        LogUtils.d(TAG,"settingresponse :" + response);
        return response;
    }

    @Override
    public CBox getCBoxSetting() {
        // Returns null when no cbox has been saved yet.
        return mSettingsPreference.getCBox();
    }

    /**
     * Saves the cbox setting.
     */
    public void saveCBoxSetting(CBox cbox) {
        mSettingsPreference.saveCBox(cbox);
    }

    @Override
    public SsidSettingBean getSsid() {
        return mSettingsPreference.getSsidSetting();
    }

    @Override
    public void setSsid(SsidSettingBean ssidSetting) {
        mSettingsPreference.saveSsidSetting(ssidSetting);
    }
}
