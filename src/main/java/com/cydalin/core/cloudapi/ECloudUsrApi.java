/*
 * Wraps the account, device-binding, messaging and push-user endpoints of a JSON-over-HTTP server
 * as static calls that report back through callbacks, and every call follows one pattern. Each
 * public method reads its arguments from a Bundle and checks that the keys it depends on are
 * present. It then turns the whole Bundle into a JSON body with ECloudApiUtils.toJson, builds the
 * URL from an endpoint path plus that body, and queues a POST through add. Replies share an
 * envelope of errcode, errmsg and data: errcode 0 is parsed into the callback's result type, and
 * any other value goes to onError with the server's message. Local failures use PARAM_ERROR or
 * PACKAGE_COMPOSER_ERROR, and transport failures use the HTTP status or Exception_Code.HOST_ERROR.
 */
package com.cydalin.core.cloudapi;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cydalin.base.exception.ApiException;
import com.cydalin.common.util.Logger;
import com.cydalin.core.cloudapi.bean.EAppUser;
import com.cydalin.core.cloudapi.bean.ECaptcha;
import com.cydalin.core.cloudapi.bean.EContact;
import com.cydalin.business.message.bean.EMessage;
import com.cydalin.core.cloudapi.bean.ERegister;
import com.cydalin.business.user.bean.EUsr;
import com.cydalin.core.cloudapi.bean.EValidateVerCode;
import com.cydalin.core.net.volleyframe.OnResultCallback;
import com.cydalin.core.net.volleyframe.RequestQueueManager;
import com.cydalin.main.AppContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; the only shared mutable value is the cached ctx used by add. Each call
 * reaches its OnResultCallback with a single outcome. It is onError right away when validation or
 * JSON building fails. Otherwise it is onSuccess or onError later, from one of the two Volley
 * listeners, unless the request is cancelled through its tag first.
 */
public class ECloudUsrApi {
  private static final String TAG_LOG = "ECloudUsrApi";

  /**
   * Client-side code reported before any network traffic, both when a required Bundle value is
   * missing or empty and when toJson throws. It shares the int parameter of onError with server
   * errcodes and HTTP status codes, so callers can tell them apart only by value.
   */
  public static final int PARAM_ERROR = 1051;


  /**
   * Client-side code used when a reply arrived but could not be read, meaning any JSONException
   * while reading errcode, errmsg or the data payload; failures while building the request body
   * use PARAM_ERROR instead.
   */
  public static final int PACKAGE_COMPOSER_ERROR = 1052;

  /**
   * Application context passed to RequestQueueManager. add fills it on first use when it is still
   * null; because the field is public, a value set beforehand by a caller is kept and used as is.
   */
  public static Context ctx = null;

  /**
   * 用户登录
   */
  public static void login(Bundle info, OnResultCallback<EUsr> callback, Object tag) {
    // Only username and password are checked here; any other entries in info still reach the
    // server, because toJson receives the whole Bundle.
    String username = info.getString("username");
    String password = info.getString("password");

    // TextUtils.isEmpty is also true for null, so this rejects a missing key as well as an empty
    // string. For example, username "a" with password "" ends in onError(PARAM_ERROR), and nothing
    // is queued.
    if (username == null || password == null || TextUtils.isEmpty(password)
        || TextUtils.isEmpty(username)) {
      Logger.error(TAG_LOG, "Param Error!");
      // This error is delivered synchronously on the caller's thread before login returns, unlike
      // every later outcome, which arrives through the Volley listeners after the request runs.
      callback.onError(PARAM_ERROR, new ApiException("参数错误"));
      return;
    }

    JSONObject jsonObject = null;
    // toJson declares JSONException. A failure here is reported as PARAM_ERROR with the "组包错误"
    // (packing error) message, and the method returns before add is reached, so nothing is queued.
    try {
      jsonObject = ECloudApiUtils.toJson(info);
    } catch (JSONException e) {
      e.printStackTrace();
      callback.onError(PARAM_ERROR, new ApiException("组包错误"));
      return;
    }

    // The URL is derived from both the endpoint path and the serialized body, so it must be built
    // after toJson and from the same JSONObject that is sent; if the body changed after this line,
    // the string passed here would no longer match what goes over the wire.
    String requestUrl = UrlUtils.getRequestUrl("/passport/login/", jsonObject.toString());

    // POST with jsonObject as the request body. Once the request is queued, the two anonymous
    // listeners below are the only places where the callback is reached.
    JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, requestUrl, jsonObject,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            try {
              // getInt and getString throw JSONException when the key is missing or its value
              // cannot be coerced. errmsg is read before errcode is tested, so even a success
              // reply without errmsg ends in PACKAGE_COMPOSER_ERROR rather than onSuccess.
              int retcode = response.getInt("errcode");
              String errmsg = response.getString("errmsg");
              if (retcode == 0) {
                // The user record sits two levels down, at data.usr, and goes through
                // Utils.parseUserPreCheck. If data or usr is absent, getJSONObject throws, and the
                // catch below turns that into PACKAGE_COMPOSER_ERROR.
                EUsr usr =
                    Utils.parseUserPreCheck(response.getJSONObject("data").getJSONObject("usr"));
                callback.onSuccess(usr);
              } else {
                // Any non-zero errcode is passed through unchanged as the error code, with the
                // server's errmsg wrapped in ApiException, so callers see the server's own
                // numbering.
                callback.onError(retcode, new ApiException(errmsg));
              }
            } catch (JSONException e) {
              // Also catches a JSONException thrown from inside the Utils parse helper, so a
              // malformed user object ends here rather than in onSuccess; the message is "解包错误"
              // (unpacking error).
              callback.onError(PACKAGE_COMPOSER_ERROR, new ApiException("解包错误"));
            }
          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        // Volley leaves networkResponse null when no HTTP reply arrived, for example on a timeout
        // or a lost connection. In that case the code is Exception_Code.HOST_ERROR and the message
        // is Volley's own, which Throwable allows to be null. When a reply with status 500
        // arrived, the code is 500 and the message is the Exception_Code.E_TIP_HOST_ERROR text.
        callback.onError(
            error.networkResponse == null ? Exception_Code.HOST_ERROR
                : error.networkResponse.statusCode,
            new ApiException(
                error.networkResponse == null ? error.getMessage()
                    : Exception_Code.E_TIP_HOST_ERROR));

      }
    });

    // Hands the request to the shared queue under the caller's tag; nothing is sent before this
    // point, and login returns without waiting for the reply.
    add(request, tag);
  }

  /**
   * 用户登出
   */
  public static void logout(Bundle info, OnResultCallback<Boolean> callback, Object tag) {
    // Only user_token is required. The remaining entries of info are not inspected here and travel
    // to the server through toJson.
    String userToken = info.getString("user_token");
    if (userToken == null || TextUtils.isEmpty(userToken)) {
      Logger.error(TAG_LOG, "Param Error!");
      callback.onError(PARAM_ERROR, new ApiException("参数错误"));
      return;
    }
    JSONObject jsonObject;
    try {
      jsonObject = ECloudApiUtils.toJson(info);
    } catch (JSONException e) {
      e.printStackTrace();
      callback.onError(PARAM_ERROR, new ApiException("组包错误"));
      return;
    }

    // Built the same way as in login, after toJson and from the same body, against the logout
    // path.
    String requestUrl = UrlUtils.getRequestUrl("/passport/logout/", jsonObject.toString());

    JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, requestUrl, jsonObject,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {

            try {
              int retcode = response.getInt("errcode");
              String errmsg = response.getString("errmsg");
              if (retcode == 0) {
                // The success value carries no data: true only signals that the server answered
                // errcode 0. The data field is never read, so a reply without it still succeeds.
                callback.onSuccess(true);
              } else {
                callback.onError(retcode, new ApiException(errmsg));
              }
            } catch (JSONException e) {
              callback.onError(PACKAGE_COMPOSER_ERROR, new ApiException("解包错误"));
            }
          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        // Transport failures map as in login: HOST_ERROR with Volley's message when no HTTP reply
        // exists, otherwise the HTTP status code with the E_TIP_HOST_ERROR text.
        callback.onError(
            error.networkResponse == null ? Exception_Code.HOST_ERROR
                : error.networkResponse.statusCode,
            new ApiException(
                error.networkResponse == null ? error.getMessage()
                    : Exception_Code.E_TIP_HOST_ERROR));
      }
    });

    add(request, tag);
  }

  /**
   * 获取用户信息
   */

  public static void getUserInfo(Bundle info, OnResultCallback<EUsr> callback, Object tag) {
    // Requires only a non-empty user_token; an absent key and "" are both rejected by the check
    // below.
    String userToken = info.getString("user_token");

    if (userToken == null || TextUtils.isEmpty(userToken)) {
      Logger.error(TAG_LOG, "Param Error!");
      callback.onError(PARAM_ERROR, new ApiException("参数错误"));
      return;
    }

    JSONObject jsonObject;
    try {
      jsonObject = ECloudApiUtils.toJson(info);
    } catch (JSONException e) {
      e.printStackTrace();
      callback.onError(PARAM_ERROR, new ApiException("组包错误"));
      return;
    }

    // The endpoint path changes, but the URL is still built from the serialized body that follows
    // it.
    String requestUrl = UrlUtils.getRequestUrl("/account/get_user_info/", jsonObject.toString());

    JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, requestUrl, jsonObject,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            try {
              int retcode = response.getInt("errcode");
              String errmsg = response.getString("errmsg");
              if (retcode == 0) {
                // Reads the same data.usr location as login but parses it with Utils.parseUser
                // rather than parseUserPreCheck, so a change to either parser affects only the
                // calls that use it.
                EUsr usr = Utils.parseUser(response.getJSONObject("data").getJSONObject("usr"));
                callback.onSuccess(usr);
              } else {
                callback.onError(retcode, new ApiException(errmsg));
              }
            } catch (JSONException e) {
              callback.onError(PACKAGE_COMPOSER_ERROR, new ApiException("解包错误"));
            }
          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {

        callback.onError(
            error.networkResponse == null ? Exception_Code.HOST_ERROR
                : error.networkResponse.statusCode,
            new ApiException(
                error.networkResponse == null ? error.getMessage()
                    : Exception_Code.E_TIP_HOST_ERROR));
      }
    });

    add(request, tag);
  }

  /**
   * 解绑相应的设备和用户关系
   */

  public static void unbindDevice(Bundle info, OnResultCallback<Boolean> callback, Object tag) {
    // The device id and the user token must both be present and non-empty; if either is missing,
    // the call ends with PARAM_ERROR and no request is made.
    String devId = info.getString("device_id");
    String userToken = info.getString("user_token");

    if (devId == null || TextUtils.isEmpty(devId) || userToken == null || TextUtils
        .isEmpty(userToken)) {
      Logger.error(TAG_LOG, "Param Error!");
      callback.onError(PARAM_ERROR, new ApiException("参数错误"));
      return;
    }

    JSONObject jsonObject;
    try {
      jsonObject = ECloudApiUtils.toJson(info);
    } catch (JSONException e) {
      e.printStackTrace();
      callback.onError(PARAM_ERROR, new ApiException("组包错误"));
      return;
    }

    // Only the path differs from the other calls; the body and URL are built in the same order as
    // everywhere else.
    String requestUrl = UrlUtils.getRequestUrl("/user/unbind_device/", jsonObject.toString());

    JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, requestUrl, jsonObject,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            try {
              int retcode = response.getInt("errcode");
              String errmsg = response.getString("errmsg");
              if (retcode == 0) {
                // Success means errcode 0 and nothing more; data is not read, so an empty or
                // absent payload is acceptable.
                callback.onSuccess(true);
              } else {
                callback.onError(retcode, new ApiException(errmsg));
              }
            } catch (JSONException e) {
              callback.onError(PACKAGE_COMPOSER_ERROR, new ApiException("解包错误"));
            }
          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {

        callback.onError(
            error.networkResponse == null ? Exception_Code.HOST_ERROR
                : error.networkResponse.statusCode,
            new ApiException(
                error.networkResponse == null ? error.getMessage()
                    : Exception_Code.E_TIP_HOST_ERROR));
      }
    });

    add(request, tag);
  }

  /**
   * 获取，非执行用户，绑定的其它用户信息
   */

  public static void getDevBoundUser(Bundle info, OnResultCallback<List<EUsr>> callback,
      Object tag) {
    // Requires the same two keys as unbindDevice, checked in the opposite order; the order has no
    // effect on the outcome.
    String userToken = info.getString("user_token");
    String devId = info.getString("device_id");

    if (userToken == null || TextUtils.isEmpty(userToken) || devId == null || TextUtils
        .isEmpty(devId)) {
      Logger.error(TAG_LOG, "Param Error!");
      callback.onError(PARAM_ERROR, new ApiException("参数错误"));
      return;
    }

    JSONObject jsonObject;
    try {
      jsonObject = ECloudApiUtils.toJson(info);
    } catch (JSONException e) {
      e.printStackTrace();
      callback.onError(PARAM_ERROR, new ApiException("组包错误"));
      return;
    }

    String requestUrl = UrlUtils.getRequestUrl("/user/get_other_bind_users/", jsonObject.toString());

    JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, requestUrl, jsonObject,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            try {
              int retcode = response.getInt("errcode");
              String errmsg = response.getString("errmsg");
              if (retcode == 0) {
                // The list lives at data.user_list. A missing data or user_list key, or a value
                // that is not an array, throws and becomes PACKAGE_COMPOSER_ERROR.
                JSONArray array = response.getJSONObject("data").getJSONArray("user_list");
                List<EUsr> usrs = new ArrayList<EUsr>();
                // Elements are parsed in array order with Utils.parseUser. If any single element
                // is not an object or fails to parse, the whole call fails with
                // PACKAGE_COMPOSER_ERROR, and the users already parsed are dropped.
                for (int i = 0; i < array.length(); i++) {
                  EUsr usr = Utils.parseUser(array.getJSONObject(i));
                  usrs.add(usr);
                }

                // An empty user_list produces onSuccess with an empty list, not an error: []
                // yields a list of size 0.
                callback.onSuccess(usrs);
              } else {
                callback.onError(retcode, new ApiException(errmsg));
              }
            } catch (JSONException e) {
              callback.onError(PACKAGE_COMPOSER_ERROR, new ApiException("解包错误"));
            }
          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {

        callback.onError(
            error.networkResponse == null ? Exception_Code.HOST_ERROR
                : error.networkResponse.statusCode,
            new ApiException(
                error.networkResponse == null ? error.getMessage()
                    : Exception_Code.E_TIP_HOST_ERROR));
      }
    });

    add(request, tag);
  }

  /**
   * 解绑设备和用户
   */

  public static void unbindOtherDeviceUser(Bundle info, OnResultCallback<Boolean> callback,
      Object tag) {
    String userToken = info.getString("user_token");
    String devSn = info.getString("device_id");
    // Bundle.getIntArray returns null when the key is absent or holds another type, and the check
    // below rejects that. An empty int array is not null, so it passes.
    int[] usrArray = info.getIntArray("user_ids");

    if (userToken == null || TextUtils.isEmpty(userToken) || devSn == null || TextUtils
        .isEmpty(devSn) || usrArray == null) {
      // The log line writes "***" in place of the token, so the token's value never reaches the
      // log, while the device id is printed as is.
      Logger.error(TAG_LOG, "Param Error:token=" + (userToken == null ? null : "***")
          + " devId=" + devSn + " users=" + usrArray);
      callback.onError(PARAM_ERROR, new ApiException("参数错误"));
      return;
    }

    JSONObject jsonObject;
    try {
      jsonObject = ECloudApiUtils.toJson(info);
    } catch (JSONException e) {
      e.printStackTrace();
      callback.onError(PARAM_ERROR, new ApiException("组包错误"));
      return;
    }

    // Same URL construction as the other calls, with the path split across two lines.
    String requestUrl = UrlUtils
        .getRequestUrl("/user/unbind_other_device_user/", jsonObject.toString());

    JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, requestUrl, jsonObject,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            try {
              int retcode = response.getInt("errcode");
              String errmsg = response.getString("errmsg");

              if (retcode == 0) {
                // As with unbindDevice, only errcode 0 matters; the reply's data is ignored.
                callback.onSuccess(true);
              } else {
                callback.onError(retcode, new ApiException(errmsg));
              }
            } catch (JSONException e) {
              callback.onError(PACKAGE_COMPOSER_ERROR, new ApiException("解包错误"));
            }

          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {

        callback.onError(
            error.networkResponse == null ? Exception_Code.HOST_ERROR
                : error.networkResponse.statusCode,
            new ApiException(
                error.networkResponse == null ? error.getMessage()
                    : Exception_Code.E_TIP_HOST_ERROR));
      }
    });

    add(request, tag);
  }

  /**
   * OAuth 登录
   */

  public static void oauthLogin(Bundle info, OnResultCallback<EUsr> callback, Object tag) {
    // token, third_type and platform must all be non-empty. Their values are not compared against
    // any list here; the server decides whether they are acceptable.
    String token = info.getString("token");
    String third_type = info.getString("third_type");
    String platform = info.getString("platform");

    if (token == null || third_type == null || platform == null || TextUtils.isEmpty(token)
        || TextUtils.isEmpty(third_type) || TextUtils.isEmpty(platform)) {
      Logger.error(TAG_LOG, "Param Error!");
      callback.onError(PARAM_ERROR, new ApiException("参数错误"));
      return;
    }

    JSONObject jsonObject;
    try {
      jsonObject = ECloudApiUtils.toJson(info);
    } catch (JSONException e) {
      e.printStackTrace();
      callback.onError(PARAM_ERROR, new ApiException("组包错误"));
      return;
    }

    // The body built from info is both sent and folded into the URL, as in login.
    String requestUrl = UrlUtils.getRequestUrl("/oauth/login/", jsonObject.toString());

    JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, requestUrl, jsonObject,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            try {
              int retcode = response.getInt("errcode");
              String errmsg = response.getString("errmsg");

              if (retcode == 0) {
                // Parsed exactly like login, from data.usr through parseUserPreCheck, so both
                // login routes hand the caller an EUsr built by the same helper.
                EUsr usr =
                    Utils.parseUserPreCheck(response.getJSONObject("data").getJSONObject("usr"));
                callback.onSuccess(usr);
              } else {
                callback.onError(retcode, new ApiException(errmsg));
              }
            } catch (JSONException e) {
              callback.onError(PACKAGE_COMPOSER_ERROR, new ApiException("解包错误"));
            }
          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {

        callback.onError(
            error.networkResponse == null ? Exception_Code.HOST_ERROR
                : error.networkResponse.statusCode,
            new ApiException(
                error.networkResponse == null ? error.getMessage()
                    : Exception_Code.E_TIP_HOST_ERROR));
      }
    });

    add(request, tag);
  }

  /**
   * 验证绑定结果
   */
  public static void validateBindSuccess(Bundle info, OnResultCallback<Boolean> callback,
      Object tag) {
    // Five string keys are required. A single missing or empty one ends the call with PARAM_ERROR
    // before any JSON is built.
    String userToken = info.getString("user_token");
    String modifyType = info.getString("modify_type");
    String captchaToken = info.getString("captcha_token");
    String verCode = info.getString("ver_code");
    String information = info.getString("information");

    if (userToken == null || modifyType == null || captchaToken == null || verCode == null
        || information == null
        || TextUtils.isEmpty(userToken)
        || TextUtils.isEmpty(modifyType)
        || TextUtils.isEmpty(captchaToken)
        || TextUtils.isEmpty(verCode)
        || TextUtils.isEmpty(information)) {
      Logger.error(TAG_LOG, "Param Error!");
      callback.onError(PARAM_ERROR, new ApiException("参数错误"));
      return;
    }

    JSONObject jsonObject;
    try {
      jsonObject = ECloudApiUtils.toJson(info);
    } catch (JSONException e) {
      e.printStackTrace();
      callback.onError(PARAM_ERROR, new ApiException("组包错误"));
      return;
    }

    // Built only after all five keys have passed the check above.
    String requestUrl = UrlUtils
        .getRequestUrl("/account/validate_bind_success/", jsonObject.toString());

    JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, requestUrl, jsonObject,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            try {
              int retcode = response.getInt("errcode");
              String errmsg = response.getString("errmsg");
              if (retcode == 0) {
                // A plain confirmation: true on errcode 0, with the payload left unread.
                callback.onSuccess(true);
              } else {
                callback.onError(retcode, new ApiException(errmsg));
              }
            } catch (JSONException e) {
              callback.onError(PACKAGE_COMPOSER_ERROR, new ApiException("解包错误"));
            }
          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {

        callback.onError(
            error.networkResponse == null ? Exception_Code.HOST_ERROR
                : error.networkResponse.statusCode,
            new ApiException(
                error.networkResponse == null ? error.getMessage()
                    : Exception_Code.E_TIP_HOST_ERROR));
      }
    });

    add(request, tag);
  }

  /**
   * 校验验证码
   */
  public static void validateVerCode(Bundle info, OnResultCallback<EValidateVerCode> callback,
      Object tag) {
    // user_token, ver_code, type and captcha_token must all be present and non-empty.
    String userToken = info.getString("user_token");
    String verCode = info.getString("ver_code");
    String type = info.getString("type");
    String captchaToken = info.getString("captcha_token");

    if (userToken == null || verCode == null || type == null || captchaToken == null
        || TextUtils.isEmpty(userToken)
        || TextUtils.isEmpty(verCode)
        || TextUtils.isEmpty(type)
        || TextUtils.isEmpty(captchaToken)) {
      Logger.error(TAG_LOG, "Param Error!");
      callback.onError(PARAM_ERROR, new ApiException("参数错误"));
      return;
    }

    JSONObject jsonObject;
    try {
      jsonObject = ECloudApiUtils.toJson(info);
    } catch (JSONException e) {
      e.printStackTrace();
      callback.onError(PARAM_ERROR, new ApiException("组包错误"));
      return;
    }

    String requestUrl = UrlUtils.getRequestUrl("/account/validate_ver_code/", jsonObject.toString());

    JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, requestUrl, jsonObject,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            try {
              int retcode = response.getInt("errcode");
              String errmsg = response.getString("errmsg");
              if (retcode == 0) {
                // Unlike the user calls, the whole data object, not a nested field, is handed to
                // Utils.parseValidate to build the EValidateVerCode result.
                EValidateVerCode evc = Utils.parseValidate(response.getJSONObject("data"));
                callback.onSuccess(evc);
              } else {
                callback.onError(retcode, new ApiException(errmsg));
              }
            } catch (JSONException e) {
              callback.onError(PACKAGE_COMPOSER_ERROR, new ApiException("解包错误"));
            }
          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {

        callback.onError(
            error.networkResponse == null ? Exception_Code.HOST_ERROR
                : error.networkResponse.statusCode,
            new ApiException(
                error.networkResponse == null ? error.getMessage()
                    : Exception_Code.E_TIP_HOST_ERROR));
      }
    });

    add(request, tag);
  }

  /**
   * 添加新的联系方式（邮箱或手机）
   */
  public static void addNewContact(Bundle info, OnResultCallback<EContact> callback, Object tag) {
    // Four keys are required: user_token, bind_token, information and modify_type.
    String userToken = info.getString("user_token");
    String bindToken = info.getString("bind_token");
    String information = info.getString("information");
    String modifyType = info.getString("modify_type");

    if (userToken == null || bindToken == null || information == null || modifyType == null
        || TextUtils.isEmpty(userToken)
        || TextUtils.isEmpty(bindToken)
        || TextUtils.isEmpty(information)
        || TextUtils.isEmpty(modifyType)) {
      Logger.error(TAG_LOG, "Param Error!");
      callback.onError(PARAM_ERROR, new ApiException("参数错误"));
      return;
    }

    JSONObject jsonObject;
    try {
      jsonObject = ECloudApiUtils.toJson(info);
    } catch (JSONException e) {
      e.printStackTrace();
      callback.onError(PARAM_ERROR, new ApiException("组包错误"));
      return;
    }

    String requestUrl = UrlUtils.getRequestUrl("/account/add_new_contact/", jsonObject.toString());

    JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, requestUrl, jsonObject,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            try {
              int retcode = response.getInt("errcode");
              String errmsg = response.getString("errmsg");
              if (retcode == 0) {
                // The whole data object is parsed by Utils.parseContact into EContact, the same
                // helper modifyContact uses for its reply.
                EContact e = Utils.parseContact(response.getJSONObject("data"));
                callback.onSuccess(e);
              } else {
                callback.onError(retcode, new ApiException(errmsg));
              }
            } catch (JSONException e) {
              callback.onError(PACKAGE_COMPOSER_ERROR, new ApiException("解包错误"));
            }
          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {

        callback.onError(
            error.networkResponse == null ? Exception_Code.HOST_ERROR
                : error.networkResponse.statusCode,
            new ApiException(
                error.networkResponse == null ? error.getMessage()
                    : Exception_Code.E_TIP_HOST_ERROR));
      }
    });

    add(request, tag);
  }

  /**
   * 获取消息模板
   */
  public static void getMsgTemplate(Bundle info, OnResultCallback<String> callback, Object tag) {
    // Only event is validated. product_id and device_id are read without checks, and Bundle.getInt
    // returns 0 when device_id is absent or not an int.
    String app_id = info.getString("product_id");
    int productId = info.getInt("device_id");
    String event = info.getString("event");

    if (event == null || TextUtils.isEmpty(event)) {
      Logger.error(TAG_LOG, "Param Error!");
      callback.onError(PARAM_ERROR, new ApiException("参数错误"));
      return;
    }

    JSONObject jsonObject;
    try {
      jsonObject = ECloudApiUtils.toJson(info);
    } catch (JSONException e) {
      e.printStackTrace();
      callback.onError(PARAM_ERROR, new ApiException("组包错误"));
      return;
    }

    // Body and URL follow the shared pattern, against the template path.
    String requestUrl = UrlUtils.getRequestUrl("/template/get_event_notice/", jsonObject.toString());

    JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, requestUrl, jsonObject,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            try {
              int retcode = response.getInt("errcode");
              String errmsg = response.getString("errmsg");
              if (retcode == 0) {
                // The template text is the string at data.content. onSuccess receives it
                // unchanged; a missing data or content key becomes PACKAGE_COMPOSER_ERROR.
                JSONObject obj = response.getJSONObject("data");
                String ret = obj.getString("content");
                callback.onSuccess(ret);
              } else {
                callback.onError(retcode, new ApiException(errmsg));
              }
            } catch (JSONException e) {
              callback.onError(PACKAGE_COMPOSER_ERROR, new ApiException("解包错误"));
            }
          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {

        callback.onError(
            error.networkResponse == null ? Exception_Code.HOST_ERROR
                : error.networkResponse.statusCode,
            new ApiException(
                error.networkResponse == null ? error.getMessage()
                    : Exception_Code.E_TIP_HOST_ERROR));
      }
    });

    add(request, tag);
  }

  /**
   * 获取消息列表
   */
  public static void getMessageList(Bundle info, OnResultCallback<List<EMessage>> callback,
      Object tag) {
    // Only user_token and compare are required. id and limit are read with Bundle.getInt, which
    // gives 0 for a missing key, and neither is checked here.
    String user_token = info.getString("user_token");
    int id = info.getInt("id");
    String compare = info.getString("compare");
    int limit = info.getInt("limit");

    if (user_token == null || TextUtils.isEmpty(user_token)
        || compare == null || TextUtils.isEmpty(compare)) {
      Logger.error(TAG_LOG, "Param Error!");
      callback.onError(PARAM_ERROR, new ApiException("参数错误"));
      return;
    }

    JSONObject jsonObject;
    try {
      jsonObject = ECloudApiUtils.toJson(info);
    } catch (JSONException e) {
      e.printStackTrace();
      callback.onError(PARAM_ERROR, new ApiException("组包错误"));
      return;
    }

    String requestUrl = UrlUtils.getRequestUrl("/user/message_list/", jsonObject.toString());

    JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, requestUrl, jsonObject,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            try {
              int retcode = response.getInt("errcode");
              String errmsg = response.getString("errmsg");
              if (retcode == 0) {
                List<EMessage> mList = new ArrayList<EMessage>();

                // The messages live at data.message_list; a missing key or a non-array value
                // throws and becomes PACKAGE_COMPOSER_ERROR.
                JSONArray jsonDevArray =
                    response.getJSONObject("data").getJSONArray("message_list");
                for (int i = 0; i < jsonDevArray.length(); i++) {
                  // Each element is taken in array order and parsed with Utils.parseMessage, so
                  // mList keeps the order the server sent.
                  JSONObject devObject = (JSONObject) jsonDevArray.get(i);
                  EMessage m = Utils.parseMessage(devObject);
                  mList.add(m);
                }
                // An empty message_list yields onSuccess with an empty list rather than an error.
                callback.onSuccess(mList);
              } else {
                callback.onError(retcode, new ApiException(errmsg));
              }
            } catch (JSONException e) {
              callback.onError(PACKAGE_COMPOSER_ERROR, new ApiException("解包错误"));
            }
          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {

        callback.onError(
            error.networkResponse == null ? Exception_Code.HOST_ERROR
                : error.networkResponse.statusCode,
            new ApiException(
                error.networkResponse == null ? error.getMessage()
                    : Exception_Code.E_TIP_HOST_ERROR));
      }
    });

    add(request, tag);
  }

  /**
   * 设置消息已读
   */
  public static void setReadMessage(Bundle info, OnResultCallback<Boolean> callback, Object tag) {
    String user_token = info.getString("user_token");
    // Read as an int, so an absent message_id comes back from Bundle.getInt as 0.
    int message_id = info.getInt("message_id");

    // Only negative ids are rejected. For example, message_id -1 gives PARAM_ERROR, while 0
    // (including the 0 from an absent key) or 5 lets the request go out.
    if (user_token == null || TextUtils.isEmpty(user_token)
        || message_id < 0) {
      Logger.error(TAG_LOG, "Param Error!");
      callback.onError(PARAM_ERROR, new ApiException("参数错误"));
      return;
    }

    JSONObject jsonObject;
    try {
      jsonObject = ECloudApiUtils.toJson(info);
    } catch (JSONException e) {
      e.printStackTrace();
      callback.onError(PARAM_ERROR, new ApiException("组包错误"));
      return;
    }

    String requestUrl =
        UrlUtils.getRequestUrl("/user/read_message_feedback/", jsonObject.toString());

    JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, requestUrl, jsonObject,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            try {
              int retcode = response.getInt("errcode");
              String errmsg = response.getString("errmsg");
              if (retcode == 0) {
                // true means only that the server answered errcode 0; no data is read.
                callback.onSuccess(true);
              } else {
                callback.onError(retcode, new ApiException(errmsg));
              }
            } catch (JSONException e) {
              callback.onError(PACKAGE_COMPOSER_ERROR, new ApiException("解包错误"));
            }
          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {

        callback.onError(
            error.networkResponse == null ? Exception_Code.HOST_ERROR
                : error.networkResponse.statusCode,
            new ApiException(
                error.networkResponse == null ? error.getMessage()
                    : Exception_Code.E_TIP_HOST_ERROR));
      }
    });

    add(request, tag);
  }

  /**
   * 获取扩展信息
   */
  public static void getExtendInfo(Bundle info, OnResultCallback<JSONObject> callback,
      Object tag) {
    // Six string keys must all be present and non-empty: id, password, user_id, app_lang,
    // app_version and ip.
    String secret_id = info.getString("id");
    String password = info.getString("password");
    String user_id = info.getString("user_id");
    String lang = info.getString("app_lang");
    String version = info.getString("app_version");
    String ip = info.getString("ip");

    if (secret_id == null || password == null || user_id == null || lang == null || version == null
        || ip == null
        || TextUtils.isEmpty(secret_id)
        || TextUtils.isEmpty(password)
        || TextUtils.isEmpty(user_id)
        || TextUtils.isEmpty(lang)
        || TextUtils.isEmpty(version)
        || TextUtils.isEmpty(ip)) {
      Logger.error(TAG_LOG, "Param Error!");
      callback.onError(PARAM_ERROR, new ApiException("参数错误"));
      return;
    }

    JSONObject jsonObject;
    try {
      jsonObject = ECloudApiUtils.toJson(info);
    } catch (JSONException e) {
      e.printStackTrace();
      callback.onError(PARAM_ERROR, new ApiException("组包错误"));
      return;
    }

    String requestUrl = UrlUtils.getRequestUrl("/push/make_app_user/", jsonObject.toString());

    JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, requestUrl, jsonObject,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            try {
              int retcode = response.getInt("errcode");
              String errmsg = response.getString("errmsg");
              if (retcode == 0) {
                // The data object is handed to the caller as is, without a parser; a reply without
                // data throws and becomes PACKAGE_COMPOSER_ERROR.
                callback.onSuccess(response.getJSONObject("data"));
              } else {
                callback.onError(retcode, new ApiException(errmsg));
              }
            } catch (JSONException e) {
              callback.onError(PACKAGE_COMPOSER_ERROR, new ApiException("解包错误"));
            }
          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        callback.onError(
            error.networkResponse == null ? Exception_Code.HOST_ERROR
                : error.networkResponse.statusCode,
            new ApiException(
                error.networkResponse == null ? error.getMessage()
                    : Exception_Code.E_TIP_HOST_ERROR));
      }
    });

    add(request, tag);
  }

  /**
   * 设置扩展信息
   */
  public static void setExtendInfo(Bundle info, OnResultCallback<Boolean> callback, Object tag) {
    // Only user_token is required; any other fields in info pass to toJson unchecked.
    String user_token = info.getString("user_token");

    if (user_token == null || TextUtils.isEmpty(user_token)) {
      Logger.error(TAG_LOG, "Param Error!");
      callback.onError(PARAM_ERROR, new ApiException("参数错误"));
      return;
    }

    JSONObject jsonObject;
    try {
      jsonObject = ECloudApiUtils.toJson(info);
    } catch (JSONException e) {
      e.printStackTrace();
      callback.onError(PARAM_ERROR, new ApiException("组包错误"));
      return;
    }

    String requestUrl = UrlUtils.getRequestUrl("/push/make_app_user/", jsonObject.toString());

    JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, requestUrl, jsonObject,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            try {
              int retcode = response.getInt("errcode");
              String errmsg = response.getString("errmsg");
              if (retcode == 0) {
                // A bare confirmation: errcode 0 yields true, and the payload is not read.
                callback.onSuccess(true);
              } else {
                callback.onError(retcode, new ApiException(errmsg));
              }
            } catch (JSONException e) {
              callback.onError(PACKAGE_COMPOSER_ERROR, new ApiException("解包错误"));
            }
          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        callback.onError(
            error.networkResponse == null ? Exception_Code.HOST_ERROR
                : error.networkResponse.statusCode,
            new ApiException(
                error.networkResponse == null ? error.getMessage()
                    : Exception_Code.E_TIP_HOST_ERROR));

      }
    });

    add(request, tag);
  }

  /**
   * 更新推送用户
   */
  public static void updateAppUser(Bundle info, OnResultCallback<Boolean> callback, Object tag) {
    // Requires the same six non-empty keys as getExtendInfo, in the same order.
    String secret_id = info.getString("id");
    String password = info.getString("password");
    String user_id = info.getString("user_id");
    String lang = info.getString("app_lang");
    String version = info.getString("app_version");
    String ip = info.getString("ip");

    if (secret_id == null || password == null || user_id == null || lang == null || version == null
        || ip == null
        || TextUtils.isEmpty(secret_id)
        || TextUtils.isEmpty(password)
        || TextUtils.isEmpty(user_id)
        || TextUtils.isEmpty(lang)
        || TextUtils.isEmpty(version)
        || TextUtils.isEmpty(ip)) {
      Logger.error(TAG_LOG, "Param Error!");
      callback.onError(PARAM_ERROR, new ApiException("参数错误"));
      return;
    }

    JSONObject jsonObject;
    try {
      jsonObject = ECloudApiUtils.toJson(info);
    } catch (JSONException e) {
      e.printStackTrace();
      callback.onError(PARAM_ERROR, new ApiException("组包错误"));
      return;
    }

    String requestUrl = UrlUtils.getRequestUrl("/push/make_app_user/", jsonObject.toString());

    JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, requestUrl, jsonObject,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            try {
              int retcode = response.getInt("errcode");
              String errmsg = response.getString("errmsg");
              if (retcode == 0) {
                // true on errcode 0; the payload is ignored.
                callback.onSuccess(true);
              } else {
                callback.onError(retcode, new ApiException(errmsg));
              }
            } catch (JSONException e) {
              callback.onError(PACKAGE_COMPOSER_ERROR, new ApiException("解包错误"));
            }
          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        callback.onError(
            error.networkResponse == null ? Exception_Code.HOST_ERROR
                : error.networkResponse.statusCode,
            new ApiException(
                error.networkResponse == null ? error.getMessage()
                    : Exception_Code.E_TIP_HOST_ERROR));

      }
    });

    add(request, tag);
  }

  /**
   * 新建推送用户
   */
  public static void makeAppUser(Bundle info, OnResultCallback<EAppUser> callback, Object tag) {
    // Four keys are required: platform, enterprise_label, app_version and app_lang. No user_token
    // is needed for this call.
    String platform = info.getString("platform");
    String enterprise_label = info.getString("enterprise_label");
    String app_version = info.getString("app_version");
    String app_lang = info.getString("app_lang");

    if (platform == null || enterprise_label == null || app_version == null || app_lang == null
        || TextUtils.isEmpty(platform) || TextUtils.isEmpty(enterprise_label) || TextUtils
        .isEmpty(app_version) || TextUtils.isEmpty(app_lang)) {
      Logger.error(TAG_LOG, "Param Error!");
      callback.onError(PARAM_ERROR, new ApiException("参数错误"));
      return;
    }

    JSONObject jsonObject;
    try {
      jsonObject = ECloudApiUtils.toJson(info);
    } catch (JSONException e) {
      e.printStackTrace();
      callback.onError(PARAM_ERROR, new ApiException("组包错误"));
      return;
    }

    String requestUrl = UrlUtils.getRequestUrl("/push/make_app_user/", jsonObject.toString());

    JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, requestUrl, jsonObject,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            try {
              int retcode = response.getInt("errcode");
              String errmsg = response.getString("errmsg");
              if (retcode == 0) {
                JSONObject jsonUserObject = response.getJSONObject("data");
                // The whole data object is parsed with Utils.parseEAppUser into the EAppUser
                // result.
                EAppUser eau = Utils.parseEAppUser(jsonUserObject);
                callback.onSuccess(eau);
              } else {
                callback.onError(retcode, new ApiException(errmsg));
              }
            } catch (JSONException e) {
              callback.onError(PACKAGE_COMPOSER_ERROR, new ApiException("解包错误"));
            }
          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        callback.onError(
            error.networkResponse == null ? Exception_Code.HOST_ERROR
                : error.networkResponse.statusCode,
            new ApiException(
                error.networkResponse == null ? error.getMessage()
                    : Exception_Code.E_TIP_HOST_ERROR));

      }
    });

    add(request, tag);
  }

  /**
   * 修改用户信息
   */
  public static void modifyAccount(Bundle info, OnResultCallback<Boolean> callback, Object tag) {
    // Only user_token is required; which account fields change depends on the other entries the
    // caller puts in info.
    String userToken = info.getString("user_token");
    if (userToken == null || TextUtils.isEmpty(userToken)) {
      Logger.error(TAG_LOG, "Param Error!");
      callback.onError(PARAM_ERROR, new ApiException("参数错误"));
      return;
    }

    JSONObject jsonObject;
    try {
      jsonObject = ECloudApiUtils.toJson(info);
    } catch (JSONException e) {
      e.printStackTrace();
      callback.onError(PARAM_ERROR, new ApiException("组包错误"));
      return;
    }

    // Built from the same body that is sent, against the modify_info path.
    String requestUrl = UrlUtils.getRequestUrl("/account/modify_info/", jsonObject.toString());

    JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, requestUrl, jsonObject,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            try {
              int retcode = response.getInt("errcode");
              String errmsg = response.getString("errmsg");
              if (retcode == 0) {
                callback.onSuccess(true);
              } else {
                callback.onError(retcode, new ApiException(errmsg));
              }
            } catch (JSONException e) {
              callback.onError(PACKAGE_COMPOSER_ERROR, new ApiException("解包错误"));
            }
          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        callback.onError(
            error.networkResponse == null ? Exception_Code.HOST_ERROR
                : error.networkResponse.statusCode,
            new ApiException(
                error.networkResponse == null ? error.getMessage()
                    : Exception_Code.E_TIP_HOST_ERROR));

      }
    });

    add(request, tag);
  }

  /**
   * 补全更改绑定信息
   */
  public static void modifyContact(Bundle info, OnResultCallback<EContact> callback, Object tag) {
    // Only user_token is checked; the contact fields in info go to the server without local
    // validation.
    String userToken = info.getString("user_token");
    if (userToken == null || TextUtils.isEmpty(userToken)) {
      Logger.error(TAG_LOG, "Param Error!");
      callback.onError(PARAM_ERROR, new ApiException("参数错误"));
      return;
    }

    JSONObject jsonObject;
    try {
      jsonObject = ECloudApiUtils.toJson(info);
    } catch (JSONException e) {
      e.printStackTrace();
      callback.onError(PARAM_ERROR, new ApiException("组包错误"));
      return;
    }

    String requestUrl =
        UrlUtils.getRequestUrl("/account/supply_modify_contact/", jsonObject.toString());

    JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, requestUrl, jsonObject,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            try {
              int retcode = response.getInt("errcode");
              String errmsg = response.getString("errmsg");
              if (retcode == 0) {
                // Parsed with Utils.parseContact from the whole data object, the same helper
                // addNewContact uses.
                EContact eau = Utils.parseContact(response.getJSONObject("data"));
                callback.onSuccess(eau);
              } else {
                callback.onError(retcode, new ApiException(errmsg));
              }
            } catch (JSONException e) {
              callback.onError(PACKAGE_COMPOSER_ERROR, new ApiException("解包错误"));
            }
          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        callback.onError(
            error.networkResponse == null ? Exception_Code.HOST_ERROR
                : error.networkResponse.statusCode,
            new ApiException(
                error.networkResponse == null ? error.getMessage()
                    : Exception_Code.E_TIP_HOST_ERROR));
      }
    });

    add(request, tag);
  }

  /**
   * 修改密码
   */
  public static void modifyPassword(Bundle info, OnResultCallback<Boolean> callback, Object tag) {
    // The current password, new_password and user_token are all required. The two passwords are
    // not compared with each other here.
    String password = info.getString("password");
    String newPassword = info.getString("new_password");
    String userToken = info.getString("user_token");

    // One empty or missing value among the three is enough to return PARAM_ERROR without sending
    // anything.
    if (userToken == null || TextUtils.isEmpty(userToken) ||
        newPassword == null || TextUtils.isEmpty(newPassword) ||
        password == null || TextUtils.isEmpty(password)) {
      Logger.error(TAG_LOG, "Param Error!");
      callback.onError(PARAM_ERROR, new ApiException("参数错误"));
      return;
    }
    JSONObject jsonObject;
    try {
      jsonObject = ECloudApiUtils.toJson(info);
    } catch (JSONException e) {
      e.printStackTrace();
      callback.onError(PARAM_ERROR, new ApiException("组包错误"));
      return;
    }

    String requestUrl =
        UrlUtils.getRequestUrl("/account/modify_password/", jsonObject.toString());

    JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, requestUrl, jsonObject,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            try {
              int retcode = response.getInt("errcode");
              String errmsg = response.getString("errmsg");
              if (retcode == 0) {
                callback.onSuccess(true);
              } else {
                callback.onError(retcode, new ApiException(errmsg));
              }
            } catch (JSONException e) {
              callback.onError(PACKAGE_COMPOSER_ERROR, new ApiException("解包错误"));
            }
          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        callback.onError(
            error.networkResponse == null ? Exception_Code.HOST_ERROR
                : error.networkResponse.statusCode,
            new ApiException(
                error.networkResponse == null ? error.getMessage()
                    : Exception_Code.E_TIP_HOST_ERROR));
      }
    });

    add(request, tag);
  }

  /**
   * 重置密码验证码
   */
  public static void resetpwdCaptcha(Bundle info, OnResultCallback<ECaptcha> callback,
      Object tag) {
    // Both username and type must be non-empty. The Bundle key is username even though the local
    // variable is called account.
    String account = info.getString("username");
    String ver_type = info.getString("type");

    if (account == null || TextUtils.isEmpty(account) || ver_type == null || TextUtils
        .isEmpty(ver_type)) {
      Logger.error(TAG_LOG, "Param Error!");
      callback.onError(PARAM_ERROR, new ApiException("参数错误"));
      return;
    }

    JSONObject jsonObject;
    try {
      jsonObject = ECloudApiUtils.toJson(info);
    } catch (JSONException e) {
      e.printStackTrace();
      callback.onError(PARAM_ERROR, new ApiException("组包错误"));
      return;
    }

    String requestUrl =
        UrlUtils.getRequestUrl("/passport/send_resetpwd_captcha/", jsonObject.toString());

    JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, requestUrl, jsonObject,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            try {
              int retcode = response.getInt("errcode");
              String errmsg = response.getString("errmsg");
              if (retcode == 0) {
                JSONObject jsonUserObject = response.getJSONObject("data");
                // captcha_token and resend_interval_second are both read as strings from data and
                // stored together in ECaptcha. If either is missing, the call fails with
                // PACKAGE_COMPOSER_ERROR.
                String token = jsonUserObject.getString("captcha_token");
                String resend = jsonUserObject.getString("resend_interval_second");
                ECaptcha captcha = new ECaptcha(token, resend);
                callback.onSuccess(captcha);
              } else {
                callback.onError(retcode, new ApiException(errmsg));
              }
            } catch (JSONException e) {
              callback.onError(PACKAGE_COMPOSER_ERROR, new ApiException("解包错误"));
            }
          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        callback.onError(
            error.networkResponse == null ? Exception_Code.HOST_ERROR
                : error.networkResponse.statusCode,
            new ApiException(
                error.networkResponse == null ? error.getMessage()
                    : Exception_Code.E_TIP_HOST_ERROR));
      }
    });

    add(request, tag);
  }

  /**
   * 重置密码
   */
  public static void resetpwd(Bundle info, OnResultCallback<EUsr> callback, Object tag) {
    // Four keys are required. The captcha_token key has the same name as the field resetpwdCaptcha
    // reads from its reply.
    String account = info.getString("username");
    String password = info.getString("new_password");
    String code = info.getString("captcha");
    String token = info.getString("captcha_token");

    if (account == null || TextUtils.isEmpty(account) || password == null || TextUtils
        .isEmpty(password)
        || code == null || TextUtils.isEmpty(code) || token == null || TextUtils.isEmpty(token)) {
      Logger.error(TAG_LOG, "Param Error!");
      callback.onError(PARAM_ERROR, new ApiException("参数错误"));
      return;
    }

    JSONObject jsonObject;
    try {
      jsonObject = ECloudApiUtils.toJson(info);
    } catch (JSONException e) {
      e.printStackTrace();
      callback.onError(PARAM_ERROR, new ApiException("组包错误"));
      return;
    }

    String requestUrl = UrlUtils.getRequestUrl("/passport/reset_password/", jsonObject.toString());

    JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, requestUrl, jsonObject,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            try {
              int retcode = response.getInt("errcode");
              String errmsg = response.getString("errmsg");
              if (retcode == 0) {
                JSONObject jsonUserObject = response.getJSONObject("data");
                // Unlike login, the data object itself, not data.usr, is passed to
                // parseUserPreCheck.
                EUsr usr = Utils.parseUserPreCheck(jsonUserObject);
                callback.onSuccess(usr);
              } else {
                callback.onError(retcode, new ApiException(errmsg));
              }
            } catch (JSONException e) {
              callback.onError(PACKAGE_COMPOSER_ERROR, new ApiException("解包错误"));
            }
          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        callback.onError(
            error.networkResponse == null ? Exception_Code.HOST_ERROR
                : error.networkResponse.statusCode,
            new ApiException(
                error.networkResponse == null ? error.getMessage()
                    : Exception_Code.E_TIP_HOST_ERROR));
      }
    });

    add(request, tag);
  }

  /**
   * 获取注册验证码的 captcha_token
   */
  public static void getRegisterCaptchaToken(Bundle info, OnResultCallback<ECaptcha> callback,
      Object tag) {
    // username and register_type must both be non-empty.
    String username = info.getString("username");
    String register_type = info.getString("register_type");

    if (username == null || TextUtils.isEmpty(username) || register_type == null || TextUtils
        .isEmpty(register_type)) {
      Logger.error(TAG_LOG, "Param Error!");
      callback.onError(PARAM_ERROR, new ApiException("参数错误"));
      return;
    }

    JSONObject jsonObject;
    try {
      jsonObject = ECloudApiUtils.toJson(info);
    } catch (JSONException e) {
      e.printStackTrace();
      callback.onError(PARAM_ERROR, new ApiException("组包错误"));
      return;
    }

    String requestUrl =
        UrlUtils.getRequestUrl("/passport/send_register_captcha/", jsonObject.toString());

    JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, requestUrl, jsonObject,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            try {
              int retcode = response.getInt("errcode");
              String errmsg = response.getString("errmsg");
              if (retcode == 0) {
                JSONObject jsonUserObject = response.getJSONObject("data");
                // Extracts the same two fields as resetpwdCaptcha and wraps them in ECaptcha in
                // the same order: token first, resend interval second.
                String token = jsonUserObject.getString("captcha_token");
                String resend = jsonUserObject.getString("resend_interval_second");
                ECaptcha captcha = new ECaptcha(token, resend);
                callback.onSuccess(captcha);
              } else {
                callback.onError(retcode, new ApiException(errmsg));
              }
            } catch (JSONException e) {
              callback.onError(PACKAGE_COMPOSER_ERROR, new ApiException("解包错误"));
            }
          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        callback.onError(
            error.networkResponse == null ? Exception_Code.HOST_ERROR
                : error.networkResponse.statusCode,
            new ApiException(
                error.networkResponse == null ? error.getMessage()
                    : Exception_Code.E_TIP_HOST_ERROR));
      }
    });

    add(request, tag);
  }

  /**
   * 注册接口
   */
  public static void register(Bundle info, OnResultCallback<ERegister> callback, Object tag) {
    // Six keys are required: username, register_type, password, captcha, captcha_token and
    // platform.
    String account = info.getString("username");
    String register_type = info.getString("register_type");
    String password = info.getString("password");
    String code = info.getString("captcha");
    String token = info.getString("captcha_token");
    String platform = info.getString("platform");

    if (account == null || register_type == null || password == null || code == null
        || token == null || platform == null
        || TextUtils.isEmpty(account)
        || TextUtils.isEmpty(register_type)
        || TextUtils.isEmpty(password)
        || TextUtils.isEmpty(code)
        || TextUtils.isEmpty(token)
        || TextUtils.isEmpty(platform)) {
      Logger.error(TAG_LOG, "Param Error!");
      callback.onError(PARAM_ERROR, new ApiException("参数错误"));
      return;
    }

    JSONObject jsonObject;
    try {
      jsonObject = ECloudApiUtils.toJson(info);
    } catch (JSONException e) {
      e.printStackTrace();
      callback.onError(PARAM_ERROR, new ApiException("组包错误"));
      return;
    }

    String requestUrl = UrlUtils.getRequestUrl("/passport/register/", jsonObject.toString());

    JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, requestUrl, jsonObject,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            try {
              int retcode = response.getInt("errcode");
              String errmsg = response.getString("errmsg");
              if (retcode == 0) {
                // This local jsonObject shadows the request body of the enclosing method; inside
                // the listener, the name refers only to the reply's data object.
                JSONObject jsonObject = response.getJSONObject("data");
                // Utils.parseRegister builds the ERegister result from that data object.
                ERegister erg = Utils.parseRegister(jsonObject);
                callback.onSuccess(erg);
              } else {
                callback.onError(retcode, new ApiException(errmsg));
              }
            } catch (JSONException e) {
              callback.onError(PACKAGE_COMPOSER_ERROR, new ApiException("解包错误"));
            }
          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        callback.onError(
            error.networkResponse == null ? Exception_Code.HOST_ERROR
                : error.networkResponse.statusCode,
            new ApiException(
                error.networkResponse == null ? error.getMessage()
                    : Exception_Code.E_TIP_HOST_ERROR));
      }
    });

    add(request, tag);
  }

  /**
   * 完善帐号信息
   */
  public static void accountImprove(Bundle info, OnResultCallback<Boolean> callback, Object tag) {
    // Six keys are required, including both user_token and captcha_token; for this call the
    // captcha type key is named type.
    String account = info.getString("username");
    String password = info.getString("password");
    String type = info.getString("type");
    String code = info.getString("captcha");
    String token = info.getString("captcha_token");
    String user_token = info.getString("user_token");

    if (account == null || password == null || type == null || code == null
        || token == null || user_token == null
        || TextUtils.isEmpty(account)
        || TextUtils.isEmpty(password)
        || TextUtils.isEmpty(type)
        || TextUtils.isEmpty(code)
        || TextUtils.isEmpty(token)
        || TextUtils.isEmpty(user_token)) {
      Logger.error(TAG_LOG, "Param Error!");
      callback.onError(PARAM_ERROR, new ApiException("参数错误"));
      return;
    }

    JSONObject jsonObject;
    try {
      jsonObject = ECloudApiUtils.toJson(info);
    } catch (JSONException e) {
      e.printStackTrace();
      callback.onError(PARAM_ERROR, new ApiException("组包错误"));
      return;
    }

    // The URL is built from the account improve path and the serialized body.
    String requestUrl = UrlUtils.getRequestUrl("/account/improve/", jsonObject.toString());

    JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, requestUrl, jsonObject,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            try {
              int retcode = response.getInt("errcode");
              String errmsg = response.getString("errmsg");
              if (retcode == 0) {
                // Success carries no payload; true reports only errcode 0.
                callback.onSuccess(true);
              } else {
                callback.onError(retcode, new ApiException(errmsg));
              }
            } catch (JSONException e) {
              callback.onError(PACKAGE_COMPOSER_ERROR, new ApiException("解包错误"));
            }
          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        callback.onError(
            error.networkResponse == null ? Exception_Code.HOST_ERROR
                : error.networkResponse.statusCode,
            new ApiException(
                error.networkResponse == null ? error.getMessage()
                    : Exception_Code.E_TIP_HOST_ERROR));
      }
    });

    add(request, tag);
  }

  /**
   * The single queueing point shared by every call. It accepts a raw Request, so any Volley
   * request type can be passed in, and it configures the request before queueing it.
   */
  public static void add(Request req, Object tag) {
    // The context is resolved lazily on first use and then reused. getApplicationContext keeps the
    // static reference tied to the application rather than to a caller's component.
    if (ctx == null) {
      ctx = AppContext.getInstance().getContext().getApplicationContext();
    }
    // The queue is obtained from RequestQueueManager for that context on each call.
    RequestQueue queue = RequestQueueManager.getInstance(ctx).getHttpRequestQueue();
    // The tag lets a caller cancel its requests in bulk with RequestQueue.cancelAll(tag). Volley
    // delivers nothing for a cancelled request, so neither listener runs and the callback is never
    // reached.
    req.setTag(tag);
    // Turns off Volley's response cache for this request, so a reply is never served from a stored
    // copy.
    req.setShouldCache(false);
    // Queueing returns immediately; Volley sends the request on its own threads and reports the
    // result through the listeners attached above.
    queue.add(req);
  }
}
