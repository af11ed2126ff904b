/*
 * Builds file paths for a user's avatar, the default avatar and the QR code image, and decides
 * from a stored MD5 whether the avatar file must be fetched again. Avatar paths sit in the
 * app-private "avatar" directory. The QR code path prefers the external pictures directory and
 * falls back to that private one. The MD5 is kept in app settings under "avatar_md5", so
 * setAvatarMD5 has to be called after a download before needUpdateAvatar can report the avatar as
 * current.
 */
package com.cydalin.spotmau.user.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.cache2.AppSettingProvider;
import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;

import java.io.File;

public class AvatarUtils {
    public static String getAvatarDir(){
        // getExternalFilesDir returns null when external storage is unavailable, so callers of
        // this method must handle a null result.
        File dir = App.getInstance().getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return dir != null ? dir.getPath() : null;
    }

    public static String getAvatarPath(int userId) {
        // For userId 42 this yields "<avatar root>/42_avatar.jpg", one file per user id.
        return getAvatarRootDir() + "/" + String.valueOf(userId) + "_avatar.jpg";
    }

    public static String getAvatarRootDir() {
        // Context.getDir creates the private directory if it does not exist yet, so the returned
        // path can be written to directly.
        String path = App.getInstance().getApplication().getDir("avatar", Context.MODE_PRIVATE).getPath();
        SpLogger.logDebug("AvatarUtils", "getAvatarRootDir=" + path);
        return path;
    }

    public static String getDefaultAvatarPath() {
        return getAvatarRootDir() + "/default_avatar.jpg";
    }

    /**
     * 根据头像地址和头像MD5，判断头像是否需要更新
     */
    public static boolean needUpdateAvatar(String avatarUrl, int userId, String newAvatarMD5) {
        // An empty URL or one containing "noavatar" means there is no custom avatar, so there is
        // nothing to download.
        if (TextUtils.isEmpty(avatarUrl) || avatarUrl.contains("noavatar")) {
            return false;
        }
        String path = getAvatarPath(userId);
        File avatarFile = new File(path);

        // The stored MD5 is a single value not keyed by userId, so it is compared against
        // whichever avatar was recorded last.
        String curMD5 = getAvatarMD5();

        SpLogger.logDebug("AvatarUtils", "checkIfNeedUpdateAvatar:newAvatarMD5=" + newAvatarMD5 + " " +
                "curMD5=" + curMD5);
        // An update is needed when the file is missing, when no MD5 was stored (getAvatarMD5 turns
        // null into ""), or when the hashes differ; a null newAvatarMD5 also makes equals false.
        if (!avatarFile.exists() || TextUtils.isEmpty(curMD5) || !curMD5.equals(newAvatarMD5)) {
            SpLogger.logDebug("AvatarUtils", "checkIfNeedUpdateAvatar:to update avatar");
            return true;
        }
        SpLogger.logDebug("AvatarUtils", "checkIfNeedUpdateAvatar:no need to update avatar");
        return false;
    }

    public static void setAvatarMD5(String md5) {
        SpLogger.logDebug("avatar", "setAvatarMD5:" + md5);
        AppSettingProvider.getSettings().putString(1, IAppSettingManager.ModuleType.USER, "avatar_md5", md5);
    }

    public static String getAvatarMD5() {
        String md5 = AppSettingProvider.getSettings().getString(1, IAppSettingManager.ModuleType.USER, "avatar_md5");
        if (null == md5) md5 = "";
        SpLogger.logDebug("avatar", "getAvatarMD5:" + md5);
        return md5;
    }

    public static String getQrCodePath(int userId) {
        String dir = getAvatarDir();
        // Falls back to the private avatar directory when external storage gives no directory.
        if (dir == null) dir = getAvatarRootDir();
        return dir + "/" + String.valueOf(userId) + "_2code.png";
    }
}
