/*
 * Holds cloud API endpoint paths, each with the same text as the same-named constant in
 * EConstants, plus a few values that depend on a Context. The getters ask MetaDataConfig for a
 * value. When it returns a non-empty string, they store it in a private static field and return
 * that field, so the built-in default is replaced only by a non-empty result. getPlatform builds
 * its result through getEnterpriseID, so a call to it can also update the enterprise label.
 * TMP_PATH is computed once, when the class is first loaded.
 */
package com.cydalin.core.cloudapi;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.cydalin.common.log.Logger;

import java.io.File;

public class LibConstants {

	public static final String OTA_UPDATE = "/ota/check_upgrade/";
	public static final String OTA_MULTI_UPDATE = "/ota/multi_upgrade/";

	public static final String GET_USER_INFO_URI = "/account/get_user_info/";
	public static final String MODIFY_USERNAME_URI = "/account/modify_info/";

	public static final String MODIFY_PASSWORD_URI = "/account/modify_password/";
	public static final String REGISTER_URI = "/passport/register/";
	public static final String LOGIN_URI = "/passport/login/";
	public static final String LOGOUT_URI = "/passport/logout/";

	public static final String GET_REGISTER_CAPTCHA_URI = "/passport/send_register_captcha/";
	// 忘记密码获取验证码
	public static final String GET_CAPTCHA_FOR_RESET_PWD_URI = "/passport/send_resetpwd_captcha/";
	public static final String RESET_PASSWORD_URI = "/passport/reset_password/";

	public static final String GET_USER_ACCESS_TOKEN = "/enpapp/get_access_token/";

	// 获取产品通用信息
	public static final String GETPRODUCTS_BY_PIDS = "/product/get_products/";
	// 获取事件告警提示
	public static final String GET_EVENT_NOTICE_URI = "/template/get_event_notice/";

	// 三方登录
	public static final String THIRDLOGIN_URI = "/oauth/login/";
	// 第三方注册完善用户信息
	public static final String USERINFO_COMPLETE_URI = "/account/improve/";
	// 验证三方登录类型第一次登陆 还是非第一次登陆
	public static final String VALIDATE_BIND_SUCCESS_URI = "/account/validate_bind_success/";
	// 三方token请求，是否过期
	public static final String VALIDATE_VER_CODE_URI = "/account/validate_ver_code/";

	// /////////////////////////////用户信息/////////////////////////////////
	// 获取绑定新联系人的验证码
	public static final String GET_CAPTCHA_FOR_NEWCONTACT_URI = "/account/add_new_contact/";
	// 获取修改老用户的验证码
	public static final String GET_CAPTCHA_FOR_OLDCONTACT_URI = "/account/supply_modify_contact/";
	// 修改头像
	public static final String MODIFY_USERAVATAR_URI = "/account/modify_info/";

	// /////////////////////////////意见反馈/////////////////////////////////
	public static final String URI_USER_FEEDBACK = "/customer/feedback/";

	// /////////////////////////////设备账号/////////////////////////////////
	public static final String URI_DEV_BIND = "/device/bind_user/";
	public static final String URI_DEV_UNBIND = "/user/unbind_device/";
	public static final String URI_DEV_LIST = "/user/get_bind_devices/";

	public static final String URI_DEV_GET_BASE_INFO = "/device/get_base_info/";
	public static final String URI_BOUND_USR_LIST = "/user/get_other_bind_users/";
	public static final String URI_UNBOUND_OTHER_USRS = "/user/unbind_other_device_user/";
	public static final String URI_DEV_GET_INFO_BY_USER = "/device/get_info_by_user/";
	public static final String URI_DEV_SET_INFO_BY_USER = "/device/set_info_by_user/";
	public static final String GETPRODUCTS_ALL = "/product/get_all_product/";

	// 上传
	public static final String UPDATE_DEVICE_ACCOUNT_INFO = "/push/update_app_user/";
	public static final String GET_DEVICE_ACCOUNT_INFO = "/push/make_app_user/";

	// -----------------------------------------Constants----------------------------------------

	public static final int DEFAULT_TIME = 86400;

	/**
	 * Built when the class loads, from the external storage root plus a "DownloadHtml" folder; it
	 * is not recomputed afterwards.
	 */
	public static String TMP_PATH = Environment.getExternalStorageDirectory()
			+ File.separator + "DownloadHtml";

	// 最小存储空间
	public static int MIN_SD_SPACE = 10;

	/**
	 * Returned by getCloudApiAppId until MetaDataConfig gives a non-empty id.
	 */
	private static String mCloudApiAppid = "YOUR_CLOUD_API_APP_ID";
	public static String mCloudApiVer = "1.0.0"; // 版本号

	/**
	 * Follows the same rule: kept until getEncryFactor reads a non-empty factor.
	 */
	private static String mEncry_facor = "YOUR_ENCRYPTION_FACTOR"; // 加密因子

	/**
	 * Holds values, unlike the same-named key constants in EConstants; the default "ezu" produces
	 * the default platform "ezu_app_android".
	 */
	private static String ENTERPRISE_LABEL = "ezu"; // 企业标签
	private static String PLATFORM = "ezu_app_android"; // 平台

	/**
	 * An empty or null result keeps the last stored value, so once a non-empty id has been read,
	 * it stays even if later reads come back empty.
	 */
	public static String getCloudApiAppId(Context context) {
		String appId = MetaDataConfig.getCloudApiAppId(context);
		if (!TextUtils.isEmpty(appId)) {
			mCloudApiAppid = appId;
		}
		return mCloudApiAppid;
	}

	public static String getEncryFactor(Context context) {
		String factor = MetaDataConfig.getEncryFactor(context);
		if (!TextUtils.isEmpty(factor)) {
			mEncry_facor = factor;
		}
		return mEncry_facor;
	}

	public static String getEnterpriseID(Context context) {
		String id = MetaDataConfig.getEnterpriseID(context);
		if (!TextUtils.isEmpty(id)) {
			ENTERPRISE_LABEL = id;
		}
		return ENTERPRISE_LABEL;
	}

	/**
	 * Overwrites PLATFORM on every call: an enterprise id of "abc" gives "abc_app_android". The
	 * call to getEnterpriseID may also replace ENTERPRISE_LABEL.
	 */
	public static String getPlatform(Context context) {
		// 根据企业标签的不同而不同
		PLATFORM = getEnterpriseID(context) + "_app_android";
		return PLATFORM;
	}

	/**
	 * Logs the value under the tag "LibConstants" on each call, then returns
	 * MaaApiConfig.mUpgrade_type unchanged; no Context is needed.
	 */
	public static String getUpgradeType() {
		Logger.log("LibConstants",
				"getUpgradeType=" + MaaApiConfig.mUpgrade_type);
		return MaaApiConfig.mUpgrade_type;
	}

}
