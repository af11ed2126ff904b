/*
 * Looks up string settings declared as meta-data on the app's application entry, and the installed
 * version name, through the package manager. The three getters differ only in the key they pass to
 * getMetaData. A null context, a missing meta-data block, a missing key or an unreadable package
 * gives null instead of an exception.
 */
package com.cydalin.core.cloudapi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.cydalin.common.util.Logger;

/**
 * Reads the cloud settings the app declares as meta-data in its manifest. A missing entry gives null.
 */
public class MetaDataConfig {

	private static final String TAG = "MetaDataConfig";

	public static final String KEY_CLOUD_API_APP_ID = "CLOUD_API_APP_ID";
	public static final String KEY_ENCRY_FACTOR = "CLOUD_API_ENCRY_FACTOR";
	public static final String KEY_ENTERPRISE_ID = "ENTERPRISE_ID";

	public static String getCloudApiAppId(Context context) {
		return getMetaData(context, KEY_CLOUD_API_APP_ID);
	}

	public static String getEncryFactor(Context context) {
		return getMetaData(context, KEY_ENCRY_FACTOR);
	}

	public static String getEnterpriseID(Context context) {
		return getMetaData(context, KEY_ENTERPRISE_ID);
	}

	/**
	 * The versionName of the installed app, or null when it cannot be read.
	 */
	public static String getAppVersion(Context context) {
		if (context == null) {
			return null;
		}
		try {
			// Flag 0 asks for no extra package details; only versionName is read.
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error(TAG, "no package info", e);
			return null;
		}
	}

	public static String getMetaData(Context context, String key) {
		if (context == null) {
			return null;
		}
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// The bundle is null when the manifest declares no meta-data at all.
			Bundle data = info.metaData;
			if (data == null) {
				return null;
			}
			Object value = data.get(key);
			// String.valueOf turns a non-string value into its text, so a number the manifest
			// declares, such as 123, comes back as "123".
			return value == null ? null : String.valueOf(value);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error(TAG, "no application info", e);
			return null;
		}
	}
}
