/*
 * Reads and writes login state in app settings: the captcha token, login name and login password,
 * plus the current user loaded from the user database. The password is stored as hex text of bytes
 * encrypted by StaCipher with StaCipher.keyToken. getLoginPassword reverses this by hex-decoding
 * and then decrypting, so the two methods must stay in step or stored values cannot be read back.
 * getCurrentUser attaches the token from UserSettings to the database record, and getCurrentUserId
 * builds on getCurrentUser.
 */
package com.cydalin.spotmau.user.utils;

import android.text.TextUtils;

import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.cache2.AppSettingProvider;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.user.db.UserDbManager;
import com.cydalin.spotmau.util.UserSettings;
import app.crypto.StaCipher;

public class TokenUtils extends UserSettings {
    private static final String TAG = "TokenUtils";

    public static void setCaptchaToken(String token) {
        AppSettingProvider.getSettings().putString(0, IAppSettingManager.ModuleType.USER,"captchaToken", token);
    }


    public static void setLoginName(String name) {
        AppSettingProvider.getSettings().putString(0, IAppSettingManager.ModuleType.USER,"login_name", name);
    }

    public static User getCurrentUser() {
        User user = UserDbManager.getCurrentUser();
        // A record with user_id of 0 or below counts as no logged-in user, giving null here and -1
        // from getCurrentUserId.
        if (null != user && user.user_id > 0) {
            // The token on the returned object comes from settings, replacing whatever the
            // database record held.
            user.user_token = UserSettings.getUserToken();
            return user;
        }

        return null;
    }

    public static String getLoginName() {
        return AppSettingProvider.getSettings().getString(0, IAppSettingManager.ModuleType.USER,"login_name");
    }

    public static String getLoginPassword() {
        String pwd = AppSettingProvider.getSettings().getString(0, IAppSettingManager.ModuleType.USER,"login_password");
        // Only non-empty values are decoded; a null or empty value is returned as stored.
        if (null != pwd && !TextUtils.isEmpty(pwd)) {
            try {
                byte[] encryptRaw = StringUtils.hexToBytes(pwd);
                return StaCipher.decryptToString(encryptRaw, StaCipher.keyToken);
            } catch (Exception e) {
                SpLogger.logDebug(TAG, e.getMessage());
            }
        }
        return pwd;
    }

    public static String getCaptchaToken() {
        return AppSettingProvider.getSettings().getString(0, IAppSettingManager.ModuleType.USER,"captchaToken");
    }

    public static int getCurrentUserId() {
        User user = getCurrentUser();
        // -1 signals that there is no current user.
        return user!=null?user.user_id:-1;
    }




    public static void setLoginPassword(String pwd) {
        // A null or empty password is written as given, without encryption.
        if (null != pwd && !TextUtils.isEmpty(pwd)) {
            try {
                byte[] encryptRaw  = StaCipher.encryptWithRawKey(pwd, StaCipher.keyToken);
                String encryptStr = StringUtils.bytesToHex(encryptRaw);
                pwd = encryptStr;
            } catch (Exception e) {
                // If encryption throws, the message is logged and pwd keeps its incoming value for
                // the write below.
                SpLogger.logDebug(TAG, e.getMessage());
            }
        }
        AppSettingProvider.getSettings().putString(0,  IAppSettingManager.ModuleType.USER,"login_password", pwd);
    }
}
