/*
 * Maps an integer request code to a cloud API path and builds the signed request URL and HTTP
 * method for it. Each path constant carries its method in its first letter and an optional "#s"
 * marker for HTTPS. takeConfig picks the path by code and strips those markers. It then calls
 * getRequestUrl, which appends app_id, ver, lang and an MD5 "vc" value that getMD5Str computes
 * over the request JSON, and packs the result into a RequestParamBean. getIPCRequestUrl separately
 * builds an unsigned URL for the IPC proxy host on port 6060; all state is static constants plus
 * host and id values read from LibConstants and MaaApiConfig.
 */
package com.cydalin.core.net.volleyframe;

import com.cydalin.core.cloudapi.LibConstants;
import com.cydalin.core.cloudapi.MaaApiConfig;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cydalin.common.util.JsonParser;
import com.cydalin.common.util.LocaleHelper;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.Md5Util;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Holds no instance state: every field and every method except reConfig is static, so callers
 * reach it through the class name.
 */
public class RequestConfig {
    private static final String URI_BASE = "";
    public static final int DEFAULT_TIME = 86400;

    /**
     * Paths and codes come in pairs: the CODE value is what callers pass to takeConfig, and the
     * switch there maps it to the matching path. Before the path goes into a URL, takeConfig reads
     * and strips its leading letter and any "#s". Codes 0x01 to 0x06 are simply 1 to 6, and the
     * run continues in plain decimal from 7.
     */
    private static final String URI_SEARCH_CONDITION = "p/search/conditions/";
    public static final int CODE_SEARCH_CONDITION = 0x01;
    private static final String URI_SEARCH = "p/search/room/";
    public static final int CODE_SEARCH = 0x02;
    //获取房间详细信息（终端产品列表）
    private static final String URI_HOUSE_DETAIL = "p/house/get_room/";
    public static final int CODE_HOUSE_DETAIL = 0x03;
    //登陆
    private static final String URI_LOGIN = "p#s/passport/login/";
    public static final int CODE_LOGIN = 0x04;
    //注销
    private static final String URI_LOGOUT = "p#s/passport/logout/";
    public static final int CODE_LOGOUT = 0x05;
    //第三方登录
    public static final String URI_THIRDLOGIN = "p/oauth/login/";
    public static final int CODE_THIRDLOGIN = 0x06;
    //获取注册短信验证码
    public static final String URI_GET_REGISTER_CAPTCHA = "p#s/passport/send_register_captcha/";
    public static final int CODE_GET_REGISTER_CAPTCHA = 7;
    //注册
    public static final String URI_REGISTER = "p#s/passport/register/";
    public static final int CODE_REGISTER = 8;
    //修改密码
    public static final String URI_MODIFY_PASSWORD = "p#s/account/modify_password/";
    public static final int CODE_MODIFY_PASSWORD = 9;
    //重置密码
    public static final String URI_RESET_PASSWORD = "p#s/passport/reset_password/";
    public static final int CODE_RESET_PASSWORD = 10;
    // 修改用户名称
    public static final String URI_MODIFY_USERNAME = "p/account/modify_info/";
    public static final int CODE_MODIFY_USERNAME = 11;
    // 修改用户头像
    public static final String URI_MODIFY_USERAVATAR = "p/account/modify_info/";
    public static final int CODE_MODIFY_USERAVATAR = 12;
    // 请求修改紧急联系人短信验证码
    public static final String URI_GET_CAPTCHA_FOR_OLDCONTACT = "p#s/account/supply_modify_contact/";
    public static final int CODE_GET_CAPTCHA_FOR_OLDCONTACT = 13;
    // 验证修改紧急联系人短信验证码
    public static final String URI_VALIDATE_VER_CODE = "p#s/account/validate_ver_code/";
    public static final int CODE_VALIDATE_VER_CODE = 14;
    // 验证邮箱、手机号的激活链接或者验证码
    public static final String URI_VALIDATE_BIND_SUCCESS = "p#s/account/validate_bind_success/";
    public static final int CODE_VALIDATE_BIND_SUCCESS = 15;
    // 注册用户信息完善接口
    public static final String URI_USERINFO_COMPLETE  = "p#s/account/improve/";
    public static final int CODE_USERINFO_COMPLETE  = 16;
    // 完成新联系人确认修改
    public static final String URI_GET_CAPTCHA_FOR_NEWCONTACT = "p#s/account/add_new_contact/";
    public static final int CODE_GET_CAPTCHA_FOR_NEWCONTACT = 17;
    // 获取重置密码验证码
    public static final String URI_GET_CAPTCHA_FOR_RESET_PWD = "p#s/passport/send_resetpwd_captcha/";
    public static final int CODE_GET_CAPTCHA_FOR_RESET_PWD = 18;
    // 获取用户信息
    public static final String URI_GET_USER_INFO = "p/account/get_user_info/";
    public static final int CODE_GET_USER_INFO = 19;
    // 获取用户access token
    public static final String URI_GET_USER_ACCESS_TOKEN = "p/enpapp/get_access_token/";
    public static final int CODE_GET_USER_ACCESS_TOKEN = 20;
    // 获取事件通知
    public static final String URI_GET_EVENT_NOTICE = "p/template/get_event_notice/";
    public static final int CODE_GET_EVENT_NOTICE = 21;
    // 检查是否有新版本
    private static final String URI_CHECK_UPGRADE = "p/ota/check_upgrade/";
    public static final int CODE_CHECK_UPGRADE = 22;
    // 我的账单
    private static final String URI_BILL_LIST = "p/bill/list/";
    public static final int CODE_BILL_LIST = 23;
    // 账单明细
    private static final String URI_BILL_DETAIL = "p/bill/detail/";
    public static final int CODE_BILL_DETAIL = 24;
    // 意见反馈
    public static final String URI_ONLINE_FEEDBACK = "p/customer/online_feedback/";
    public static final int CODE_FEEDBACK = 25;
    // 请求反馈消息
    public static final String URI_GET_FEEDBACK = "p/customer/get_online_feedback_message/";
    public static final int CODE_GET_FEEDBACK = 26;
    // 获取合同列表
    public static final String URI_GET_LEASELIST = "p/contract/get_list/";
    public static final int CODE_GET_LEASELIST = 27;
    // 获取合同详情
    public static final String URI_GET_LEASEDETAIL = "p/contract/get_info/";
    public static final int CODE_GET_LEASEDETAIL = 28;
    // 提交合同变更审核
    public static final String URI_ALTER_LEASE = "p/contract/alter/";
    public static final int CODE_ALTER_LEASE = 29;
    // 获取合同变更详情
    public static final String URI_GET_ALTERLEASELIST = "p/contract/get_alter_list/";
    public static final int CODE_GET_ALTERLEASELIST = 30;
    // 请求消息列表
    private static final String URI_MESSAGE_LIST = "p/user/message_list/";
    public static final int CODE_MESSAGE_LIST = 31;
    // 请求事件通知
    public static final String URI_EVENT_NOTICE = "p/template/get_event_notice/";
    public static final int CODE_EVENT_NOTICE = 32;
    // 生成app用户通道
    public static final String URI_MAKE_APP_USER = "p#s/push/make_app_user/";
    public static final int CODE_MAKE_APP_USER = 33;
    // 更新AppUser信息
    public static final String URI_UPDATE_APP_USER = "p#s/push/update_app_user/";
    public static final int CODE_UPDATE_APP_USER = 34;
    // 修改紧急联系人
    public static final String URI_MODIFY_URGENT_PHONE = "p/account/modify_info/";
    public static final int CODE_MODIFY_URGENT_PHONE = 35;
    // 获取用户认证信息
    public static final String URI_GET_CERT_INFO = "p#s/account/get_user_cert/";
    public static final int CODE_GET_CERT_INFO = 36;
    // 提交用户认证信息
    public static final String URI_MODIFY_CERT_INFO = "p#s/account/submit_user_cert/";
    public static final int CODE_MODIFY_CERT_INFO = 37;
    // 首页管家列表
    public static final String URI_GET_STEWARD_LIST = "p/account/get_manager/";
    public static final int CODE_GET_STEWARD_LIST = 38;
    // 微信下单
    public static final String URI_WECHAT_PLACE_ORDER = "p/wxpay/place_order/";
    public static final int CODE_WECHAT_PLACE_ORDER = 39;
    // 获取推荐房间（banner）
    public static final String URI_GET_HOUSE_BANNER = "p/house/get_banner/";
    public static final int CODE_GET_HOUSE_BANNER = 40;
    // 微信订单查询
    public static final String URI_WECHAT_QUERY_ORDER = "p/wxpay/query_order/";
    public static final int CODE_WECHAT_QUERY_ORDER = 41;
    // 已读系统消息
    public static final String URI_READ_MESSAGE_FEEDBACK = "p/user/read_message_feedback/";
    public static final int CODE_READ_MESSAGE_FEEDBACK = 42;
    // 家庭添加用户
    public static final String URI_HOME_BIND_USER = "p/home/bind_user/";
    public static final int CODE_HOME_BIND_USER = 43;
    // 修改家庭信息
    public static final String URI_HOME_SET_INFO = "p/home/set_info/";
    public static final int CODE_HOME_SET_INFO = 44;
    // 删除成员
    public static final String URI_HOME_DELETE_USER = "p/home/delete_user/";
    public static final int CODE_HOME_DELETE_USER = 45;
    // 获取黑名单
    public static final String URI_HOME_GET_BLACKLIST = "p/home/get_blacklist/";
    public static final int CODE_HOME_GET_BLACKLIST = 46;
    // 添加黑名单
    public static final String URI_HOME_ADD_BLACKUSER = "p/home/add_black_user/";
    public static final int CODE_HOME_ADD_BLACKUSER = 47;
    // 删除黑名单
    public static final String URI_HOME_DEL_BLACKUSER = "p/home/delete_black_user/";
    public static final int CODE_HOME_DEL_BLACKUSER = 48;
    // 获取家庭成员
    public static final String URI_HOME_GET_MEMBERS = "p/home/get_members/";
    public static final int CODE_HOME_GET_MEMBERS = 49;
    // 授予用户某家庭的权限的接口
    public static final String URI_HOME_GRANT_HOME_PERM = "p/home/grant_home_perm/";
    public static final int CODE_HOME_GRANT_HOME_PERM = 50;
    // 获取用户绑定的家庭列表
    public static final String URI_HOME_GET_HOMES_BY_USER = "p/home/get_homes_by_user/";
    public static final int CODE_HOME_GET_HOMES_BY_USER = 51;
    // 获取家庭信息
    public static final String URI_HOME_GET_INFO = "p/home/get_info/";
    public static final int CODE_HOME_GET_INFO = 52;
    // 修改家庭绑定关系
    public static final String URI_HOME_UPDATE_HOME_BINDS = "p/home/update_home_binds/";
    public static final int CODE_HOME_UPDATE_HOME_BINDS = 53;
    // 验证注册验证码
    public static final String URI_VERIFY_REGISTER_CAPTCHA = "p/passport/verify_register_captcha/";
    public static final int CODE_VERIFY_REGISTER_CAPTCHA = 54;
    // 查询空气质量
    public static final String URI_AQI_FIND = "p/aqi/find/";
    public static final int CODE_AQI_FIND = 55;
    // 获取空气质量热门城市
    public static final String URI_AQI_GET_HOT_CITY = "p/aqi/get_hot_city/";
    public static final int CODE_AQI_GET_HOT_CITY = 56;
    // 获取家庭设备日志
    public static final String URI_HOME_GET_DEVICE_LOG = "p/home/get_device_log/";
    /**
     * 0x39 is 57, so the hex codes from here on continue the decimal run that ended at 56, up to
     * 0x46 (70).
     */
    public static final int CODE_HOME_GET_DEVICE_LOG = 0x39;
    // 更新AppUser信息
    public static final String URI_PUSH_UPDATE_APPUSER = "p/push/update_app_user/";
    public static final int CODE_PUSH_UPDATE_APPUSER = 0x3A;
    // 创建家庭
    public static final String URI_HOME_CREATE_HOME = "p/home/create/";
    public static final int CODE_HOME_CREATE_HOME = 0x3B;
    // 获取家庭基本信息
    public static final String URI_HOME_GET_BASEINFO = "p/home/get_base_info/";
    public static final int CODE_HOME_GET_BASEINFO = 0x3C;
    // 根据设备获取所属家庭基本信息
    public static final String URI_HOME_GET_BASEINFO_BYDEV = "p/home/get_base_info_by_device/";
    public static final int CODE_HOME_GET_BASEINFO_BYDEV = 0x3D;
    // 家庭搜索
    public static final String URI_HOME_SEARCH = "p/home/search/";
    public static final int CODE_HOME_SEARCH = 0x3E;
    // 获取家庭绑定的设备列表
    public static final String URI_HOME_GET_BIND_DEVICES = "p/home/get_bind_devices/";
    public static final int CODE_HOME_GET_BIND_DEVICES = 0x3F;
    // 绑定设备
    public static final String URI_HOME_BIND_DEVICE = "p/home/bind_device/";
    public static final int CODE_HOME_BIND_DEVICE = 0x40;
    // 解绑设备
    public static final String URI_HOME_UNBIND_DEVICE = "p/home/unbind_device/";
    public static final int CODE_HOME_UNBIND_DEVICE = 0x41;
    // 申请加入家庭
    public static final String URI_HOME_MANAGE_APPLY_JOIN = "p/home_manage/join_apply/";
    public static final int CODE_HOME_MANAGE_APPLY_JOIN = 0x42;
    // 审核加入申请
    public static final String URI_HOME_MANAGE_AUDIT_APPLY = "p/home_manage/audit_apply/";
    public static final int CODE_HOME_MANAGE_AUDIT_APPLY = 0x43;
    // 获取家庭申请
    public static final String URI_HOME_MANAGE_GET_HOMEAPPLYS = "p/home_manage/get_home_applys/";
    public static final int CODE_HOME_MANAGE_GET_HOMEAPPLYS = 0x44;
    // 获取用户的加入家庭申请
    public static final String URI_HOME_MANAGE_GET_USERAPPLYS = "p/home_manage/get_user_applys/";
    public static final int CODE_HOME_MANAGE_GET_USERAPPLYS = 0x45;
    // 取消申请加入家庭
    public static final String URI_HOME_MANAGE_CANCEL_JOINHOME = "p/home_manage/cancel_join_apply/";
    public static final int CODE_HOME_MANAGE_CANCEL_JOINHOME = 0x46;
    // 获取设备基本信息
    public static final String URI_DEV_GET_BASE_INFO = "p/device/get_base_info/";
    /**
     * Device codes start a new block at 0x64 (100) and run to 0x6C (108).
     */
    public static final int CODE_DEV_GET_BASE_INFO = 0x64;
    // 获取设备信息
    public static final String URI_DEV_GET_INFO = "p/device/get_info/";
    public static final int CODE_DEV_GET_INFO = 0x65;
    // 设置设备信息
    public static final String URI_DEV_SET_INFO = "p/device/set_info/";
    public static final int CODE_DEV_SET_INFO = 0x66;
    // 获取设备的其他绑定用户
    public static final String URI_DEV_GET_OTHER_BIND_USERS = "p/user/get_other_bind_users/";
    public static final int CODE_DEV_GET_OTHER_BIND_USERS = 0x67;
    // 获取绑定设备列表
    public static final String URI_DEV_GET_BIND_LIST = "p/user/get_bind_devices/";
    public static final int CODE_DEV_GET_BIND_LIST = 0x68;
    // 解绑设备
    public static final String URI_DEV_UNBIND = "p/user/unbind_device/";
    public static final int CODE_DEV_UNBIND = 0x69;
    // 获取设备日志
    public static final String URI_DEV_GET_DEVLOG_BYUSER = "p/device/get_device_log_by_user/";
    public static final int CODE_DEV_GET_DEVLOG_BYUSER = 0x6A;
    // 获取设备受保护信息
    public static final String URI_DEV_GET_PROTECT_INFO = "p#s/device/get_protected_info_by_user/";
    public static final int CODE_DEV_GET_PROTECT_INFO = 0x6B;
    // 设置设备受保护信息
    public static final String URI_DEV_SET_PROTECT_INFO = "p#s/device/set_protected_info_by_user/";
    public static final int CODE_DEV_SET_PROTECT_INFO = 0x6C;
    // 获取产品列表
    public static final String URL_PRODUCT_GET_PRODUCTS = "p/product/get_products/";
    /**
     * 0xC9 is 201 and 0xCA is 202. These URL_-named constants follow the same prefix rules as the
     * URI_ ones.
     */
    public static final int CODE_PRODUCT_GET_PRODUCTS = 0x00C9;
    // 获取所有产品列表
    public static final String URL_PRODUCT_GET_ALL_PRODUCTS = "p/product/get_all_product/";
    public static final int CODE_PRODUCT_GET_ALL_PRODUCTS = 0x00CA;

    // 设置场景
    public static final String URI_SETTING_SCENCE = "/home_smart/set_scene/";
    public static final String URI_SETTING_SCENCE_P = "p/home_smart/set_scene/";
    public static final int CODE_SETTING_SCENCE = 0x012D;
    // 获取场景
    public static final String URI_GET_SCENCE = "/home_smart/get_scene/";
    public static final String URI_GET_SCENCE_P = "p/home_smart/get_scene/";
    public static final int CODE_GET_SCENCE = 0x012E;
    // 获取版本
    public static final String URI_GET_SCENCEVESION = "/home_smart/get_scene_version/";
    public static final String URI_GET_SCENCEVESION_P = "p/home_smart/get_scene_version/";
    public static final int CODE_GET_SCENCEVESION = 0x012F;
    // 删除家庭
    public static final String URI_HOME_DELETE_HOME = "p/home/delete_home/";
    /**
     * 0x0130 is 304, following 0x012D to 0x012F (301 to 303); this block runs to 0x013A (314).
     */
    public static final int CODE_HOME_DELETE_HOME = 0x0130;
    // 获取屏蔽设备
    public static final String URI_PUSH_GETSHIELD_DEVICE = "p/push/get_shield_devices/";
    public static final int CODE_PUSH_GETSHIELD_DEVICES = 0x0131;
    // 添加屏蔽设备
    public static final String URI_PUSH_ADDSHIELD_DEVICE = "p/push/add_shield_device/";
    public static final int CODE_PUSH_ADDSHIELD_DEVICE = 0x0132;
    // 删除屏蔽设备
    public static final String URI_PUSH_DELSHIELD_DEVICE = "p/push/del_shield_device/";
    public static final int CODE_PUSH_DELSHIELD_DEVICE = 0x0133;
    // 获取APP配置信息
    public static final String URI_APP_CONFIG = "p/setting/get_info/";
    public static final int CODE_APP_CONFIG = 0x0134;
    // 获取用户扩展信息
    public static final String URI_GET_USER_EXTEND_INFO = "p/user/get_extend_info/";
    public static final int CODE_GET_USER_EXTEND_INFO = 0x0135;
    // 设置用户扩展信息
    public static final String URI_SET_USER_EXTEND_INFO = "p/user/set_extend_info/";
    public static final int CODE_SET_USER_EXTEND_INFO = 0x0136;
    // 退出家庭
    public static final String URI_EXIST_HOME = "p/home/exit_home/";
    public static final int CODE_EXIST_HOME = 0x0137;
    // 设备升级
    public static final String URI_OTA_DEV_CHECK_UPGRADE = "p/ota/device_check_upgrade/";
    public static final int CODE_OTA_DEV_CHECK_UPGRADE = 0x0138;
    // 解绑中控
    public static final String URI_HOME_UNBIND_CBOX = "p/home/unbind_center_device/";
    public static final int CODE_HOME_UNBIND_CBOX = 0x0139;
    // 更新GPS数据
    public static final String URI_HOME_GPS_POSITION = "p/home/update_location/";
    public static final int CODE_HOME_GPS_POSITION = 0x013A;

    // IPC代理接口
    public static final String URI_IPC_DEVICE_BIND_USER = "/device/bind_user";
    public static final String URI_IPC_DEVICE_CLEAR_BIND = "/device/clear_bind";
    public static final String URI_IPC_DEVICE_UPLOAD_LOG = "/device/upload_log";
    public static final String URI_IPC_SERVICE_GET_EZU_DEVICE = "/service/get_ezu_device";
    public static final String URI_IPC_SERVICE_GET_JIWEI_USER = "/service/get_jiwei_user";

    /**
     * Same value takeConfig assigns for a "p" path, although that branch writes the literal 1.
     */
    private static final int METHOD_POST = 1;
    private static final String TAG = "RequestConfig";

    /**
     * 获取md5字符串
     *
     * @param appKey     云端Api 应用号
     * @param encryFactor 加密因子
     * @param ver        版本号
     * @param reqJson    请求json
     */
    public static String getMD5Str(String appKey, String encryFactor, String ver, String reqJson) {
        // Logs the app id, version and full request JSON at debug level, but not the encryption
        // factor.
        Logger.debug(TAG, "app_id=" + appKey+"version="+ver+" jsonData="+reqJson);

        // The four parts are joined with no separator before hashing. For example, appKey "a",
        // factor "f", ver "1" and JSON "{}" hash the string "af1{}". Java string concatenation
        // turns a null argument into the text "null" rather than failing. Because the digest
        // covers the exact JSON text, any change in key order or spacing changes vc.
        return Md5Util.md5(appKey + encryFactor + ver + reqJson);
    }

    /**
     * 获取完整的请求url
     */
    public static String getRequestUrl(Context ctx, String uripath, String jsonRequset, boolean isHttps) {
        // Query parameters are emitted in insertion order: app_id, ver, optional lang, then vc.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("app_id", LibConstants.getCloudApiAppId(ctx)));
        params.add(new BasicNameValuePair("ver", LibConstants.mCloudApiVer));
        // lang is added only when a context exists; reConfig passes null, so its URLs carry no
        // lang parameter.
        if (ctx != null) {
            params.add(new BasicNameValuePair("lang", LocaleHelper.getLanguage(ctx)));
        }

        // The signature is built from the same app id and version sent in the query, plus the
        // encryption factor, which never appears in the URL. The server side therefore needs that
        // factor and the exact JSON string to check vc.
        String vc = getMD5Str(LibConstants.getCloudApiAppId(ctx), LibConstants.getEncryFactor(ctx), LibConstants.mCloudApiVer, jsonRequset);
        params.add(new BasicNameValuePair("vc", vc));
        // Produces "name=value" pairs joined by "&", with names and values URL-encoded as UTF-8.
        String urlparams = URLEncodedUtils.format(params, "UTF-8");
        URI uri = null;
        try {
            if(isHttps){
                // Port -1 tells URIUtils to emit no explicit port, so the scheme's default
                // applies; the fragment is null, so the URL has no "#" part.
                uri = URIUtils.createURI("https", MaaApiConfig.mApiHost, -1, uripath, urlparams, null);
            } else{
                uri = URIUtils.createURI("http", MaaApiConfig.mApiHost, -1, uripath, urlparams, null);
            }
            Logger.debug(TAG, "Requst Url:" + uri.toString());
            return uri.toString();
        } catch (URISyntaxException e) {
            // On a malformed URI the stack trace is logged and the method falls through to return
            // an empty string instead of throwing. takeConfig then stores that empty string as the
            // bean's URI.
            Logger.error(TAG, "create request failed:" + Log.getStackTraceString(e));
        }
        return "";
    }


    /**
     * Builds an IPC proxy URL from a fixed app id and version with no lang and no vc signature.
     * The result is always plain HTTP to MaaApiConfig.mIPCProxyHost on port 6060, and uripath is
     * used exactly as given.
     */
    public static String getIPCRequestUrl(Context ctx, String uripath) {
        List<NameValuePair> params = new ArrayList<>();
        //app id 写死
        params.add(new BasicNameValuePair("app_id", "YOUR_IPC_APP_ID"));
        //当前ver写死为1.0.0
        params.add(new BasicNameValuePair("ver", "1.0.0"));
        String urlparams = URLEncodedUtils.format(params, "UTF-8");
        URI uri = null;
        try {
            // Unlike getRequestUrl, the port is set explicitly, and there is no HTTPS choice here.
            uri = URIUtils.createURI("http", MaaApiConfig.mIPCProxyHost, 6060, uripath, urlparams, null);
            Logger.debug(TAG, "IPCRequst Url:" + uri.toString());
            return uri.toString();
        } catch (URISyntaxException e) {
            // Returns an empty string on failure, as getRequestUrl does.
            Logger.error(TAG, "create ipcrequest failed:" + Log.getStackTraceString(e));
        }
        return "";
    }

    /**
     * Turns a request code and a payload into a RequestParamBean holding the payload as JSON, the
     * method number (0, 1 or 3) and the fully signed URL. The JSON is normalized first because its
     * text is part of the signature. The code's path is then looked up and decoded, and the URL is
     * built last from the decoded path.
     */
    public static RequestParamBean takeConfig(Context ctx, int handlercode, Object jsonObj) {
        // Starts from an empty object, so a null payload serializes as "{}" and is signed as "{}".
        JSONObject jsonRequest = new JSONObject();
        // A JSONObject payload is used as-is rather than converted; any other non-null object goes
        // through JsonParser.toJsonObject.
        if (jsonObj instanceof JSONObject) {
            jsonRequest = (JSONObject) jsonObj;
        } else {
            if (jsonObj != null) {
                jsonRequest = JsonParser.toJsonObject(jsonObj);
            }
        }
        // Only the length of the serialized JSON is logged here; getMD5Str logs the full text.
        Logger.debug(TAG, "jsonRequest.len=" + jsonRequest.toString().length());

        String url = "";
        String uripath = "";
        // A newly added code must also get a case here, or it falls to the default. Its value must
        // differ from every existing CODE constant, because duplicate case labels do not compile.
        switch (handlercode) {
            case CODE_SEARCH_CONDITION:
                uripath = URI_SEARCH_CONDITION;
                break;
            case CODE_SEARCH:
                uripath = URI_SEARCH;
                break;
            case CODE_HOUSE_DETAIL:
                uripath = URI_HOUSE_DETAIL;
                break;
            case CODE_LOGIN:
                uripath = URI_LOGIN;
                break;
            case CODE_LOGOUT:
                uripath = URI_LOGOUT;
                break;
            case CODE_THIRDLOGIN:
                uripath = URI_THIRDLOGIN;
                break;
            case CODE_GET_REGISTER_CAPTCHA:
                uripath = URI_GET_REGISTER_CAPTCHA;
                break;
            case CODE_REGISTER:
                uripath = URI_REGISTER;
                break;
            case CODE_MODIFY_PASSWORD:
                uripath = URI_MODIFY_PASSWORD;
                break;
            case CODE_RESET_PASSWORD:
                uripath = URI_RESET_PASSWORD;
                break;
            // Three codes (11, 12 and 35) reach the same modify_info path through these cases.
            case CODE_MODIFY_USERNAME:
                uripath = URI_MODIFY_USERNAME;
                break;
            case CODE_MODIFY_USERAVATAR:
                uripath = URI_MODIFY_USERAVATAR;
                break;
            case CODE_MODIFY_URGENT_PHONE:
                uripath = URI_MODIFY_URGENT_PHONE;
                break;
            case CODE_GET_CAPTCHA_FOR_OLDCONTACT:
                uripath = URI_GET_CAPTCHA_FOR_OLDCONTACT;
                break;
            case CODE_VALIDATE_VER_CODE:
                uripath = URI_VALIDATE_VER_CODE;
                break;
            case CODE_VALIDATE_BIND_SUCCESS:
                uripath = URI_VALIDATE_BIND_SUCCESS;
                break;
            case CODE_USERINFO_COMPLETE:
                uripath = URI_USERINFO_COMPLETE;
                break;
            case CODE_GET_CAPTCHA_FOR_NEWCONTACT:
                uripath = URI_GET_CAPTCHA_FOR_NEWCONTACT;
                break;
            case CODE_GET_CAPTCHA_FOR_RESET_PWD:
                uripath = URI_GET_CAPTCHA_FOR_RESET_PWD;
                break;
            case CODE_GET_USER_INFO:
                uripath = URI_GET_USER_INFO;
                break;
            case CODE_GET_USER_ACCESS_TOKEN:
                uripath = URI_GET_USER_ACCESS_TOKEN;
                break;
            case CODE_GET_EVENT_NOTICE:
                uripath = URI_GET_EVENT_NOTICE;
                break;
            case CODE_CHECK_UPGRADE:
                uripath = URI_CHECK_UPGRADE;
                break;
            case CODE_BILL_LIST:
                uripath = URI_BILL_LIST;
                break;
            case CODE_BILL_DETAIL:
                uripath = URI_BILL_DETAIL;
                break;
            case CODE_FEEDBACK:
                uripath = URI_ONLINE_FEEDBACK;
                break;
            case CODE_GET_FEEDBACK:
                uripath = URI_GET_FEEDBACK;
                break;
            case CODE_GET_LEASELIST:
                uripath = URI_GET_LEASELIST;
                break;
            case CODE_GET_LEASEDETAIL:
                uripath = URI_GET_LEASEDETAIL;
                break;
            case CODE_ALTER_LEASE:
                uripath = URI_ALTER_LEASE;
                break;
            case CODE_GET_ALTERLEASELIST:
                uripath = URI_GET_ALTERLEASELIST;
                break;
            case CODE_MESSAGE_LIST:
                uripath = URI_MESSAGE_LIST;
                break;
            case CODE_EVENT_NOTICE:
                uripath = URI_EVENT_NOTICE;
                break;
            case CODE_MAKE_APP_USER:
                uripath = URI_MAKE_APP_USER;
                break;
            case CODE_UPDATE_APP_USER:
                uripath = URI_UPDATE_APP_USER;
                break;
            case CODE_GET_CERT_INFO:
                uripath = URI_GET_CERT_INFO;
                break;
            case CODE_MODIFY_CERT_INFO:
                uripath = URI_MODIFY_CERT_INFO;
                break;
            case CODE_GET_STEWARD_LIST:
                uripath = URI_GET_STEWARD_LIST;
                break;
            case CODE_WECHAT_PLACE_ORDER:
                uripath = URI_WECHAT_PLACE_ORDER;
                break;
            case CODE_GET_HOUSE_BANNER:
                uripath = URI_GET_HOUSE_BANNER;
                break;
            case CODE_WECHAT_QUERY_ORDER:
                uripath = URI_WECHAT_QUERY_ORDER;
                break;
            case CODE_READ_MESSAGE_FEEDBACK:
                uripath = URI_READ_MESSAGE_FEEDBACK;
                break;
            case CODE_HOME_BIND_USER:
                uripath = URI_HOME_BIND_USER;
                break;
            case CODE_HOME_SET_INFO:
                uripath = URI_HOME_SET_INFO;
                break;
            case CODE_HOME_DELETE_USER:
                uripath = URI_HOME_DELETE_USER;
                break;
            case CODE_HOME_GET_BLACKLIST:
                uripath = URI_HOME_GET_BLACKLIST;
                break;
            case CODE_HOME_ADD_BLACKUSER:
                uripath = URI_HOME_ADD_BLACKUSER;
                break;
            case CODE_HOME_DEL_BLACKUSER:
                uripath = URI_HOME_DEL_BLACKUSER;
                break;
            case CODE_HOME_GET_MEMBERS:
                uripath = URI_HOME_GET_MEMBERS;
                break;
            case CODE_HOME_GRANT_HOME_PERM:
                uripath = URI_HOME_GRANT_HOME_PERM;
                break;
            case CODE_HOME_GET_HOMES_BY_USER:
                uripath = URI_HOME_GET_HOMES_BY_USER;
                break;
            case CODE_HOME_GET_INFO:
                uripath = URI_HOME_GET_INFO;
                break;
            case CODE_HOME_UPDATE_HOME_BINDS:
                uripath = URI_HOME_UPDATE_HOME_BINDS;
                break;
            case CODE_VERIFY_REGISTER_CAPTCHA:
                uripath = URI_VERIFY_REGISTER_CAPTCHA;
                break;
            case CODE_AQI_FIND:
                uripath = URI_AQI_FIND;
                break;
            case CODE_AQI_GET_HOT_CITY:
                uripath = URI_AQI_GET_HOT_CITY;
                break;
            case CODE_HOME_GET_DEVICE_LOG:
                uripath = URI_HOME_GET_DEVICE_LOG;
                break;
            case CODE_PUSH_UPDATE_APPUSER:
                uripath = URI_PUSH_UPDATE_APPUSER;
                break;
            case CODE_HOME_CREATE_HOME:
                uripath = URI_HOME_CREATE_HOME;
                break;
            case CODE_HOME_GET_BASEINFO:
                uripath = URI_HOME_GET_BASEINFO;
                break;
            case CODE_HOME_GET_BASEINFO_BYDEV:
                uripath = URI_HOME_GET_BASEINFO_BYDEV;
                break;
            case CODE_HOME_SEARCH:
                uripath = URI_HOME_SEARCH;
                break;
            case CODE_HOME_GET_BIND_DEVICES:
                uripath = URI_HOME_GET_BIND_DEVICES;
                break;
            case CODE_HOME_BIND_DEVICE:
                uripath = URI_HOME_BIND_DEVICE;
                break;
            case CODE_HOME_UNBIND_DEVICE:
                uripath = URI_HOME_UNBIND_DEVICE;
                break;
            case CODE_HOME_MANAGE_APPLY_JOIN:
                uripath = URI_HOME_MANAGE_APPLY_JOIN;
                break;
            case CODE_HOME_MANAGE_AUDIT_APPLY:
                uripath = URI_HOME_MANAGE_AUDIT_APPLY;
                break;
            case CODE_HOME_MANAGE_GET_HOMEAPPLYS:
                uripath = URI_HOME_MANAGE_GET_HOMEAPPLYS;
                break;
            case CODE_HOME_MANAGE_GET_USERAPPLYS:
                uripath = URI_HOME_MANAGE_GET_USERAPPLYS;
                break;
            case CODE_HOME_MANAGE_CANCEL_JOINHOME:
                uripath = URI_HOME_MANAGE_CANCEL_JOINHOME;
                break;
            case CODE_DEV_GET_BASE_INFO:
                uripath = URI_DEV_GET_BASE_INFO;
                break;
            case CODE_DEV_GET_INFO:
                uripath = URI_DEV_GET_INFO;
                break;
            case CODE_DEV_SET_INFO:
                uripath = URI_DEV_SET_INFO;
                break;
            case CODE_DEV_GET_OTHER_BIND_USERS:
                uripath = URI_DEV_GET_OTHER_BIND_USERS;
                break;
            case CODE_DEV_GET_BIND_LIST:
                uripath = URI_DEV_GET_BIND_LIST;
                break;
            case CODE_DEV_UNBIND:
                uripath = URI_DEV_UNBIND;
                break;
            case CODE_DEV_GET_DEVLOG_BYUSER:
                uripath = URI_DEV_GET_DEVLOG_BYUSER;
                break;
            case CODE_DEV_GET_PROTECT_INFO:
                uripath = URI_DEV_GET_PROTECT_INFO;
                break;
            case CODE_DEV_SET_PROTECT_INFO:
                uripath = URI_DEV_SET_PROTECT_INFO;
                break;
            case CODE_PRODUCT_GET_PRODUCTS:
                uripath = URL_PRODUCT_GET_PRODUCTS;
                break;
            case CODE_PRODUCT_GET_ALL_PRODUCTS:
                uripath = URL_PRODUCT_GET_ALL_PRODUCTS;
                break;
            // The scene cases pick the _P constants, which carry the "p" method letter, not the
            // bare "/home_smart/..." paths.
            case CODE_SETTING_SCENCE:
                uripath = URI_SETTING_SCENCE_P;
            break;
            case CODE_GET_SCENCE:
                uripath = URI_GET_SCENCE_P;
            break;
            case CODE_GET_SCENCEVESION:
                uripath = URI_GET_SCENCEVESION_P;
            break;
            case CODE_HOME_DELETE_HOME:
                uripath = URI_HOME_DELETE_HOME;
            break;
            case CODE_PUSH_GETSHIELD_DEVICES:
                uripath = URI_PUSH_GETSHIELD_DEVICE;
                break;
            case CODE_PUSH_ADDSHIELD_DEVICE:
                uripath = URI_PUSH_ADDSHIELD_DEVICE;
                break;
            case CODE_PUSH_DELSHIELD_DEVICE:
                uripath = URI_PUSH_DELSHIELD_DEVICE;
                break;
            case CODE_APP_CONFIG:
                uripath = URI_APP_CONFIG;
                break;
            case CODE_GET_USER_EXTEND_INFO:
                uripath = URI_GET_USER_EXTEND_INFO;
                break;
            case CODE_SET_USER_EXTEND_INFO:
                uripath = URI_SET_USER_EXTEND_INFO;
                break;
            case CODE_EXIST_HOME:
                uripath = URI_EXIST_HOME;
                break;
            case CODE_OTA_DEV_CHECK_UPGRADE:
                uripath = URI_OTA_DEV_CHECK_UPGRADE;
                break;
            case CODE_HOME_UNBIND_CBOX:
                uripath = URI_HOME_UNBIND_CBOX;
                break;
            case CODE_HOME_GPS_POSITION:
                uripath = URI_HOME_GPS_POSITION;
                break;
            // An unknown code leaves uripath empty. The prefix decoding below is then skipped, the
            // method stays 0 and HTTPS stays off, and getRequestUrl still builds a URL with an
            // empty path.
            default:
                break;
        }

        // 0 is both the "g" method and the fallback for an empty path or an unrecognized first
        // letter.
        int method = 0;
        boolean isHttps = false;
        // The emptiness check guards substring(0, 1), which would throw
        // StringIndexOutOfBoundsException on an empty string.
        if (!TextUtils.isEmpty(uripath)) {
            //以p开头为post请求 以g开头为get请求 以d开头的为下载请求；#s表示使用https
            String methodStr = uripath.substring(0, 1);
            if (methodStr.equals("p")) {
                method = 1;
            } else if (methodStr.equals("g")) {
                method = 0;
            } else if (methodStr.equals("d")) {
                // "d" paths get method 3. No constant in this class begins with "g" or "d", so
                // these two branches are reached only if such paths are added.
                method = 3;
            }
            // The first character is removed whatever it was, so every path reaching here must
            // start with a method letter or it loses its first real character.
            uripath = uripath.substring(1);
            // The marker is matched anywhere in the remaining path, and replace removes every
            // occurrence. For example, "#s/account/improve/" becomes "/account/improve/" with
            // HTTPS on.
            if(uripath.contains("#s")){
                isHttps = true;
                uripath = uripath.replace("#s", "");
            }
        }

        // The same jsonRequest.toString() text is what gets signed, so the bean's JSON should
        // serialize identically when it is sent for vc to match.
        url = getRequestUrl(ctx, uripath, jsonRequest.toString(), isHttps);

        // The bean's URI may be an empty string if URI creation failed inside getRequestUrl.
        RequestParamBean bean = new RequestParamBean();
        bean.setJsonRequest(jsonRequest);
        bean.setMethod(method);
        bean.setUri(url);
        return bean;
    }

    /**
     * Runs takeConfig with no context and discards the returned bean. The only effects are its
     * logging and the calls it makes while building the URL, and with no context the lang
     * parameter is omitted.
     */
    public void reConfig(int handlercode, Object jsonObj) {
        takeConfig(null, handlercode, jsonObj);
    }
}
