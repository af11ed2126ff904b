/*
 * Shared string and number constants for the network layer. It holds server paths, JSON and query
 * key names, broadcast action strings, long-connection event codes and response status codes.
 * Paths start and end with a slash and can serve as the apiSubStr path in
 * CloudAPIUtils.getRequestUrl. Key names must match the server's field names exactly, because they
 * are compared as plain text.
 */
package com.cydalin.core.net.volleyframe;

public class EConstants {

	/**
	 * general data
	 */
	public final static String GEOCODER_LOCATE_URL = "/geocoder/locate/";
	/**
	 * Content and feedback paths, relative to the API host.
	 */
	public final static String INFORMATION_URL = "/information/get_contents/";
	public final static String FEEDBACK_MESSAGE_URL = "/customer/get_online_feedback_message/";

	public final static String ADD_FAV_URL = "/information/add_fav/";
	public final static String REMOVE_FAV_URL = "/information/remove_fav/";
	/**
	 * 注册用户常量 
	 */
	public static final String TYPE = "type";
	/**
	 * Account and passport paths; the register, login, logout, reset and captcha calls use the
	 * passport prefix, while profile changes use the account prefix.
	 */
	public static final String REGISTER_URI = "/passport/register/";
	public static final String LOGIN_URI = "/passport/login/";
	public static final String LOGOUT_URI = "/passport/logout/";
	public static final String RESET_PASSWORD_URI = "/passport/reset_password/";
	public static final String GET_REGISTER_CAPTCHA_URI = "/passport/send_register_captcha/";
	public static final String VALIDATE_VER_CODE_URI = "/account/validate_ver_code/";
	public static final String USERINFO_COMPLETE_URI = "/account/improve/";
	public static final String MODIFY_PASSWORD_URI = "/account/modify_password/";
	public static final String GET_CAPTCHA_FOR_RESET_PWD_URI = "/passport/send_resetpwd_captcha/";
	public static final String GET_USER_INFO_URI = "/account/get_user_info/";
	public static final String GET_CAPTCHA_FOR_OLDCONTACT_URI = "/account/supply_modify_contact/";
	public static final String GET_CAPTCHA_FOR_NEWCONTACT_URI = "/account/add_new_contact/";
	public static final String VALIDATE_BIND_SUCCESS_URI = "/account/validate_bind_success/";
	public static final String MODIFY_USERNAME_URI = "/account/modify_info/";
	/**
	 * Same path as MODIFY_USERNAME_URI, so name and avatar changes go to one endpoint.
	 */
	public static final String MODIFY_USERAVATAR_URI = "/account/modify_info/";
	public static final String THIRDLOGIN_URI = "/oauth/login/";
	public static final String URI_USER_FEEDBACK = "/customer/feedback/";

	/**
	 * A constant expression equal to 86400, folded at compile time into every place that uses it.
	 */
	public static final int DEFAULT_TIME = 60 * 60 * 24;

	public static final String XMPPSERVICE = "XmppService";
	public static final String THREAD = "thread";
	// desc 请求接口描述
	public static final String DESC = "desc";
	/**
	 * Key name for a checksum field sent alongside request data.
	 */
	public static final String CHECK_SUM = "check_sum";

	public static final String DATA = "data";
	public static final String COMMAND = "command";
	public static final String ACTION = "action";
	public static final String PARAMS = "params";
	public static final String JSON_DATA = "json_data";
	/**
	 * CloudAPIUtils writes app_id, ver and vc as query names, and vc holds the MD5 signature.
	 */
	public static final String APP_ID = "app_id";
	public static final String VER = "ver";
	public static final String VC = "vc";
	public static final String VER_CODE = "ver_code";
	/**
	 * usrname holds "username", the same text as USERNAME further down, so either constant names
	 * the same key.
	 */
	public static final String pwd = "pwd";
	public static final String usrname = "username";

	public static final String IMAGE = "image";
	public static final String MODIFY_TYPE = "modify_type";
	// 消息子标签
	public static final int FROM_CLOUD = 0;
	/**
	 * Origin tags for a message; cloud is 0 and device is 1.
	 */
	public static final int FROM_DEVICE = 1;
	// 成功是0 失败是1
	public static final int SUCCESS = 0;
	/**
	 * These 0 and 1 flags are separate from the HTTP-style RES_SUCCESS code of 200.
	 */
	public static final int FAILTURE = 1;
	public static final String BODY = "body";
	public static final String NICKNAME = "nickname";

	// 用户信息常量
	public static final String ID = "id";
	public static final String PRODUCT_ID = "product_id";
	public static final String PRODUCT_IDS = "product_ids";
	public static final String PRODUCT_NAME = "product_name";
	public static final String CATEGORY_ID = "category_id";
	public static final String NAME = "name";
	public static final String SN = "sn";

	public static final String STATUS = "status";
	public static final String HOME_ID = "home_id";
	public static final String USER_ID = "user_id";
	public static final String DEL_USER_ID = "del_user_id";
	/**
	 * Keys used in device binding, for the token, password and expiry sent with a bind.
	 */
	public static final String BIND_TOKEN = "bind_token";
	public static final String BIND_PWD = "bind_pwd";
	public static final String EXPIRE_TIME = "expire_time";
	public static final String PUSH_RULE = "push_rule";
	// push_rule 详细
	public static final String AREA = "area";
	/**
	 * Further keys that make up a push rule alongside area.
	 */
	public static final String TIME_POINT = "time_point";
	public static final String PUSH_TYPE = "push_type";
	public static final String EZU_PRO_ID = "ezu_pro_id";
	public static final String EZU_APP_ANDROID = "ezu_app_android";

	public static final String USER_IDS = "user_ids";
	public static final String LIMIT = "limit";
	public static final String TEMP1 = "temp1";
	public static final String TEMP2 = "temp2";
	public static final String ASYNC = "async";
	public static final String FACTORY = "factory";
	public static final String IMG1 = "img1";
	public static final String IMG2 = "img2";
	public static final String TOKEN = "token";
	public static final String USER_TOKEN = "user_token";
	public static final String DEVICE_ID = "device_id";
	/**
	 * Keys used by login, registration, feedback and third-party login requests.
	 */
	public static final String CAPTCHA_TOKEN = "captcha_token"; // 验证码code
	public static final String USER_NAME = "user_name"; // 用户名
	public static final String PASSWORD = "password"; // 用户密码
	public static final String PHONE = "phone";
	public static final String MESSAGE = "message"; // 用户反馈信息
	public static final String MESSAGE_TYPE = "message_type";
	public static final String SUBJECT = "subject";
	public static final String OPENID = "openid"; // 第三方帐号ID
	public static final String AVATAR = "avatar"; // 用户头像
	public static final String NOBODY = "nobody";
	public static final String THIRD_TYPE = "third_type"; // 第三方登录类型
	// 固定参数
	public static final String EVENT = "event";
	// 事故广播action
	public static final String EVT_DEVICE_BOOT = "com.ez1719.app.EVT_DEVICE_BOOT";
	public final static String INTENT_INTEGRATION = "com.e1719.integration";
	public static final String NOTHING = "nothing";
	public static final String SERVICE = "service";
	/**
	 * The key text is SUSS_PORT rather than the constant's name, so stored data is found under
	 * SUSS_PORT.
	 */
	public static final String SUBS_PORT = "SUSS_PORT";
	public static final String IS_OFFLINE = "is_offline";

	/* 暗码常量 */
	public static final String DYN_KEY = "dynkey";

	/* 设备mac地址 */
	public static final String MAC_ADDRESS = "mac_address";

	/**
	 * Names for the stored long-connection account and its session fields.
	 */
	public static final String SERVICE_SHAREREFENCE = "xmpp_account";
	public static final String SESSION_TIME = "session_time";
	public static final String SESSION_ID = "session_id";

	public static final String ANDROID = "android";

	public static final String LOGO = "logo";
	public static final String PLATFORM = "platform";
	/**
	 * Keys for the app user, device, language, password and version.
	 */
	public static final String APP_USER_ID = "app_user_id";
	public static final String DEV_ID = "dev_id";
	public static final String APP_LANG = "app_lang";
	public static final String FUNC = "func";
	public static final String APP_PASSWORD = "app_password";
	public static final String APP_VERSION = "app_version";
	public static final String BLACK_USER_ID = "black_user_id";
	public static final String ACTIVATE_FACTORY = "activate_factory";

	// 长连接处理标志
	public static final int EVT_STATUS_LOGIN = 1;
	public static final int EVT_STATUS_LOGOUT = 2;
	public static final int EVT_STAUS_ONLINE = 4;
	public static final int EVT_STAUS_OFFLINE = 5;
	public static final int EVT_STAUS_DEL = 6;
	public static final int EVT_STATUS_ROST = 8; // 好友请求
	public static final int EVT_STATUS_ADD = 9;
	public static final int EVT_STATUS_DEL = 10;
	public static final int EVT_STATUS_LOG = 7;
	public static final int EVT_PUSH_DEVICE = 10;
	public static final int EVT_PUSH_CLOUD = 11;
	public static final int EVT_CTL_INFO = 12;
	public static final int EVT_DEV_STATUS = 14;
	public static final int EVT_NO_CONNECTION = 15;
	public static final int EVT_LOCAL_CTL_INFO = 15;
	public static final int EVT_STATUS_REQ_TIMEOUT = 14;
	public static final int EVT_XMPP_STATUS = 13;
	public static final int EVT_DEV_BOOT = 16;
	// 长连接注销相关
	public static final int EVT_LOGOUT_SUCC = 1050; // 主动注销
	public static final int EVT_LOGOUT_IOER = 1052; // 连接失败不能鉴权
	public static final int EVT_LOGOUT_CONFLICT = 1054; // 登陆冲突
	public static final int EVT_LOGOUT_STREAMERROR = 1055; // 长连接流错误被动注销
	public static final int EVT_LOGOUT_UNKN = 1070;
	public static final String USER_ACTIVATE_TIME = "user_activate_time";
	/**
	 * user MI information
	 **/
	public static final String URI_DEV_GET_BASE_INFO = "/device/get_base_info/";
	public static final String URI_DEV_BIND = "/device/bind_user/";
	public static final String URI_DEV_LIST = "/user/get_bind_devices/";
	public static final String URI_DEV_UNBIND = "/user/unbind_device/";
	public static final String URL_DEV_PROTECTED_INFO = "/device/get_protected_info_by_user/";
	public static final String URL_READ_MESSAGE_FEEDBACK = "/user/read_message_feedback/";
	public static final String URL_USERMESSAGE_LIST = "/user/message_list/";
	public static final String DEVICE_BIND_USER = "/device/get_bind_user/";
	public static final String ONLINE_TIME = "online_time";
	public static final String AQI = "aqi";
	public static final String WEATHER = "weather";

	public final static String IS_ACCOUNTBOX = "is_accountbox";
	public final static String LEVEL = "level";

	// 固定广播地址
	public static final String CLOUD_PUSH_MSG_RECEIVED = "com.e1719.app.net.CLOUD_PUSH_MSG_RECEIVED";
	public static final String DEVICE_PUSH_MSG_RECEIVED = "com.e1719.app.net.DEVICE_PUSH_MSG_RECEIVED";

	public static final String CAPTCHA = "captcha";
	/**
	 * status, result and msg are the top-level fields of a response, matching the fields of
	 * CityInfoRes and EnvironmentInfoRes. HTTP_RESPONSE_SUCCESS is the string "200" while
	 * RES_SUCCESS below is the int 200, so compare each with a value of the same type.
	 */
	public static final String HTTP_RESPONSE_STATUS = "status";
	public static final String HTTP_RESPONSE_RESULT = "result";
	public static final String HTTP_RESPONSE_MSG = "msg";
	public static final String HTTP_RESPONSE_SUCCESS = "200";

	public static final String LABEL = "label";

	public static final String MESSAGE_ID = "message_id";

	/**
	 * Keys describing a device on the network: mac, ip, port and model.
	 */
	public static final String MAC = "mac";
	public static final String IP = "ip";
	public static final String PORT = "port";
	public static final String MODEL = "model";
	/**
	 * Numeric status codes; each value equals the number in its name, and RES_SUCCESS is 200.
	 */
	public static int RES_SUCCESS = 200;
	public static int RES_201 = 201;
	public static int RES_401 = 401;
	public static int RES_403 = 403;
	public static int RES_404 = 404;
	public static int RES_405 = 405;
	public static int RES_406 = 406;
	public static int RES_500 = 500;
	public static int RES_505 = 505;
	public static int RES_506 = 506;
	public static int RES_507 = 507;
	public static int RES_508 = 508;
	// 设备管理
	public static final String URI_DEV_GET_INFO_BY_USER = "/device/get_info_by_user/";
	public static final String URI_SET_DEV_INFO = "/device/set_info/";
	public static final String URI_DEV_SET_INFO_BY_USER = "/device/set_info_by_user/";
	public static final String URI_UNBOUND_OTHER_USRS = "/user/unbind_other_device_user/";
	public static final String URI_BOUND_USR_LIST = "/user/get_other_bind_users/";
	/**
	 * Key for a device salt value sent with device requests.
	 */
	public static final String DEVICE_SALT = "device_salt";
	public static final String URL_SET_PROTECTED_INFO_BY_USER = "/device/set_protected_info_by_user/";
	/**
	 * Paths for reading and writing a user's extended info.
	 */
	public static final String URL_GET_EXTEND_INFO = "/user/get_extend_info/";
	public static final String URL_SET_EXTEND_INFO = "/user/set_extend_info/";
	/**
	 * Keys for location fields of an address and for image size, margin and quality.
	 */
	public static final String RESOLUTION = "resolution";
	public static final String STREET = "street";
	public static final String STREET_NUMBER = "street_number";
	public static final String IS_APPBOX = "is_appbox";
	public static final String PROVINCE = "province";
	public static final String CITYS = "citys";
	public static final String DISTRICT = "district";
	public static final String HEIGHT = "height";
	public static final String LAT = "lat";
	public static final String LNG = "lng";
	public static final String FORMATTED_ADDRESS = "formatted_address";
	public static final String ADDRESSES = "addresses";
	public static final String WIDTH = "width";
	public static final String MARGIN = "margin";
	public static final String QUALITY = "quality";

	/**
	 * Keys for feedback replies and for the client's system version and IMEI.
	 */
	public static final String REPLY_USER = "reply_user";
	public static final String REPLY = "reply";
	public static final String IS_HTML = "is_html";
	public static final String SYSTEM_VERSION = "system_version";
	public static final String IMEI = "imei";
	// 城市
	public static final String CITYID = "cityid";
	/**
	 * Pollutant keys, each with a 24-hour variant named by adding _24h.
	 */
	public static final String PRIMARY_POLLUTANT = "primary_pollutant";
	public static final String COMPARE = "compare";
	public static final String NO2 = "no2";
	public static final String CO = "co";
	public static final String SO2 = "so2";
	public static final String PM10 = "pm10";
	public static final String PM2_5 = "pm2_5";
	public static final String NO2_24H = "no2_24h";
	public static final String CO_24H = "co_24h";
	public static final String SO2_24H = "so2_24h";
	public static final String PM2_5_24H = "pm2_5_24h";
	public static final String PM10_24H = "pm10_24h";
	public static final String KEYWORD = "keyword";
	public static final String ENTERPRISE_LABEL = "enterprise_label";
	public static final String INFORMATION = "information";
	/**
	 * Version and paging keys; current_version and upgrade_type match fields of CheckUpgradeReq.
	 */
	public static final String NEW_VERSION = "new_version";
	public static final String CONTACT = "contact";
	public static final String START_TIME = "start_time";
	public static final String EXPIRED_TIME = "expired_time";
	public static final String NEW_PASSWORD = "new_password";
	public static final String USERNAME = "username";
	public static final String PAGE = "page";
	public static final String PTIME = "ptime";
	public static final String VERSION = "version";
	public static final String CURRENT_VERSION = "current_version";
	public static final String FIRMWARE_VERSION = "firmware_version";
	public static final String FB_VERSION = "fb_version";
	public static final String BUSINESS = "business";

	public static final String CONTENT = "content";

	public static final String EXTENDED = "extended";

	// 升级类型
	public static final String UPGRADE_TYPE = "upgrade_type";

	/**
	 * Keys for registration type and for upgrade mode, forcing and date ranges.
	 */
	public static final String REGISTER_TYPE = "register_type";

	public static final String MODE = "mode";
	public static final String IS_FORCE = "is_force";
	public static final String START_DATE = "start_date";
	public static final String END_DATE = "end_date";
	public static final String MSG = "msg";
	/**
	 * Product and AQI paths: all products, products by id, by category, and hot city and AQI
	 * lookups.
	 */
	public static final String GETPRODUCTS_ALL = "/product/get_all_product/";
	public static final String GETPRODUCTS_BY_PIDS = "/product/get_products/";
	public static final String FEEDBACKS = "feedbacks";
	public static final String FEEDBACK_ID = "feedback_id";
	public static final String VERSIONS = "versions";
	public static final String GET_HOT_CITY_URI = "/aqi/get_hot_city/";
	
	public static final String GET_ALL_CATEGORY = "/product/get_all_category/";
	public static final String GET_PRODUCTS_BY_CATEGORY_URI = "/product/get_products_by_category/";
	
	public static final String QUERY_AQI_FIND_URI = "/aqi/find/";
	
	/**
	 * Upgrade check paths for a single target and for several at once.
	 */
	public static final String OTA_UPDATE = "/ota/check_upgrade/";
	public static final String OTA_MULTI_UPDATE = "/ota/multi_upgrade/";
	
	/**
	 * Paths for online feedback, the user access token and device info.
	 */
	public static final String CUSTOMER_ONLINE_FEEDBACK_URL = "/customer/online_feedback/";
	
	public static final String GET_USER_ACCESS_TOKEN = "/enpapp/get_access_token/";
	
	public static final String GET_DEVICE_INFO_URL = "/device/get_info/";
	
	/**
	 * Keys for granting a user, the product id, content type and error code.
	 */
	public static final String GRANT_USER_ID = "grant_user_id";
	public static final String PDT_ID = "pdt_id";
	public static final String CONTENT_TYPE = "content_type";
	public static final String ERR_CODE = "err_code";
	// push 
	public static final String SENDER = "sender";
	/**
	 * Push message keys for the sender, sent and read counts, and device token.
	 */
	public static final String SEND_NUM = "send_num";
	public static final String READ_NUM = "read_num";
	public static final String DEVICE_TOKEN = "device_token";
	
	/**
	 * Paths for creating and updating the push account, and for the event notice template.
	 */
	public static final String GET_DEVICE_ACCOUNT_INFO = "/push/make_app_user/";
	public static final String UPDATE_DEVICE_ACCOUNT_INFO = "/push/update_app_user/";
	public static final String GET_EVENT_NOTICE_URI = "/template/get_event_notice/";
}
