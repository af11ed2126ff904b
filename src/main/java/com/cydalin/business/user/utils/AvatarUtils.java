/*
 * Builds file paths for avatar and QR code images and decides whether a user's stored avatar must
 * be fetched again. Avatar files sit in the app-private avatar directory, one file per user id,
 * while QR images go to the external pictures directory when it is available.
 * checkIfNeedUpdateAvatar compares the server's MD5 with the value saved through setAvatarMD5, so
 * it reports no update only once a matching value has been stored.
 */
package com.cydalin.business.user.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.cydalin.common.util.AppSharedDataUtils;
import com.cydalin.common.util.LogUtils;
import com.cydalin.main.AppContext;

import java.io.File;

public class AvatarUtils {

	private static final String TAG = "AvatarUtils";
	public static String dataFileName = "ez_shared";
	
	public static String getAvatarRootDir() {
		Environment.getExternalStorageState();
		// getDir creates the directory if it is missing, and MODE_PRIVATE keeps it inside the
		// app's own storage.
		String rootDir = AppContext.getInstance().getApplication().getDir("avatar", Context.MODE_PRIVATE).getPath();
		LogUtils.d(TAG, "getAvatarRootDir=" + rootDir);
		return rootDir;
	}
	/**
	 * 保存二维码的位置
     */
	public static String getAlbumStorageDir() {
		File dir = AppContext.getInstance().getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// getExternalFilesDir returns null when shared storage is unavailable, so the internal
		// files directory is used instead.
		if (dir == null) {
			dir = AppContext.getInstance().getApplication().getFilesDir();
		}
		return dir.getPath();
	}

	public static String getAvatarDir(int userId) {
		// Example: user id 42 gives <root>/42_avatar.jpg, which is the same path AvatarDownloader
		// writes to.
		return getAvatarRootDir() + "/" + userId + "_avatar.jpg";
	}

	public static String get2CodeDir(int familyId) {
		return getAlbumStorageDir() + "/" + familyId + "_2code.png";
	}

	public static String getDefaultAvatarDir() {
		return getAvatarRootDir() + "/default_avatar.jpg";
	}
	
	public static boolean checkIfNeedUpdateAvatar(String avatarUrl, int userId, String newAvatarMD5) {
		boolean isNeedUpdate = false;
		// An empty URL, or one containing noavatar, means there is no custom picture, so the
		// method returns false without checking the disk.
		if(!TextUtils.isEmpty(avatarUrl) && !avatarUrl.contains("noavatar")) {
			String curAvatarDir = AvatarUtils.getAvatarDir(userId);
			File curAvatarFile = new File(curAvatarDir);
			String curAvatarMD5 = getAvatarMD5(userId);
			LogUtils.d(TAG, "checkIfNeedUpdateAvatar:newAvatarMD5=" + newAvatarMD5 + " curMD5=" + curAvatarMD5);
			//update when the file is missing or its md5 differs
			if(!curAvatarFile.exists() || TextUtils.isEmpty(curAvatarMD5) || !curAvatarMD5.equals(newAvatarMD5)) {
				// A null newAvatarMD5 never equals a stored value, so it also forces an update.
				isNeedUpdate = true;
				LogUtils.d(TAG, "checkIfNeedUpdateAvatar:to update avatar");
			} else {
				LogUtils.d(TAG, "checkIfNeedUpdateAvatar:no need to update avatar");
			}
		}
		
		return isNeedUpdate;
	}

	public static void setAvatarMD5(int userId, String avatarMD5) {
		LogUtils.d("avatar", "setAvatarMD5:" + avatarMD5);
		// All users share the file ez_shared_avatar_md5, and the user id, turned into text, is the
		// key.
		AppSharedDataUtils.setStringData(dataFileName + "_avatar_md5", "" + userId, avatarMD5);
	}

	public static String getAvatarMD5(int userId) {
		String md5 = AppSharedDataUtils.getStringData(dataFileName + "_avatar_md5", "" + userId);
		LogUtils.d("avatar", "getAvatarMD5:" + md5);
		return md5;
	}
}
