/*
 * Reads and writes small pieces of login and device-setup state in app shared storage. The user
 * token goes through UserSettings, and every other value goes through AppSharedDataUtils as a pair
 * of storage file name and key. Account values such as name, password, captcha token and
 * third-party app user credentials share the file user. Per-user flags put the user id into the
 * file name, so each user gets separate first-login, unbound-device and Wi-Fi SSID records. A
 * getter reads back only what its setter wrote because both use the same file and key literals.
 */
package com.cydalin.business.user.utils;

import com.cydalin.common.util.AppSharedDataUtils;
import com.cydalin.spotmau.util.UserSettings;

public class TokenUtils {
	
	/**
	 * Holds the same text as AvatarUtils.dataFileName but is a separate field, so changing one
	 * does not change the other.
	 */
	public static String dataFileName = "ez_shared";
	/**
	 * 首次配置时需要填写的wifi ssid
	 */
	public static final String HOME_SSID = "home_ssid";
    public static final String OFFICE_SSID = "office_ssid";

    public static void setUserToken(String tokenValue) {
        UserSettings.setUserToken(tokenValue);
    }

    public static String getUserToken() {
        return UserSettings.getUserToken();
    }

    public static String getCaptchaToken() {
        return AppSharedDataUtils.getStringData("user", "captchaToken");
    }

    public static void setCaptchaToken(String tokenValue) {
        AppSharedDataUtils.setStringData("user", "captchaToken", tokenValue);
    }

    public static void setUsername(String tokenValue) {
        AppSharedDataUtils.setStringData("user", "user_name", tokenValue);
    }

    public static String getUsername() {
        return AppSharedDataUtils.getStringData("user", "user_name");
    }

    public static void setUserpwd(String tokenValue) {
        AppSharedDataUtils.setStringData("user", "user_password", tokenValue);
    }

    public static String getUserpwd() {
        return AppSharedDataUtils.getStringData("user", "user_password");
    }

    public static String getThirdAuthorizeToken() {
        // The third-party token and the category each use a file named the same as their key,
        // separate from the user file.
        return AppSharedDataUtils.getStringData("third_token", "third_token");
    }

    public static void setThirdAuthorizeToken(String tokenValue) {
        AppSharedDataUtils.setStringData("third_token", "third_token", tokenValue);
    }

    public static String getThirdcategory() {
        return AppSharedDataUtils.getStringData("third_type", "third_type");
    }

    public static void setThirdcategory(String tokenValue) {
        AppSharedDataUtils.setStringData("third_type", "third_type", tokenValue);
    }

    public static Boolean hasEverLogin(int userId) {
        // Example: user id 7 reads the file ez_shared_7_login with the key first_login;
        // setUserAlreadLogin sets it to true and nothing here sets it back.
        return AppSharedDataUtils.getBooleanData(dataFileName + "_" + userId + "_login", "first_login");
    }

    public static void setUserAlreadLogin(int userId) {
        AppSharedDataUtils.setBooleanData(dataFileName + "_" + userId + "_login", "first_login", true);
    }

    public static Boolean isExistUnboundDevice(int userId) {
        // Stored per user in ez_shared_<id>_unbound, so flags for different accounts on one device
        // do not mix.
        return AppSharedDataUtils.getBooleanData(dataFileName + "_" + userId + "_unbound", "unbound");
    }

    public static void setExistUnboundDevice(int userId, boolean had) {
        AppSharedDataUtils.setBooleanData(dataFileName + "_" + userId + "_unbound", "unbound", had);
    }

    // 三方登陆app_user_id
    public static void setAppUserId(String userId) {
        AppSharedDataUtils.setStringData("user", "app_user_id", userId);
    }

    public static String getAppUserId() {
        return AppSharedDataUtils.getStringData("user", "app_user_id");
    }

    // 三方登陆app_user_pwd
    public static void setAppUserPwd(String appUserPwd) {
        AppSharedDataUtils.setStringData("user", "app_user_pwd", appUserPwd);
    }

    public static String getAppUserPwd() {
        return AppSharedDataUtils.getStringData("user", "app_user_pwd");
    }

    public static boolean isFromSplash() {
        // Kept in the shared user file, so this flag is not tied to any user id, unlike the
        // per-user flags.
        return AppSharedDataUtils.getBooleanData("user", "from_splash");
    }

    public static void setIsFromSplash(boolean tokenValue) {
        AppSharedDataUtils.setBooleanData("user", "from_splash", tokenValue);
    }

    public static void setHomeSSIDByuser(int userId, String homessid) {
        // SSIDs are per user: user 7 uses the file user_7_ssid with the keys home_ssid and
        // office_ssid.
        AppSharedDataUtils.setStringData("user_" + userId + "_ssid", "home_ssid", homessid);
    }

    public static void setOfficeSSIDByuser(int userId, String officessid) {
        AppSharedDataUtils.setStringData("user_" + userId + "_ssid", "office_ssid", officessid);
    }

    public static String getHomeSSIDByuser(int userId) {
        return AppSharedDataUtils.getStringData("user_" + userId + "_ssid", "home_ssid");
    }

    public static String getOfficeSSIDByuser(int userId) {
        return AppSharedDataUtils.getStringData("user_" + userId + "_ssid", "office_ssid");
    }
}
