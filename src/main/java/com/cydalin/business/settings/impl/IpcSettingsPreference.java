/*
 * Stores one IPC device setting as a string in its own private preference file, separate from the
 * main settings file, and reads it back by parsing that string with Gson.
 */
package com.cydalin.business.settings.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.cydalin.business.settings.bean.IPCSettingBean;
import com.cydalin.common.util.StringUtils;
import com.cydalin.main.AppContext;

/**
 * Ipc设备设置
 */
public class IpcSettingsPreference {

    private static final String TAG = IpcSettingsPreference.class.getSimpleName();

    private final String SHARE_NAME = "ezu_ipc_settings_preference";
    public final String KEY_IPC_SETTING = "ipc_setting";

    private SharedPreferences mSettingsPreference;

    public IpcSettingsPreference() {
        mSettingsPreference = AppContext.getInstance().getApplication().getSharedPreferences(SHARE_NAME, Context
                .MODE_PRIVATE);
    }

    /**
     * Saves the IPC Setting
     */
    public void saveIpcSetting(IPCSettingBean ipcSettingBean) {
        // commit writes synchronously. The stored text comes from StringUtils.object2string, while
        // getIpcSetting parses it as Gson JSON for IPCSettingBean.
        mSettingsPreference.edit().putString(KEY_IPC_SETTING, StringUtils.object2string(ipcSettingBean)).commit();
    }

    /**
     * Get the IPC Setting
     *
     * @return IPCSettingBean
     */
    public IPCSettingBean getIpcSetting() {
        IPCSettingBean ipcSettingBean = null;
        String strIpcSetting = mSettingsPreference.getString(KEY_IPC_SETTING, "");
        // Returns null when nothing has been saved, since the default is the empty string.
        if (!TextUtils.isEmpty(strIpcSetting)) {
            Gson gson = new Gson();
            ipcSettingBean = gson.fromJson(strIpcSetting, IPCSettingBean.class);
        }
        return ipcSettingBean;
    }

    /**
     * clear
     */
    public void clear() {
         // Removes every key in this preference file, not only ipc_setting.
         mSettingsPreference.edit().clear().commit();
    }
}
