/*
 * Gathers the string keys, endpoint paths, event codes and result codes that the cloud API code
 * shares, all as static fields with no methods. Lowercase strings such as "user_token" or "dev_id"
 * are key names, values that start and end with "/" are endpoint paths, the dotted strings are
 * action identifiers, and the int groups are event, source and response codes. Several int groups
 * reuse the same numbers, so a number alone does not tell which constant was meant. The RES_
 * fields are not final, so callers read their current value at run time instead of a copy fixed
 * when they were built.
 */
package com.cydalin.core.cloudapi;

public class EConstants {

	// cloudApi-constants
	public static final String XMPPSERVICE = "XmppService";
	public static final String SERVICE_SHAREREFENCE = "xmpp_account";

	// common
	public static final String COMPARE = "compare";
	/**
	 * The value of each key is its literal text, so a field may be renamed freely, but the string
	 * itself must stay the same for the other side to find the key.
	 */
	public static final String ASYNC = "async";
	public static final String ANDROID = "android";
	public static final String BODY = "body";
	public static final String REPLY = "reply";
	public static final String REPLY_USER = "reply_user";
	public static final String MODE = "mode";
	public static final String PUSH_TYPE = "push_type";
	public static final String FUNC = "func";
	public static final String NOTHING = "nothing";
	public static final String NOBODY = "nobody";
	public static final String CAPTCHA = "captcha";
	public static final String COMMAND = "command";
	public static final String CONTACT = "contact";
	public static final String SERVICE = "service";
	public static final String JSON_DATA = "json_data";
	public static final String IP = "ip";
	public static final String WIDTH = "width";
	public static final String HEIGHT = "height";
	public static final String WEATHER = "weather";
	public static final String ADDRESSES = "addresses";
	public static final String BUSINESS = "business";
	public static final String MODEL = "model";
	public static final String FACTORY = "factory";
	public static final String BIND_TOKEN = "bind_token";
	public static final String IS_ACCOUNTBOX = "is_accountbox";
	public static final String IS_APPBOX = "is_appbox";
	public static final String UPGRADE_TYPE = "upgrade_type";
	public static final String VER = "ver";
	/**
	 * Equals the platform string that LibConstants.getPlatform builds from its default enterprise
	 * label: "ezu" + "_app_android" gives "ezu_app_android".
	 */
	public static final String EZU_APP_ANDROID = "ezu_app_android";
	public static final String EZU_PRO_ID = "ezu_pro_id";

	// catory for url
	public static final String APP_ID = "app_id";
	public static final String VERSION = "version";
	public static final String CHECK_SUM = "check_sum";
	public static final String IMEI = "imei";
	public static final String LABEL = "label";
	public static final String PLATFORM = "platform";
	public static final String SN = "sn";
	public static final String PRIMARY_POLLUTANT = "primary_pollutant";
	public static final String NAME = "name";
	public static final String FORMATTED_ADDRESS = "formatted_address";
	public static final String QUALITY = "quality";

	public static final String USER_TOKEN = "user_token";
	public static final String IMG1 = "img1";
	public static final String IMG2 = "img2";
	public static final String NICKNAME = "nickname";
	public static final String LOGO = "logo";
	public static final String MAC_ADDRESS = "mac_address";
	public static final String ONLINE_TIME = "online_time";
	public static final String PARAMS = "params";
	/**
	 * Key name only; the label's value is held by the private field of the same name in
	 * LibConstants, "ezu" by default.
	 */
	public static final String ENTERPRISE_LABEL = "enterprise_label";
	public static final String MODIFY_TYPE = "modify_type";

	// db
	public static final String CATEGORY_ID = "category_id";
	public static final String PRODUCT_ID = "product_id";
	public static final String PRODUCT_IDS = "product_ids";
	public static final String PRODUCT_NAME = "product_name";
	public static final String FIRMWARE_VERSION = "firmware_version";
	public static final String USER_ID = "user_id";
	public static final String USER_IDS = "user_ids";
	public static final String USER_NAME = "user_name";
	public static final String DEV_ID = "dev_id";
	public static final String DEVICE_ID = "device_id";
	public static final String SESSION_ID = "session_id";
	public static final String EXPIRE_TIME = "expire_time";
	public static final String PUSH_RULE = "push_rule";
	public static final String DEVICE_TOKEN = "device_token";
	public static final String AVATAR = "avatar";
	public static final String USER_ACTIVATE_TIME = "user_activate_time";

	// cloud message
	public static final String CLOUD_PUSH_MSG_RECEIVED = "com.e1719.app.net.CLOUD_PUSH_MSG_RECEIVED";
	public static final String INTENT_INTEGRATION = "com.e1719.integration";
	public static final String MESSAGE = "message";

	// device message
	public static final String DEVICE_PUSH_MSG_RECEIVED = "com.e1719.app.net.DEVICE_PUSH_MSG_RECEIVED";
	public static final String EVENT = "event";
	public static final String EXTENDED = "extended";
	public static final String SUBJECT = "subject";
	public static final String SENDER = "sender";
	public static final String MESSAGE_ID = "message_id";
	public static final String MESSAGE_TYPE = "message_type";

	// result
	public static final String HTTP_RESPONSE_RESULT = "result";
	public static final String HTTP_RESPONSE_STATUS = "status";
	/**
	 * The success status is stored as the String "200", so it is compared with equals against
	 * status text, while RES_SUCCESS holds the same code as an int for numeric comparisons.
	 */
	public static final String HTTP_RESPONSE_SUCCESS = "200";
	public static final String IS_FORCE = "is_force";

	public static final String TOKEN = "token";
	public static final String CITYID = "cityid";
	public static final String CITYS = "citys";
	public static final String AQI = "aqi";
	public static final String LIMIT = "limit";
	public static final String DISTRICT = "district";
	public static final String AREA = "area";

	public static final String PROVINCE = "province";
	public static final String STREET = "street";
	public static final String STREET_NUMBER = "street_number";

	public static final String TYPE = "type";
	public static final String LNG = "lng";
	public static final String LAT = "lat";

	// pull data from db
	public static final String PM2_5_24H = "pm2_5_24h";
	public static final String PM10_24H = "pm10_24h";
	public static final String SO2_24H = "so2_24h";
	public static final String NO2_24H = "no2_24h";
	public static final String CO_24H = "co_24h";
	public static final String SEND_NUM = "send_num";
	/**
	 * Here 0 means success and 1 means failure, a separate scale from the 200-based RES_ codes.
	 */
	public static final int FAILTURE = 1;
	public static final int SUCCESS = 0;
	/**
	 * Same text as HTTP_RESPONSE_STATUS, so both constants name one "status" key.
	 */
	public static final String STATUS = "status";

	public static final String PM2_5 = "pm2_5";
	public static final String PM10 = "pm10";
	public static final String SO2 = "so2";
	public static final String NO2 = "no2";
	public static final String CO = "co";
	public static final String VC = "vc";
	public static final String TEMP1 = "temp1";
	public static final String TEMP2 = "temp2";
	public static final String ID = "id";

	public static final String THREAD = "thread";
	public static final String INFORMATION = "information";
	public static final String MSG = "msg";

	public static final String DEVICE_SALT = "device_salt";

	// evt_cloudApi_toActivity_key
	public static final String EVT_DEVICE_BOOT = "com.ez1719.app.EVT_DEVICE_BOOT";
	/**
	 * A device push is 10 and a cloud push 11. EVT_STATUS_DEL further down also has the value 10,
	 * so the two cannot be case labels in the same switch.
	 */
	public static final int EVT_PUSH_DEVICE = 10;
	public static final int EVT_PUSH_CLOUD = 11;

	public static final int EVT_STATUS_LOGIN = 1; // 登录
	public static final int EVT_STATUS_LOGOUT = 2; // 退出

	public static final int EVT_DEV_STATUS = 14; // 设备状态（设备绑定状态）
	public static final int EVT_CTL_INFO = 12;

	/**
	 * Logout results lie from 1050 to 1070, well above the small status numbers, so they do not
	 * collide with them; values such as 1051 and 1053 are not assigned.
	 */
	public final static int EVT_LOGOUT_SUCC = 1050;
	public final static int EVT_LOGOUT_IOER = 1052;
	public final static int EVT_LOGOUT_CONFLICT = 1054;
	public final static int EVT_LOGOUT_STREAMERROR = 1055;
	public final static int EVT_LOGOUT_UNKN = 1070;

	public static final int EVT_STAUS_ONLINE = 4;
	public static final int EVT_STAUS_OFFLINE = 5;
	/**
	 * EVT_STAUS_DEL (6) and EVT_STATUS_DEL (10) differ by one letter but carry different values,
	 * so check the spelling before using either.
	 */
	public static final int EVT_STAUS_DEL = 6;
	public static final int EVT_STATUS_LOG = 7;
	public final static int EVT_STATUS_ROST = 8;
	public final static int EVT_STATUS_ADD = 9;
	public final static int EVT_STATUS_DEL = 10;
	/**
	 * Has the same value, 14, as EVT_DEV_STATUS, so code that compares the int cannot tell the two
	 * apart.
	 */
	public final static int EVT_STATUS_REQ_TIMEOUT = 14;
	public static final int EVT_LOCAL_CTL_INFO = 15;
	public static final int EVT_DEV_BOOT = 16;
	/**
	 * Has the same value, 15, as EVT_LOCAL_CTL_INFO above, so a comparison by value treats them as
	 * one code.
	 */
	public static final int EVT_NO_CONNECTION = 15; // 没有连接到网络

	public static final int EVT_XMPP_STATUS = 13;

	// 来源
	public final static int FROM_CLOUD = 0;
	public final static int FROM_DEVICE = 1;

	public static final String PORT = "port";
	/**
	 * The key text is upper case, unlike the lowercase keys around it, so it must be used exactly
	 * as written.
	 */
	public static final String SUBS_PORT = "SUSS_PORT";

	/**
	 * Same value as LibConstants.DEFAULT_TIME; the two fields are independent, so changing one
	 * leaves the other as it was.
	 */
	public static final int DEFAULT_TIME = 86400;

	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	public static final String NEW_PASSWORD = "new_password";
	public static final String PHONE = "phone";
	public static final String VER_CODE = "ver_code";
	public static final String BIND_PWD = "bind_pwd";
	public static final String CAPTCHA_TOKEN = "captcha_token";
	public static final String REGISTER_TYPE = "register_type";
	public static final String THIRD_TYPE = "third_type";
	/**
	 * Key text "pwd" differs from PASSWORD's "password", so the two name different fields.
	 */
	public static final String pwd = "pwd";

	/**
	 * Because these are not final, a switch cannot use them as case labels; compare them with if
	 * and ==.
	 */
	public static int RES_SUCCESS = 200; // 请求成功
	public static int RES_201 = 201; // 创建成功
	public static int RES_401 = 401; // 请求需要包含有效的"Authorization"的头部
	public static int RES_403 = 403; // 请求的URL和发送的method不符
	public static int RES_404 = 404; // 请求的URL不存在
	public static int RES_405 = 405; // 请求的method没有被URL实现
	public static int RES_406 = 406; // 请求的应用程序/APP_ID在系统中不存在
	public static int RES_500 = 500; // 请求过程中发生了一个内部错误
	public static int RES_505 = 505; // 其他CommandException原因导致的错误
	public static int RES_506 = 506; // 参数错误，服务器找不到用户的语言翻化文件
	public static int RES_507 = 507; // 请求的数据库操作失败
	public static int RES_508 = 508; // 发送短信/邮件失败

	public static final String CURRENT_VERSION = "current_version";
	public static final String NEW_VERSION = "new_version";
	public static final String VERSIONS = "versions";

	public static final String START_TIME = "start_time";
	public static final String QUERY_AQI_FIND_URI = "/aqi/find/";
	public static final String GET_HOT_CITY_URI = "/aqi/get_hot_city/";
	public static final String GEOCODER_LOCATE_URL = "/geocoder/locate/";

	public static final String APP_USER_ID = "app_user_id";

	public static final String TIME_POINT = "time_point";

	/**
	 * Same text as USERNAME, so both constants name the one "username" key.
	 */
	public static final String usrname = "username";

	public static final String APP_LANG = "app_lang";
	public static final String APP_PASSWORD = "app_password";
	public static final String APP_VERSION = "app_version";
	public static final String CONTENT = "content";
	public static final String CONTENT_TYPE = "content_type";
	public static final String EXPIRED_TIME = "expired_time";
	public static final String IS_OFFLINE = "is_offline";

	// 账号
	public static final String LOGIN_URI = "/passport/login/";
	public static final String LOGOUT_URI = "/passport/logout/";
	public static final String REGISTER_URI = "/passport/register/";
	public static final String GET_REGISTER_CAPTCHA_URI = "/passport/send_register_captcha/";
	public static final String GET_CAPTCHA_FOR_RESET_PWD_URI = "/passport/send_resetpwd_captcha/";
	public static final String RESET_PASSWORD_URI = "/passport/reset_password/";
	public static final String THIRDLOGIN_URI = "/oauth/login/";
	public static final String GET_USER_ACCESS_TOKEN = "/enpapp/get_access_token/";
	public static final String GET_USER_INFO_URI = "/account/get_user_info/";
	public static final String MODIFY_PASSWORD_URI = "/account/modify_password/";
	/**
	 * This and MODIFY_USERNAME_URI below hold the same path, so both names refer to one endpoint.
	 */
	public static final String MODIFY_USERAVATAR_URI = "/account/modify_info/";
	public static final String MODIFY_USERNAME_URI = "/account/modify_info/";
	public static final String GET_CAPTCHA_FOR_NEWCONTACT_URI = "/account/add_new_contact/";
	public static final String GET_CAPTCHA_FOR_OLDCONTACT_URI = "/account/supply_modify_contact/";
	public static final String USERINFO_COMPLETE_URI = "/account/improve/";
	public static final String VALIDATE_BIND_SUCCESS_URI = "/account/validate_bind_success/";
	public static final String VALIDATE_VER_CODE_URI = "/account/validate_ver_code/";

	// 产品
	public static final String GETPRODUCTS_ALL = "/product/get_all_product/";
	public static final String GETPRODUCTS_BY_PIDS = "/product/get_products/";
	public static final String GET_ALL_CATEGORY = "/product/get_all_category/";
	public static final String GET_PRODUCTS_BY_CATEGORY_URI = "/product/get_products_by_category/";
	public static final String GET_EVENT_NOTICE_URI = "/template/get_event_notice/";

	// 固件升级
	public static final String OTA_UPDATE = "/ota/check_upgrade/";
	public static final String OTA_MULTI_UPDATE = "/ota/multi_upgrade/";

	// 意见反馈
	public static final String URI_USER_FEEDBACK = "/customer/feedback/";

	// 资讯
	public static final String ADD_FAV_URL = "/information/add_fav/";
	/**
	 * Key names are mixed in with the paths in this group: IS_HTML, PTIME, MARGIN and READ_NUM are
	 * keys, while the _URL fields are paths.
	 */
	public static final String IS_HTML = "is_html";
	public static final String INFORMATION_URL = "/information/get_contents/";
	public static final String REMOVE_FAV_URL = "/information/remove_fav/";
	public static final String PTIME = "ptime";
	public static final String MARGIN = "margin";
	public static final String READ_NUM = "read_num";

	// 消息中心(message)
	public static final String URL_USERMESSAGE_LIST = "/user/message_list/";

	// 消息中心(message)
	public static final String URL_READ_MESSAGE_FEEDBACK = "/user/read_message_feedback/";

	// 获取绑定设备信息 /user/get_bind_devices/
	public static final String URI_DEV_LIST = "/user/get_bind_devices/";
	// 解绑设备
	public static final String URI_DEV_UNBIND = "/user/unbind_device/";
	// 绑定设备
	public static final String URI_DEV_BIND = "/device/bind_user/";
	// 获得设备信息
	public static final String GET_DEVICE_INFO_URL = "/device/get_info/";
	// 获取设备的基本信息(名字,备注等)
	public static final String URI_DEV_GET_BASE_INFO = "/device/get_base_info/";
	// 获取设备绑定的用户列表
	public static final String URI_BOUND_USR_LIST = "/user/get_other_bind_users/";
	public static final String URI_UNBOUND_OTHER_USRS = "/user/unbind_other_device_user/";
	/**
	 * Has no same-named copy in LibConstants, unlike most of the paths in this section.
	 */
	public static final String URI_SET_DEV_INFO = "/device/set_info/";
	// 向设备端请求用户实时信息
	public static final String URI_DEV_GET_INFO_BY_USER = "/device/get_info_by_user/";
	// 向设备端发送用户实时设置命令
	public static final String URI_DEV_SET_INFO_BY_USER = "/device/set_info_by_user/";

	// 发送消息反馈
	public static final String FEEDBACK_ID = "feedback_id";
	public static final String FEEDBACK_MESSAGE_URL = "/customer/get_online_feedback_message/";

	public static final String FB_VERSION = "fb_version";
	// 新反馈
	public static final String CUSTOMER_ONLINE_FEEDBACK_URL = "/customer/online_feedback/";

	public static final String FEEDBACKS = "feedbacks";

	public static final String SESSION_TIME = "session_time";

	/**
	 * The set counterpart of URL_DEV_PROTECTED_INFO below; both paths are under /device/.
	 */
	public static final String URL_SET_PROTECTED_INFO_BY_USER = "/device/set_protected_info_by_user/";

	// 根据用户ID和设备ID返回设备布防信息
	public static final String URL_DEV_PROTECTED_INFO = "/device/get_protected_info_by_user/";

	// 获得扩展用户信息
	public static final String URL_GET_EXTEND_INFO = "/user/get_extend_info/";

	// 设置扩展用户信息
	public static final String URL_SET_EXTEND_INFO = "/user/set_extend_info/";
	// 获取设备绑定用户信息(设备判断用户是否有绑定)
	public static final String DEVICE_BIND_USER = "/device/get_bind_user/";
	// 上传设备推送信息
	public static final String GET_DEVICE_ACCOUNT_INFO = "/push/make_app_user/";
	// 更新设备推送信息
	public static final String UPDATE_DEVICE_ACCOUNT_INFO = "/push/update_app_user/";

	/**
	 * Key name, distinct from FACTORY ("factory") above.
	 */
	public static final String ACTIVATE_FACTORY = "activate_factory";

}
