/*
 * Implements the family (home) operations by turning each call into a request to the cloud through
 * CloudAPI and passing the outcome to an OnCallback. Each method replaces an empty tag with a
 * shared default. It then builds a JSON body, usually holding the current user token plus the
 * method's own ids, and sends it with a numeric request code. On success it reports 200 with the
 * parsed bean or its result list; on error it reports the cloud error code with null.
 * getBindDevicesByHome also turns bound device records into Device objects with parseDevListFrom,
 * and the only mutable state is a home-change listener that is stored and handed back unchanged.
 */
package com.cydalin.business.family.impl;

import com.google.gson.JsonObject;
import com.cydalin.business.device.cbox.bean.LinkageInfo;
import com.cydalin.business.device.cbox.bean.SceneInfo;
import com.cydalin.business.device.cbox.bean.TimerInfo;
import com.cydalin.business.family.bean.FamilyApplyInfo;
import com.cydalin.business.family.bean.FamilyDevLog;
import com.cydalin.business.family.bean.FamilyInfo;
import com.cydalin.business.family.bean.FamilyMemberInfo;
import com.cydalin.business.family.interfaces.IFamilyManager;
import com.cydalin.business.product.bean.ProductType;
import com.cydalin.business.user.utils.TokenUtils;
import com.cydalin.common.OnCallback;
import com.cydalin.common.util.LogUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.core.hal.bean.RemoteChannel;
import com.cydalin.core.net.CloudAPI;
import com.cydalin.core.net.bean.BoundDevListRes;
import com.cydalin.core.net.bean.BoundDevRes;
import com.cydalin.core.net.bean.FamilyApplyInfoRes;
import com.cydalin.core.net.bean.FamilyDevLogRes;
import com.cydalin.core.net.bean.FamilyInfoRes;
import com.cydalin.core.net.bean.FamilySceneInfo;
import com.cydalin.core.net.bean.FamilyUserInfoRes;
import com.cydalin.core.net.volleyframe.OnResultCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no request state: every method builds a fresh body and callback, so calls may overlap; the
 * single field is the listener set through setHomeChangedListener.
 */
public class FamilyManager implements IFamilyManager {
    /**
     * Log tag used by every success and error message below.
     */
    private static final String TAG = "FamilyManager";
    /**
     * Tag given to CloudAPI whenever a caller passes an empty tag, so all such requests share this
     * one value when canelRequest is called.
     */
    private static final String defaultTag = "familyRequest";
    /**
     * Only read by getHomeChangedListener and written by setHomeChangedListener; nothing in this
     * class notifies it.
     */
    private HomeChangedListener homeChangedListener;

    /**
     * Sends the user token and device id under request code 43 and hands back the FamilyInfo the
     * cloud returns.
     */
    @Deprecated
    @Override
    public void bindUser(String tag, String devId, final OnCallback<FamilyInfo> cb) {
        // An empty tag falls back to defaultTag; the same substitution opens every tagged method
        // below.
        if (StringUtils.isEmpty(tag)) {
            tag = defaultTag;
        }
        JSONObject req = new JSONObject();
        // A JSONException is only printed, so the request is still sent with whatever fields were
        // put before the failure.
        try {
            req.put("user_token", TokenUtils.getUserToken());
            req.put("device_id", devId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The fresh FamilyInfo passed here matches the callback's type, and the parsed bean
        // arrives in onSuccess.
        CloudAPI.request(tag, 43, req, new FamilyInfo(),
                new OnResultCallback<FamilyInfo>() {
                    @Override
                    public void onSuccess(FamilyInfo data) {
                        LogUtils.d(TAG, "bindUser:" + data);
                        if (cb != null) {
                            // Success is reported with a fixed 200, not a code read from the
                            // response.
                            cb.onResultCallback(200, data);
                        }
                    }

                    @Override
                    public void onError(int errorcode, Exception e) {
                        LogUtils.d(TAG, "binfUser:" + errorcode);
                        if (cb != null) {
                            // Only the error code reaches the caller; the Exception is neither
                            // logged nor forwarded.
                            cb.onResultCallback(errorcode, null);
                        }
                    }
                });
    }

    /**
     * Lists the current user's homes under request code 51 and forwards the result list from
     * FamilyInfoRes.
     */
    @Override
    public void getHomeByUser(String tag, final OnCallback<List<FamilyInfo>> cb) {
        if (StringUtils.isEmpty(tag)) {
            tag = defaultTag;
        }
        JSONObject req = new JSONObject();
        try {
            req.put("user_token", TokenUtils.getUserToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CloudAPI.requestData(tag, 51, req, new FamilyInfoRes(),
                new OnResultCallback<FamilyInfoRes>() {
                    @Override
                    public void onSuccess(FamilyInfoRes data) {
                        LogUtils.d(TAG, "getHomeByUser:" + data);
                        if (cb != null) {
                            // A null response still reports 200, with a null list, so callers must
                            // allow 200 with no data.
                            cb.onResultCallback(200, data == null ? null :
                                    data.result);
                        }
                    }

                    @Override
                    public void onError(int errorcode, Exception e) {
                        LogUtils.e(TAG, "getHomeByUser err:" + errorcode);
                        if (cb != null) {
                            cb.onResultCallback(errorcode, null);
                        }
                    }
                });
    }

    /**
     * Short form that delegates with null params, so the body gets no "params" key.
     */
    @Override
    public void getHomeInfo(String tag, int homeIs, final OnCallback<FamilyInfo>
            cb) {
        getHomeInfo(tag, homeIs, null, cb);
    }

    /**
     * Fetches one home under request code 52; params, when given, is added to the body as a JSON
     * array under "params".
     */
    @Override
    public void getHomeInfo(String tag, int homeIs, List<String> params,
                            final OnCallback<FamilyInfo> cb) {
        if (StringUtils.isEmpty(tag)) {
            tag = defaultTag;
        }
        JSONObject req = new JSONObject();
        try {
            req.put("user_token", TokenUtils.getUserToken());
            req.put("home_id", homeIs);
            // A null list leaves the key out entirely.
            if (params != null) {
                req.accumulate("params", new JSONArray(params));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CloudAPI.request(tag, 52, req, new FamilyInfo(),
                new OnResultCallback<FamilyInfo>() {
                    @Override
                    public void onSuccess(FamilyInfo data) {
                        LogUtils.d(TAG, "getHomeInfo su:" + data);
                        if (cb != null) {
                            cb.onResultCallback(200, data);
                        }
                    }

                    @Override
                    public void onError(int errorcode, Exception e) {
                        LogUtils.e(TAG, "getHomeInfo err:" + errorcode);
                        if (cb != null) {
                            cb.onResultCallback(errorcode, null);
                        }
                    }
                });
    }

    /**
     * Updates a home under request code 44, sending only the fields the caller supplies.
     */
    @Override
    public void setHomeInfo(String tag, int homeId, String name, String img,
                            String desc, final OnCallback<String> cb) {
        if (StringUtils.isEmpty(tag)) {
            tag = defaultTag;
        }
        JSONObject req = new JSONObject();
        try {
            req.put("user_token", TokenUtils.getUserToken());
            req.put("home_id", homeId);
            // Name and image are skipped when empty, but desc is skipped only when null, so an
            // empty desc string is still sent.
            if (!StringUtils.isEmpty(name)) {
                req.put("name", name);
            }
            if (!StringUtils.isEmpty(img)) {
                req.put("image", img);
            }
            if (desc != null) {
                req.put("desc", desc);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // No bean is passed, so the response is not parsed into a type.
        CloudAPI.request(tag, 44, req, null,
                new OnResultCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        LogUtils.d(TAG, "setHomeInfo su: " + data);
                        if (cb != null) {
                            // The caller gets null even on success; the server data is only
                            // logged.
                            cb.onResultCallback(200, null);
                        }
                    }

                    @Override
                    public void onError(int errorcode, Exception e) {
                        LogUtils.e(TAG, "setHomeInfo err: " + errorcode);
                        if (cb != null) {
                            cb.onResultCallback(errorcode, null);
                        }
                    }
                });
    }

    /**
     * Removes a user from a home under request code 45, identifying the user by del_user_id.
     */
    @Override
    public void delUser(String tag, int homeId, int delUsrId, final
    OnCallback<String> cb) {
        if (StringUtils.isEmpty(tag)) {
            tag = defaultTag;
        }
        JSONObject req = new JSONObject();
        try {
            req.put("user_token", TokenUtils.getUserToken());
            req.put("home_id", homeId);
            req.put("del_user_id", delUsrId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CloudAPI.request(tag, 45, req, null,
                new OnResultCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        LogUtils.d(TAG, "delUser su:" + data);
                        if (cb != null) {
                            cb.onResultCallback(200, data);
                        }
                    }

                    @Override
                    public void onError(int errorcode, Exception e) {
                        LogUtils.e(TAG, "delUser err:" + errorcode);
                        if (cb != null) {
                            cb.onResultCallback(errorcode, null);
                        }
                    }
                });
    }

    /**
     * Request code 53 with the token and home id; the callback is raw, so whatever object CloudAPI
     * delivers is passed straight through with 200.
     */
    @Override
    public void updateHomeBinds(String tag, int homeId, final OnCallback cb) {
        if (StringUtils.isEmpty(tag)) {
            tag = defaultTag;
        }
        JSONObject req = new JSONObject();
        try {
            req.put("user_token", TokenUtils.getUserToken());
            req.put("home_id", homeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CloudAPI.request(tag, 53, req, null,
                new OnResultCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        LogUtils.d(TAG, "updateHomeBinds su:" + data);
                        if (cb != null) {
                            cb.onResultCallback(200, data);
                        }
                    }

                    @Override
                    public void onError(int errorcode, Exception e) {
                        LogUtils.e(TAG, "updateHomeBinds err:" + errorcode);
                        if (cb != null) {
                            cb.onResultCallback(errorcode, null);
                        }
                    }
                });
    }

    /**
     * Fetches the home's black list under request code 46, parsed as FamilyUserInfoRes, the same
     * wrapper getMembers uses.
     */
    @Override
    public void getBlackList(String tag, int homeId, final
    OnCallback<List<FamilyMemberInfo>> cb) {
        if (StringUtils.isEmpty(tag)) {
            tag = defaultTag;
        }
        JSONObject req = new JSONObject();
        try {
            req.put("user_token", TokenUtils.getUserToken());
            req.put("home_id", homeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CloudAPI.requestData(tag, 46, req, new FamilyUserInfoRes(),
                new OnResultCallback<FamilyUserInfoRes>() {
                    @Override
                    public void onSuccess(FamilyUserInfoRes data) {
                        LogUtils.d(TAG, "getBlackList su:" + data);
                        if (cb != null) {
                            // A null response reports 200 with a null list, as in getHomeByUser.
                            cb.onResultCallback(200, data == null ? null :
                                    data.result);
                        }
                    }

                    @Override
                    public void onError(int errorcode, Exception e) {
                        LogUtils.e(TAG, "getBlackList err:" + errorcode);
                        if (cb != null) {
                            cb.onResultCallback(errorcode, null);
                        }
                    }
                });
    }

    /**
     * Adds a user to the black list under request code 47; the body is identical to delBlackUser's
     * and only the code differs.
     */
    @Override
    public void addBlackUser(String tag, int homeId, int blackUsrId, final
    OnCallback<String> cb) {
        if (StringUtils.isEmpty(tag)) {
            tag = defaultTag;
        }
        JSONObject req = new JSONObject();
        try {
            req.put("user_token", TokenUtils.getUserToken());
            req.put("home_id", homeId);
            req.put("black_user_id", blackUsrId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CloudAPI.request(tag, 47, req, null,
                new OnResultCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        LogUtils.d(TAG, "addBlackUser su:" + data);
                        if (cb != null) {
                            cb.onResultCallback(200, data);
                        }
                    }

                    @Override
                    public void onError(int errorcode, Exception e) {
                        LogUtils.e(TAG, "addBlackUser err:" + errorcode);
                        if (cb != null) {
                            cb.onResultCallback(errorcode, null);
                        }
                    }
                });
    }

    /**
     * Removes a user from the black list under request code 48, with the same fields as
     * addBlackUser.
     */
    @Override
    public void delBlackUser(String tag, int homeId, int blackUsrId, final
    OnCallback<String> cb) {
        if (StringUtils.isEmpty(tag)) {
            tag = defaultTag;
        }
        JSONObject req = new JSONObject();
        try {
            req.put("user_token", TokenUtils.getUserToken());
            req.put("home_id", homeId);
            req.put("black_user_id", blackUsrId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CloudAPI.request(tag, 48, req, null,
                new OnResultCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        LogUtils.d(TAG, "delBlackUser su:" + data);
                        if (cb != null) {
                            cb.onResultCallback(200, data);
                        }
                    }

                    @Override
                    public void onError(int errorcode, Exception e) {
                        LogUtils.e(TAG, "delBlackUser err:" + errorcode);
                        if (cb != null) {
                            cb.onResultCallback(errorcode, null);
                        }
                    }
                });
    }

    /**
     * Fetches the home's members under request code 49 and unwraps the result list.
     */
    @Override
    public void getMembers(String tag, int homeId, final
    OnCallback<List<FamilyMemberInfo>> cb) {
        if (StringUtils.isEmpty(tag)) {
            tag = defaultTag;
        }
        JSONObject req = new JSONObject();
        try {
            req.put("user_token", TokenUtils.getUserToken());
            req.put("home_id", homeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CloudAPI.requestData(tag, 49, req, new FamilyUserInfoRes(),
                new OnResultCallback<FamilyUserInfoRes>() {
                    @Override
                    public void onSuccess(FamilyUserInfoRes data) {
                        LogUtils.d(TAG, "getMembers su:" + data);
                        if (cb != null) {
                            cb.onResultCallback(200, data == null ? null :
                                    data.result);
                        }
                    }

                    @Override
                    public void onError(int errorcode, Exception e) {
                        LogUtils.e(TAG, "getMembers err:" + errorcode);
                        if (cb != null) {
                            cb.onResultCallback(errorcode, null);
                        }
                    }
                });
    }


    /**
     * Request code 50, naming the target user as grant_user_id along with the token and home.
     */
    @Override
    public void grantHomePerm(String tag, int homeId, int grantUsrId, final
    OnCallback<String> cb) {
        if (StringUtils.isEmpty(tag)) {
            tag = defaultTag;
        }
        JSONObject req = new JSONObject();
        try {
            req.put("user_token", TokenUtils.getUserToken());
            req.put("home_id", homeId);
            req.put("grant_user_id", grantUsrId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CloudAPI.request(tag, 50, req, null,
                new OnResultCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        LogUtils.d(TAG, "grantHomePerm su:" + data);
                        if (cb != null) {
                            cb.onResultCallback(200, data);
                        }
                    }

                    @Override
                    public void onError(int errorcode, Exception e) {
                        LogUtils.e(TAG, "grantHomePerm err:" + errorcode);
                        if (cb != null) {
                            cb.onResultCallback(errorcode, null);
                        }
                    }
                });
    }

    /**
     * Hands the tag to CloudAPI.cancelRequests. Requests sent with an empty tag went out under
     * defaultTag, so only that value reaches them, and getBindDevicesByHome uses its own fixed
     * tag.
     */
    @Override
    public void canelRequest(Object tag) {
        CloudAPI.cancelRequests(tag);
    }


    /**
     * Queries device logs under request code 57, where every argument after homeId is an optional
     * filter. Strings are sent only when non-empty and ints only when not -1. For example, limit
     * 20 with userId -1 and level -1 sends limit 20 and no user_id or level.
     */
    @Override
    public void getDeviceLog(String tag, int homeId, String timePotint, String compare, int limit,
                             int userId, String action, int level, String data, final
                             OnCallback<List<FamilyDevLog>> cb) {

        if (StringUtils.isEmpty(tag)) {
            tag = defaultTag;
        }
        JSONObject req = new JSONObject();
        try {
            req.put("user_token", TokenUtils.getUserToken());
            req.put("home_id", homeId);
            if (!StringUtils.stringEmpty(timePotint)) {
                req.put("time_point", timePotint);
            }
            if (!StringUtils.stringEmpty(compare)) {
                req.put("compare", compare);
            }
            // -1 is the only "not set" value, so a limit, userId or level of 0 is still sent.
            if (-1 != limit) {
                req.put("limit", limit);
            }
            if (-1 != userId) {
                req.put("user_id", userId);
            }
            if (!StringUtils.stringEmpty(action)) {
                req.put("action", action);
            }
            if (-1 != level) {
                req.put("level", level);
            }
            // This is the method's data string; inside the callback below, data names the response
            // instead.
            if (!StringUtils.stringEmpty(data)) {
                req.put("data", data);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        CloudAPI.requestData(tag, 57, req, new FamilyDevLogRes(),
                new OnResultCallback<FamilyDevLogRes>() {
                    @Override
                    public void onSuccess(FamilyDevLogRes data) {
                        LogUtils.d(TAG, "getDeviceLog success" + data);
                        if (cb != null) {
                            // A null response reports 200 with a null list.
                            cb.onResultCallback(200, data == null ? null : data.result);
                        }
                    }

                    @Override
                    public void onError(int errorcode, Exception e) {
                        LogUtils.e(TAG, "getDeviceLog failed:" + errorcode);
                        if (cb != null) {
                            cb.onResultCallback(errorcode, null);
                        }
                    }
                });

    }

    /**
     * Creates a home under request code 59 and returns the new FamilyInfo.
     */
    @Override
    public void createHome(String tag, String name, String image, String desc, final OnCallback<FamilyInfo> cb) {

        if (StringUtils.isEmpty(tag)) {
            tag = defaultTag;
        }

        JSONObject req = new JSONObject();
        try {
            req.put("user_token",TokenUtils.getUserToken());
            // Name is put unconditionally, unlike setHomeInfo, which skips an empty name.
            req.put("name", name);
            // Image and desc are skipped only when null, so empty strings are sent here, whereas
            // setHomeInfo drops an empty image.
            if (image != null) {
                req.put("image", image);
            }
            if (desc != null) {
                req.put("desc", desc);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CloudAPI.request(tag, 59, req, new FamilyInfo(), new OnResultCallback<FamilyInfo>() {
            @Override
            public void onSuccess(FamilyInfo data) {
                LogUtils.d(TAG, "createHome success" + data);
                if (cb != null) {
                    cb.onResultCallback(200, data);
                }
            }

            @Override
            public void onError(int errorcode, Exception e) {
                LogUtils.e(TAG, "createHome failed:" + errorcode);
                if (cb != null) {
                    cb.onResultCallback(errorcode, null);
                }
            }
        });
    }

    /**
     * Request code 60 with only the home id; the user token is not sent.
     */
    @Override
    public void getBaseInfo(String tag, int homeId, final OnCallback<FamilyInfo> cb) {
        if (StringUtils.isEmpty(tag)) {
            tag = defaultTag;
        }
        JSONObject req = new JSONObject();
        try {
            // Unlike most methods here, the body holds no user_token.
            req.put("home_id", homeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CloudAPI.request(tag, 60, req, new FamilyInfo(), new OnResultCallback<FamilyInfo>() {
            @Override
            public void onSuccess(FamilyInfo data) {
                LogUtils.d(TAG, "getBaseInfo success" + data);
                if (cb != null) {
                    cb.onResultCallback(200, data);
                }
            }

            @Override
            public void onError(int errorcode, Exception e) {
                LogUtils.e(TAG, "getBaseInfo failed:" + errorcode);
                if (cb != null) {
                    cb.onResultCallback(errorcode, null);
                }
            }
        });
    }

    /**
     * Looks up a home by device id under request code 61, again without the user token.
     */
    @Override
    public void getBaseInfoByDev(String tag, String deviceId, final OnCallback<FamilyInfo> cb) {

        if (StringUtils.isEmpty(tag)) {
            tag = defaultTag;
        }
        JSONObject req = new JSONObject();
        try {
            req.put("device_id", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CloudAPI.request(tag, 61, req, new FamilyInfo(), new OnResultCallback<FamilyInfo>() {
            @Override
            public void onSuccess(FamilyInfo data) {
                LogUtils.d(TAG, "getBaseInfoByDev success" + data);

                if (cb != null) {
                    cb.onResultCallback(200, data);
                }
            }

            @Override
            public void onError(int errorcode, Exception e) {
                LogUtils.e(TAG, "getBaseInfoByDev failed:" + errorcode);
                if (cb != null) {
                    cb.onResultCallback(errorcode, null);
                }
            }
        });

    }


    /**
     * Searches homes by keyword under request code 62; the body holds only the keyword.
     */
    @Override
    public void searchHome(String tag, String key, final OnCallback<List<FamilyInfo>> cb) {

        if (StringUtils.isEmpty(tag)) {
            tag = defaultTag;
        }

        JSONObject req = new JSONObject();
        try {
            req.put("keyword", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CloudAPI.requestData(tag, 62, req, new FamilyInfoRes(),
                new OnResultCallback<FamilyInfoRes>() {
                    @Override
                    public void onSuccess(FamilyInfoRes data) {
                        LogUtils.d(TAG, "searchHome success" + data);
                        // When the response is null the callback is not invoked at all, unlike
                        // getHomeByUser, which reports 200 with null.
                        if (cb != null && data != null) {
                            cb.onResultCallback(200, data.result);
                        }
                    }

                    @Override
                    public void onError(int errorcode, Exception e) {
                        LogUtils.e(TAG, "searchHome failed:" + errorcode);
                        if (cb != null) {
                            cb.onResultCallback(errorcode, null);
                        }
                    }
                });
    }

    /**
     * Binds a device to a home under request code 64; the body matches unBindDevice's.
     */
    @Override
    public void bindDevice(String tag, String devId, int homeId, final OnCallback<String> cb) {
        if (StringUtils.isEmpty(tag)) {
            tag = defaultTag;
        }
        JSONObject req = new JSONObject();
        try {
            req.put("user_token", TokenUtils.getUserToken());
            req.put("home_id", homeId);
            req.put("device_id", devId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CloudAPI.request(tag, 64, req, null,
                new OnResultCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        LogUtils.d(TAG, "bindDevice su:" + data);
                        if (cb != null) {
                            cb.onResultCallback(200, data);
                        }
                    }

                    @Override
                    public void onError(int errorcode, Exception e) {
                        LogUtils.e(TAG, "bindDevice err:" + errorcode);
                        if (cb != null) {
                            cb.onResultCallback(errorcode, null);
                        }
                    }
                });
    }

    /**
     * Unbinds a device from a home under request code 65, sending the same token, home and device
     * fields as bindDevice.
     */
    @Override
    public void unBindDevice(String tag, String devId, int homeId, final OnCallback<String> cb) {
        if (StringUtils.isEmpty(tag)) {
            tag = defaultTag;
        }
        JSONObject req = new JSONObject();
        try {
            req.put("user_token", TokenUtils.getUserToken());
            req.put("home_id", homeId);
            req.put("device_id", devId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CloudAPI.request(tag, 65, req, null,
                new OnResultCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        LogUtils.d(TAG, "unBindDevice su:" + data);
                        if (cb != null) {
                            cb.onResultCallback(200, data);
                        }
                    }

                    @Override
                    public void onError(int errorcode, Exception e) {
                        LogUtils.e(TAG, "unBindDevice err:" + errorcode);
                        if (cb != null) {
                            cb.onResultCallback(errorcode, null);
                        }
                    }
                });
    }

    /**
     * Request code 66 with the token and home id; the same two fields feed cancelJoinHome under a
     * different code.
     */
    @Override
    public void applyJoinHome(String tag, int homeId, final OnCallback<String> cb) {

        if (StringUtils.isEmpty(tag)) {
            tag = defaultTag;
        }
        JSONObject req = new JSONObject();
        try {
            req.put("user_token", TokenUtils.getUserToken());
            req.put("home_id", homeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CloudAPI.request(tag, 66, req, null,
                new OnResultCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        LogUtils.d(TAG, "applyJoinHome su:" + data);
                        if (cb != null) {
                            cb.onResultCallback(200, data);
                        }
                    }

                    @Override
                    public void onError(int errorcode, Exception e) {
                        LogUtils.e(TAG, "applyJoinHome err:" + errorcode);
                        if (cb != null) {
                            cb.onResultCallback(errorcode, null);
                        }
                    }
                });
    }


    /**
     * Answers a join application under request code 67; action is forwarded as given, with no
     * check on its value.
     */
    @Override
    public void auditApply(String tag, int homeId, int userId, String action, final OnCallback<String> cb) {

        if (StringUtils.isEmpty(tag)) {
            tag = defaultTag;
        }
        JSONObject req = new JSONObject();
        try {
            req.put("user_token", TokenUtils.getUserToken());
            req.put("home_id", homeId);
            req.put("user_id", userId);
            req.put("action", action);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CloudAPI.request(tag, 67, req, null,
                new OnResultCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        LogUtils.d(TAG, "auditApply su:" + data);
                        if (cb != null) {
                            cb.onResultCallback(200, data);
                        }
                    }

                    @Override
                    public void onError(int errorcode, Exception e) {
                        LogUtils.e(TAG, "auditApply err:" + errorcode);
                        if (cb != null) {
                            cb.onResultCallback(errorcode, null);
                        }
                    }
                });
    }

    /**
     * Lists applications for a home under request code 68.
     */
    @Override
    public void getHomeApplys(String tag, int homeId, final OnCallback<List<FamilyApplyInfo>> cb) {
        if (StringUtils.isEmpty(tag)) {
            tag = defaultTag;
        }
        JSONObject req = new JSONObject();
        try {
            req.put("user_token", TokenUtils.getUserToken());
            req.put("home_id", homeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CloudAPI.requestData(tag, 68, req, new FamilyApplyInfoRes(),
                new OnResultCallback<FamilyApplyInfoRes>() {
                    @Override
                    public void onSuccess(FamilyApplyInfoRes data) {
                        LogUtils.d(TAG, "getHomeApplys su:" + data);
                        // A null response means no callback, as in searchHome.
                        if (cb != null && data != null) {
                            cb.onResultCallback(200, data.result);
                        }
                    }

                    @Override
                    public void onError(int errorcode, Exception e) {
                        LogUtils.e(TAG, "getHomeApplys err:" + errorcode);
                        if (cb != null) {
                            cb.onResultCallback(errorcode, null);
                        }
                    }
                });
    }


    /**
     * Lists the current user's own applications under request code 69, with only the token in the
     * body.
     */
    @Override
    public void getUserApplys(String tag, final OnCallback<List<FamilyApplyInfo>> cb) {

        if (StringUtils.isEmpty(tag)) {
            tag = defaultTag;
        }

        JSONObject req = new JSONObject();
        try {
            req.put("user_token", TokenUtils.getUserToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CloudAPI.requestData(tag, 69, req, new FamilyApplyInfoRes(),
                new OnResultCallback<FamilyApplyInfoRes>() {
                    @Override
                    public void onSuccess(FamilyApplyInfoRes data) {
                        LogUtils.d(TAG, "getUserApplys su:" + data);
                        if (cb != null && data != null) {
                            cb.onResultCallback(200, data.result);
                        }
                    }

                    @Override
                    public void onError(int errorcode, Exception e) {
                        LogUtils.e(TAG, "getUserApplys err:" + errorcode);
                        if (cb != null) {
                            cb.onResultCallback(errorcode, null);
                        }
                    }
                });

    }

    /**
     * Uses a Gson JsonObject, which needs no try block, and the fixed tag "get_bind_dev_by_home",
     * so the caller cannot choose the tag used to cancel it. The request code is 63.
     */
    @Override
    public void getBindDevicesByHome(int homeId, final OnCallback<List<Device>> cb) {
        JsonObject req = new JsonObject();
        req.addProperty("user_token", TokenUtils.getUserToken());
        req.addProperty("home_id", homeId);

        CloudAPI.requestData("get_bind_dev_by_home", 63, req, new BoundDevListRes(),
                new OnResultCallback<BoundDevListRes>() {
                    @Override
                    public void onSuccess(BoundDevListRes data) {
                        LogUtils.d(TAG, "getBindDevicesByHome:" + data);
                        // A null response skips the callback. A response whose result is null
                        // reaches the caller as 200 with null, because parseDevListFrom returns
                        // null for null input.
                        if (cb != null && data != null) {
                            List<Device> devs = parseDevListFrom(data.result);
                            cb.onResultCallback(200, devs);
                        }
                    }

                    @Override
                    public void onError(int errorcode, Exception e) {
                        LogUtils.e(TAG, "getBindDevicesByHome: err" + errorcode);
                        if (cb != null) {
                            cb.onResultCallback(errorcode, null);
                        }
                    }
                });
    }

    /**
     * 将返回设备列表数据,转换成设备统一格式
     *
     * @param data 服务器返回的设备列表原始数据
     * @return 转换后的设备列表
     */
    private static List<Device> parseDevListFrom(List<BoundDevRes> data) {
        // Null input returns null rather than an empty list; an empty input returns an empty list.
        List<Device> devs = null;

        if (data == null) {
            return devs;
        }

        // The list is sized to the input, since exactly one Device is added per record and none
        // are skipped.
        devs = new ArrayList<>(data.size());
        for (BoundDevRes dev : data) {

            // ProductType builds the Device from the record's id and product id.
            Device devCloud = ProductType.createDevice(dev.id, dev.product_id);

            // Each device gets a RemoteChannel built around it and registered on it before it is
            // returned.
            RemoteChannel remoteChannel = new RemoteChannel(devCloud);
            devCloud.addChannel(remoteChannel);

            // The record's own name wins, with the product name as fallback; a record with name ""
            // and product_name "Plug" becomes a device named "Plug".
            if (StringUtils.stringEmpty(dev.name)) {
                devCloud.name = dev.product_name;
            } else {
                devCloud.name = dev.name;
            }

            // The category id is copied as is, with no lookup.
            devCloud.categoryId = dev.category_id;

            devs.add(devCloud);
        }

        return devs;
    }


    /**
     * Withdraws the user's join application under request code 70, sending the same fields as
     * applyJoinHome.
     */
    @Override
    public void cancelJoinHome(String tag, int homeId, final OnCallback<String> cb) {
        if (StringUtils.isEmpty(tag)) {
            tag = defaultTag;
        }
        JSONObject req = new JSONObject();
        try {
            req.put("user_token", TokenUtils.getUserToken());
            req.put("home_id", homeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CloudAPI.request(tag, 70, req, null,
                new OnResultCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        LogUtils.d(TAG, "cancelJoinHome su:" + data);
                        if (cb != null) {
                            cb.onResultCallback(200, data);
                        }
                    }

                    @Override
                    public void onError(int errorcode, Exception e) {
                        LogUtils.e(TAG, "cancelJoinHome err:" + errorcode);
                        if (cb != null) {
                            cb.onResultCallback(errorcode, null);
                        }
                    }
                });
    }

    /**
     * Keeps only the logs whose product id is not 1000.
     */
    private List<FamilyDevLog> filterDevLog(List<FamilyDevLog> list) {
        // Builds a new list and leaves the input untouched; the input must be non-null, because
        // size() is called on it.
        List<FamilyDevLog> data = new ArrayList<>();
        if (list.size() > 0) {
            for (FamilyDevLog info : list) {
                // The comparison is against ProductType.CBox.id, so any change to that id changes
                // which logs are dropped.
                if (info.product_id != ProductType.CBox.id) {
                    data.add(info);
                }
            }
        }
        return data;
    }

    @Override
    public void reqFamilySceneInfo(int homeId, String devid, final OnCallback<FamilySceneInfo> cb) {

    }

    @Override
    public void reqUpdateFamilySceneInfo(int homeId, int version,String devid, List<SceneInfo> scenes, List<TimerInfo> timers, List<LinkageInfo> linkages, OnCallback<Boolean> cb) {

    }

    /**
     * Replaces any earlier listener; passing null clears it.
     */
    @Override
    public void setHomeChangedListener(HomeChangedListener listener) {
        homeChangedListener = listener;
    }

    /**
     * Returns whatever was last set, or null if nothing was set.
     */
    @Override
    public HomeChangedListener getHomeChangedListener() {
        return homeChangedListener;
    }

}
