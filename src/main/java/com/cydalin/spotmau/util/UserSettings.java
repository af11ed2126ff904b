/*
 * Static accessors for the current user's full id and token, stored under fixed keys in the user
 * module of the app settings from AppSettingProvider.
 */
package com.cydalin.spotmau.util;

import app.net.http.HttpHelper;

import com.cydalin.spotmau.cache2.AppSettingProvider;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;

public class UserSettings {

    public static void setCurUserFullId(String fullId) {
        AppSettingProvider.getSettings().putString(0, IAppSettingManager.ModuleType.USER, "cur_user_full_id", fullId);
    }
    public static void setSettingsValue(String userFullId){
        // Removes the app settings entry keyed by the given id.
        AppSettingProvider.getSettings().remove(userFullId);
    }

    public static String getCurUserFullId() {
        return AppSettingProvider.getSettings().getString(0, IAppSettingManager.ModuleType.USER, "cur_user_full_id");
    }

    public static String getSettingsValue() {
        return AppSettingProvider.getSettings().getSettingsTag();
    }

    public static void setUserToken(String userToken) {
        AppSettingProvider.getSettings().putString(0, IAppSettingManager.ModuleType.USER, "user_token", userToken);
        // The HTTP helper gets the same token, so the stored token and the request token change
        // together.
        HttpHelper.setAuthToken(userToken);    // 更新userToken
    }


    public static String getUserToken() {
        return AppSettingProvider.getSettings().getString(0, IAppSettingManager.ModuleType.USER, "user_token");
    }
}
