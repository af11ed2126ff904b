/*
 * Lays out the app's on-disk folders for product packages, a shared global package with libraries,
 * and downloads, and hands out paths inside them. init must run first. It picks a folder named
 * after the package on external storage, falls back to internal files storage when that folder
 * cannot be created, then creates the subfolders. Every getter only joins strings onto the fields
 * init sets, so before init they return null or paths built from null.
 */
package com.cydalin.business.user.utils;

import android.content.Context;
import android.os.Environment;

import com.cydalin.common.util.FileUtils;

import java.io.File;

public class ProductFileSystem {
	static final String PRODUCT_ROOT_DIRNAME = "products";
	static final String PRODUCT_GLOBALPACKAGE_DIRNAME = "global";
	static final String APP_DOWNLOAD_DIRNAME = "downloads";
	static final String APP_HIDDEN_DIR = ".nomedia";
	
	static String mAppRootDir;
	static String mProductRootDir;
	static String mGlobalDir;
	static String mDownloadDir;
	static String mHiddenDir;

	/**
	 * True while paths live on external storage; init clears it when it falls back to internal
	 * storage.
	 */
	static boolean mIsUserSdCard = true;
	static boolean isInit = false;
	
	public static void init(Context context) {
		String extSdCardDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		String AppFileDir = context.getFilesDir().getAbsolutePath();
		
		//init app root dir
		mAppRootDir = extSdCardDir + File.separator + context.getPackageName();
		mIsUserSdCard = true;
		// The result of creating the external folder decides the root, so a failure here moves
		// every other folder to internal storage too.
		if(!FileUtils.createDir(mAppRootDir)) {
			mAppRootDir = AppFileDir;
			mIsUserSdCard = false;
		}
		//init product root dir
		mProductRootDir = mAppRootDir + File.separator + PRODUCT_ROOT_DIRNAME;
		
		//init global dir
		mGlobalDir = mProductRootDir + File.separator + PRODUCT_GLOBALPACKAGE_DIRNAME;

		//init download dir
		mDownloadDir = mAppRootDir + File.separator + APP_DOWNLOAD_DIRNAME;

        //init hidden_dir
        mHiddenDir = mAppRootDir + File.separator + APP_HIDDEN_DIR;

		//init dirs
		FileUtils.createDir(mProductRootDir);
		FileUtils.createDir(mAppRootDir);
		FileUtils.createDir(mGlobalDir);
		FileUtils.createDir(mDownloadDir);
		FileUtils.createDir(mHiddenDir);

	}

	public static boolean IsUserSdCard() {
		return mIsUserSdCard;
	}
	public static String getProductRootDir() {
		return mProductRootDir;
	}
	
	public static String getProductMatchIconPath(String firmwareVersionName,String deviceModel) {
		// Example: version 1.2 and model X give <root>/products/1.2/view_X/img/network_tip.png.
		return getProductViewDir(firmwareVersionName, deviceModel)+"/img/network_tip.png";
	}

	public static String getProductDir(String firmwareVersionName) {
		return mProductRootDir + File.separator + firmwareVersionName;
	}
	
	public static String getProductViewDir(String firmwareVersionName,String deviceModel) {
		return getProductDir(firmwareVersionName) + File.separator + "view_"+deviceModel;
	}
	
	public static String getProductControlDir(String firmwareVersionName) {
		return getProductDir(firmwareVersionName) + File.separator + "control";
	}

	public static String getProductSettingFile(String firmwareVersionName){
		return getProductDir(firmwareVersionName) + File.separator + "setting.json";
	}
	
	public static String getProductGlobalDir() {
		return mGlobalDir;
	}

	public static String getProductSDKDir() {
		// Libraries live under products/global/libs, a path that does not depend on any firmware
		// version.
		return mGlobalDir + File.separator + "libs";
	}
	
	public static String getProductLibFilePath(String libName) {
		return getProductSDKDir() + File.separator + libName;
	}

	public static String getDownloadDir() {
		return mDownloadDir;
	}
}
