/*
 * Stores the app's small flags and strings in Android SharedPreferences, each setting in its own
 * private file named dataFileName plus a suffix. Some suffixes also carry a product ID or a user
 * ID. Every method reaches the preferences through the application held by the AppContext
 * singleton, so that singleton must be ready before any call. Setters write with commit, which
 * saves synchronously, and several of them return its success result. A setter and its getter must
 * use the same file suffix and key to see each other's data, and a getter returns a fixed default
 * when the key was never written.
 */
package com.cydalin.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydalin.main.AppContext;

public class AppSharedData {

	/**
	 * Prefix for every preference file this class opens, e.g. "ez_shared" + "_first" gives the
	 * file "ez_shared_first". The field is public and not final, so reassigning it makes later
	 * calls read and write different files.
	 */
	public static String dataFileName = "ez_shared";

	/**
	 * 获取快捷凡是创建状态
	 * 
	 * @return true 已创建 false 未创建
	 */
	public static Boolean createDeskShortCut() {
		// Reads the flag that setDeskShortCut stores, which is false until that method has run.
		// The method returns null only on the branch where no preferences object came back.
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(dataFileName + "_create_cut",
				Context.MODE_PRIVATE);
		if (m_sharedata != null) {
			return m_sharedata.getBoolean("is_create_cut", false);
		}
		return null;
	}

	/**
	 * 设置用户快捷方式创建状态
	 * 
	 * @return
	 */
	public static Boolean setDeskShortCut() {
		// Only ever stores true, and no method in this class writes false to is_create_cut, so
		// once set the flag stays until the file is cleared. The return value is commit's result,
		// telling the caller whether the write was saved.
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(dataFileName + "_create_cut",
				Context.MODE_PRIVATE);
		if (m_sharedata != null) {
			// 设置是否创建快捷方式
			SharedPreferences.Editor editor = m_sharedata.edit();
			editor.putBoolean("is_create_cut", true);
			return editor.commit();
		}
		return false;
	}

	/**
	 * 判断是不是第一次打开本软件
	 * 
	 * @return
	 */
	public static Boolean isFirstStart() {
		// Returns false until setFirstStartState has stored true, so false means that method has
		// not yet run and true means it has.
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(dataFileName + "_first",
				Context.MODE_PRIVATE);
		if (m_sharedata != null) {
			return m_sharedata.getBoolean("is_first", false);
		}
		return null;
	}

	/**
	 * 设置第一次打开app的标记
	 * 
	 * @return
	 */
	public static Boolean setFirstStartState() {
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(dataFileName + "_first",
				Context.MODE_PRIVATE);
		if (m_sharedata != null) {
			SharedPreferences.Editor editor = m_sharedata.edit();
			editor.putBoolean("is_first", true);
			return editor.commit();
		}
		return false;
	}

	/**
	 * 设置app是否需要升级
	 *
	 * @param isUpgrade
	 */
	public static void setAppIsUpgrade(boolean isUpgrade) {
		// Kept in its own "_upgrade" file under app_new, which getAppIsUpgrade reads back with a
		// default of false.
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication()
				.getSharedPreferences(dataFileName + "_upgrade", Context.MODE_PRIVATE);
		if (m_sharedata != null) {
			SharedPreferences.Editor editor = m_sharedata.edit();
			editor.putBoolean("app_new", isUpgrade);
			editor.commit();
		}
	}

	public static boolean getAppIsUpgrade() {
		// The boxed local is unboxed on return, and its default of false covers both a missing key
		// and the branch with no preferences object.
		Boolean isUpgrade = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication()
				.getSharedPreferences(dataFileName + "_upgrade", Context.MODE_PRIVATE);
		if (m_sharedata != null) {
			isUpgrade = m_sharedata.getBoolean("app_new", false);
		}

		return isUpgrade;
	}

	/**
	 * 设置是否查看了软件更新
	 * 
	 * @param isLooked
	 */
	public static void setNewIsLooked(boolean isLooked) {
		// Writes new_look in the "_new" file, and getNewIsLooked reads that same key with a
		// default of false.
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication()
				.getSharedPreferences(dataFileName + "_new", Context.MODE_PRIVATE);
		if (m_sharedata != null) {
			SharedPreferences.Editor editor = m_sharedata.edit();
			editor.putBoolean("new_look", isLooked);
			editor.commit();
		}
	}

	public static boolean getNewIsLooked() {
		Boolean isLooked = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication()
				.getSharedPreferences(dataFileName + "_new", Context.MODE_PRIVATE);
		if (m_sharedata != null) {
			isLooked = m_sharedata.getBoolean("new_look", false);
		}

		return isLooked;
	}

	/**
	 * 存储新中包版本号
	 */
	public static void setNewAppVersion(String newVersion) {
		// Overwrites v_name, so getOldAppVersion returns whatever string was saved here last.
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication()
				.getSharedPreferences(dataFileName + "_version", Context.MODE_PRIVATE);
		if (m_sharedata != null) {
			SharedPreferences.Editor editor = m_sharedata.edit();
			editor.putString("v_name", newVersion);
			editor.commit();
		}
	}

	/**
	 * 获取版本
	 *
	 * @return
	 */
	public static String getOldAppVersion() {
		// Stays null when nothing has been saved yet, so callers must handle a missing version.
		String oldVersion = null;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication()
				.getSharedPreferences(dataFileName + "_version", Context.MODE_PRIVATE);
		if (m_sharedata != null) {
			oldVersion = m_sharedata.getString("v_name", null);
		}

		return oldVersion;
	}

	/**
	 * 设置解压状态
	 *
	 */
	public static void setUnZipState(boolean unzip) {
		// getUnZipState reads is_unzip with a default of false, so before any call here the state
		// reads as not unzipped.
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(dataFileName + "_zip",
				Context.MODE_PRIVATE);
		if (m_sharedata != null) {
			SharedPreferences.Editor editor = m_sharedata.edit();
			editor.putBoolean("is_unzip", unzip);
			editor.commit();
		}
	}

	public static boolean getUnZipState() {
		Boolean isNew = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(dataFileName + "_zip",
				Context.MODE_PRIVATE);
		if (m_sharedata != null) {
			isNew = m_sharedata.getBoolean("is_unzip", false);
		}
		return isNew;
	}

	/**
	 * 设置对应产品序列的设备的假的名次
	 *
	 */
	public static void setFakeDeviceNameCount(int curCount, String productID) {
		// The file name is the prefix plus productID with no separator, e.g. productID "A1" gives
		// the file "ez_sharedA1". Each product therefore keeps its own count key, and
		// getFakeProductNameCount opens the same file.
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication()
				.getSharedPreferences(dataFileName + productID, Context.MODE_PRIVATE);
		if (m_sharedata != null) {
			SharedPreferences.Editor editor = m_sharedata.edit();
			editor.putInt("count", curCount);
			editor.commit();
		}
	}

	public static int getFakeProductNameCount(String productID) {
		int curcount = 0;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication()
				.getSharedPreferences(dataFileName + productID, Context.MODE_PRIVATE);
		if (m_sharedata != null) {
			// Returns 0 for a product whose count was never stored.
			curcount = m_sharedata.getInt("count", 0);
		}
		return curcount;
	}

	/**
	 * 设置弹dialog标记
	 */
	public static void setAppUpgradeDialogAlreadShow(boolean isCancel) {
		// Stored under is_cancel in the "_dialog" file, and getAppUpgradeDialogAlreadShow reads it
		// back with a default of false.
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication()
				.getSharedPreferences(dataFileName + "_dialog", Context.MODE_PRIVATE);
		if (m_sharedata != null) {
			SharedPreferences.Editor editor = m_sharedata.edit();
			editor.putBoolean("is_cancel", isCancel);
			editor.commit();
		}
	}

	public static boolean getAppUpgradeDialogAlreadShow() {
		Boolean isCancel = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication()
				.getSharedPreferences(dataFileName + "_dialog", Context.MODE_PRIVATE);
		if (m_sharedata != null) {
			isCancel = m_sharedata.getBoolean("is_cancel", false);
		}

		return isCancel;
	}

	/**
	 * The key is the device ID, so each device keeps one SSID in the "_ssid" file and a later call
	 * replaces the earlier one. No getter in this class reads this file.
	 */
	public static void setDeviceSSID(String deviceId, String ssid) {
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication()
				.getSharedPreferences(dataFileName + "_ssid", Context.MODE_PRIVATE);
		if (m_sharedata != null) {
			SharedPreferences.Editor editor = m_sharedata.edit();
			editor.putString(deviceId, ssid);
			editor.commit();
		}
	}

	/**
	 * The key is the uid as decimal text, e.g. uid 42 gives the key "42". The value is logged
	 * before it is written.
	 */
	public static void setAvatarMD5(int uid, String md5) {
		LogUtils.d("avatar", "setAvatarMD5:" + md5);
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication()
				.getSharedPreferences(dataFileName + "_avatar_md5", Context.MODE_PRIVATE);
		if (m_sharedata != null) {
			SharedPreferences.Editor editor = m_sharedata.edit();
			editor.putString(uid + "", md5);
			editor.commit();
		}
	}

	public static String getAvatarMD5(int uid) {
		// Returns an empty string when no hash is stored for that uid, and logs the result before
		// returning it.
		String md5 = "";
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication()
				.getSharedPreferences(dataFileName + "_avatar_md5", Context.MODE_PRIVATE);
		if (m_sharedata != null) {
			md5 = m_sharedata.getString(uid + "", "");
		}
		LogUtils.d("avatar", "getAvatarMD5:" + md5);
		return md5;
	}

	/**
	 * 设置语言切换引导是否在内部已经引导
	 * @param inside
	 */
	public static void setInsideLangSwitcher(boolean inside) {
		// Writes inside_switch in the "_langswitch" file, and getInsideLangSwitcher reads it back
		// with a default of false.
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication()
				.getSharedPreferences(dataFileName + "_langswitch", Context.MODE_PRIVATE);
		if (m_sharedata != null) {
			SharedPreferences.Editor editor = m_sharedata.edit();
			editor.putBoolean("inside_switch", inside);
			editor.commit();
		}
	}
	public static boolean getInsideLangSwitcher() {
		Boolean isCancel = false;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication()
				.getSharedPreferences(dataFileName + "_langswitch", Context.MODE_PRIVATE);
		if (m_sharedata != null) {
			isCancel = m_sharedata.getBoolean("inside_switch", false);
		}

		return isCancel;
	}

	public static void setSystemLang(String langCode) {
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication()
				.getSharedPreferences(dataFileName + "_systemlang", Context.MODE_PRIVATE);
		if (m_sharedata != null) {
			SharedPreferences.Editor editor = m_sharedata.edit();
			editor.putString("sys_lang", langCode);
			editor.commit();
		}
	}


	/**
	 * Returns null until setSystemLang has stored a code.
	 */
	public static String getSystemLang() {
		String lang = null;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication()
				.getSharedPreferences(dataFileName + "_systemlang", Context.MODE_PRIVATE);
		if (m_sharedata != null) {
			lang = m_sharedata.getString("sys_lang", null);
		}
		return lang;
	}


	/**
	 * The suffix "d_icon" has no leading underscore, so the file is "ez_sharedd_icon".
	 * getDeviceIconByProductID builds the same name, and the two must stay matched. Icons are
	 * keyed by productID, one per product.
	 */
	public static void saveDeviceIcon(String productID,String icon) {
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication()
				.getSharedPreferences(dataFileName + "d_icon", Context.MODE_PRIVATE);
		if (m_sharedata != null) {
			SharedPreferences.Editor editor = m_sharedata.edit();
			editor.putString(productID, icon);
			editor.commit();
		}
	}

	public static String getDeviceIconByProductID(String productID) {
		String lang = null;
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication()
				.getSharedPreferences(dataFileName + "d_icon", Context.MODE_PRIVATE);
		if (m_sharedata != null) {
			lang = m_sharedata.getString(productID, null);
		}
		return lang;
	}


	/*****************用户绑定的本地记录********************/

	/**
	 * 判断用户是否第一次登陆成功过，（个人信息初始化时使用）
	 *
	 * @return
	 */
	public static Boolean isFirstLogin(int userID) {
		// Uses a per-user file, e.g. userID 7 gives "ez_shared_7_login". The method returns false
		// until setUserAlreadLogin(7) stores true.
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication()
				.getSharedPreferences(dataFileName + "_" + userID + "_login", Context.MODE_PRIVATE);
		if (m_sharedata != null) {
			return m_sharedata.getBoolean("first_login", false);
		}
		return null;
	}
	/**
	 * 设置用户成功登陆过的标志位
	 *
	 * @return
	 */
	public static Boolean setUserAlreadLogin(int userID) {
		// Stores only true, marking that this user has logged in. The method returns commit's
		// success result.
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication()
				.getSharedPreferences(dataFileName + "_" + userID + "_login", Context.MODE_PRIVATE);
		if (m_sharedata != null) {
			SharedPreferences.Editor editor = m_sharedata.edit();
			editor.putBoolean("first_login", true);
			return editor.commit();
		}
		return false;
	}
	/**
	 * 判断是否存在未绑定的设备记录
	 *
	 * @return
	 */
	public static Boolean isExistUnboundDevice(int userID) {
		// Reads the unbound flag from the user's own "_unbound" file, which setExistUnboundDevice
		// can set to either true or false.
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication()
				.getSharedPreferences(dataFileName + "_" + userID + "_unbound", Context.MODE_PRIVATE);
		if (m_sharedata != null) {
			return m_sharedata.getBoolean("unbound", false);
		}
		return null;
	}
	/**
	 * 设置设备绑定状态
	 *
	 */
	public static Boolean setExistUnboundDevice(int userID,boolean isExiste) {
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication()
				.getSharedPreferences(dataFileName + "_" + userID + "_unbound", Context.MODE_PRIVATE);
		if (m_sharedata != null) {
			SharedPreferences.Editor editor = m_sharedata.edit();
			editor.putBoolean("unbound", isExiste);
			return editor.commit();
		}
		return false;
	}
	/**
	 * 设置用户是否绑定过设备
	 * @param userID
	 * @param isExiste
	 * @return
	 */
	public static boolean setUserBounded(int userID,boolean isExiste) {
		// The "_temp_bound" file is separate from the "_unbound" file, so this flag and the
		// unbound flag change independently for the same user.
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication()
				.getSharedPreferences(dataFileName + "_" + userID + "_temp_bound", Context.MODE_PRIVATE);
		if (m_sharedata != null) {
			SharedPreferences.Editor editor = m_sharedata.edit();
			editor.putBoolean("bound", isExiste);
			return editor.commit();
		}
		return false;
	}
	/**
	 * 判断用户是否绑定过设备
	 *
	 * @param userID
	 * @return
	 */
	public static boolean isUserboundDevice(int userID) {
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication()
				.getSharedPreferences(dataFileName + "_" + userID + "_temp_bound", Context.MODE_PRIVATE);
		Boolean isExiste = null;
		if (m_sharedata != null) {
			isExiste = m_sharedata.getBoolean("bound", false);
		}
		return isExiste;
	}



	/**
	 * 设置添加设备引导是否已读
	 *
	 * @param bval
	 * @return
	 */
	public static boolean setAddDevGuideRead(boolean bval) {
		// Not tied to a user: a single "read" flag is shared by every account on the device.
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication()
				.getSharedPreferences(dataFileName + "_add_dev_guide_read", Context.MODE_PRIVATE);
		if (m_sharedata != null) {
			SharedPreferences.Editor editor = m_sharedata.edit();
			editor.putBoolean("read", bval);
			return editor.commit();
		}
		return false;
	}

	public static boolean isAddDevGuideRead() {
		SharedPreferences m_sharedata = AppContext.getInstance().getApplication()
				.getSharedPreferences(dataFileName + "_add_dev_guide_read", Context.MODE_PRIVATE);
		Boolean bval = null;
		if (m_sharedata != null) {
			bval = m_sharedata.getBoolean("read", false);
		}
		return bval;
	}


	/**
	 * 设置switch通道名称
	 *
	 * @param channelID
	 * @param channelName
	 */
	public static void setSwitchChannelName(String channelID, String channelName) {
		// Names are keyed by channel ID, one per channel. getSwitchChannelName returns an empty
		// string when no name is stored.
		SharedPreferences sharedPref = AppContext.getInstance().getApplication().getSharedPreferences(dataFileName + "_switch_channelname", Context.MODE_PRIVATE);
		sharedPref.edit().putString(channelID, channelName).commit();
	}
	public static String getSwitchChannelName(String channelID) {
		SharedPreferences sharedPref = AppContext.getInstance().getApplication().getSharedPreferences(dataFileName + "_switch_channelname", Context.MODE_PRIVATE);
		return sharedPref.getString(channelID, "");
	}

	/**
	 * 设置子账户首次进入家庭
	 *
	 * @param firstEnter
	 */
	public static void setFirstEnterFamilySelect(boolean firstEnter) {
		// isFirstEnterFamilySelect defaults to true, unlike the other getters, so it reports a
		// first entry until false has been saved here.
		SharedPreferences elink = AppContext.getInstance().getApplication()
				.getSharedPreferences(dataFileName + "_first_enter_family_select", Context.MODE_PRIVATE);
		elink.edit().putBoolean("first_enter", firstEnter).commit();
	}

	/**
	 * 子账户用户首次进入家庭
	 *
	 * @return
	 */
	public static boolean isFirstEnterFamilySelect() {

		SharedPreferences elink = AppContext.getInstance().getApplication()
				.getSharedPreferences(dataFileName + "_first_enter_family_select", Context.MODE_PRIVATE);
		return elink.getBoolean("first_enter", true);
	}

}
