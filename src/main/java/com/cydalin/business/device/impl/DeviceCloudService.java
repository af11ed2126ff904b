/*
 * Implements the device cloud service by sending requests through CloudAPI with numeric request
 * codes (100, 102, 104, 106) and querying online state over XMPP. Cloud responses are converted
 * into Device objects. Each implemented request checks its input first and, on bad input, calls
 * back at once with a local code (1001, 1051 or -1) without sending anything. Success is reported
 * as 200 with the converted data, and network errors forward the cloud error code. Requests are
 * queued under a tag so that cancelRequest can drop them.
 */
package com.cydalin.business.device.impl;

import com.cydalin.business.BaseBusiness;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.device.interfaces.IDeviceCloudService;
import com.cydalin.business.family.bean.FamilyDevLog;
import com.cydalin.business.product.bean.ProductType;
import com.cydalin.business.user.bean.User;
import com.cydalin.business.user.utils.TokenUtils;
import com.cydalin.common.OnCallback;
import com.cydalin.common.util.LogUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.business.user.bean.EUsr;
import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.core.hal.bean.RemoteChannel;
import com.cydalin.core.net.CloudAPI;
import com.cydalin.core.net.bean.BoundDevListRes;
import com.cydalin.core.net.bean.BoundDevRes;
import com.cydalin.core.net.bean.CommonDevReq;
import com.cydalin.core.net.bean.CommonUserReq;
import com.cydalin.core.net.bean.FamilyDevLogRes;
import com.cydalin.core.net.bean.GetDevBaseInfoRes;
import com.cydalin.core.net.bean.SetDeviceInfReq;
import com.cydalin.core.net.volleyframe.OnResultCallback;
import com.cydalin.core.xmpp.bean.XDevState;
import com.cydalin.core.xmpp.impl.XMPPClient;
import com.cydalin.core.xmpp.interfaces.IXmppClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceCloudService extends BaseBusiness implements IDeviceCloudService {
    protected static final String TAG = "DeviceCloudService";
    /**
     * Fetched once per service instance; only updateCloudDeviceOnlineState uses this field, while
     * requestOnlineDeviceList calls DeviceCenter.getInstance() directly.
     */
    DeviceCenter mDevCenter = DeviceCenter.getInstance();

    @Override
    public void requestUpdateDeviceName(Object tag, final Device dev, final User usr, String newName,
            final OnCallback<String> cb) {
        // The name is converted before validation, so a conversion result of null is rejected with
        // 1001 in the same way as a missing device, and no request is sent.
        String tName = StringUtils.ConverStrToUtf(newName);
        if (tName == null || dev == null) {
            if (cb != null) {
                cb.onResultCallback(1001, null);
            }
            return;
        }
        
        LogUtils.d(TAG, "modify name--#" + dev.id + "-" + newName);
        SetDeviceInfReq setDevInf = new SetDeviceInfReq();
        setDevInf.setDevice_id(dev.id);
        setDevInf.setName(tName);
        // Queued under DeviceCloudService.TAG rather than the caller's tag, so cancelRequest must
        // be given that TAG to cancel a rename. On success the caller gets 200 and null data.
        CloudAPI.request(DeviceCloudService.TAG, 102, setDevInf, new String(),
                new OnResultCallback<String>() {

                    @Override
                    public void onSuccess(String data) {
                        LogUtils.d(TAG, "req nick name--ok-" + data);
                        if (cb != null) {
                            cb.onResultCallback(200, null);
                        }
                    }

                    @Override
                    public void onError(int errorcode, Exception e) {
                        LogUtils.d(TAG, "device rename failure :" + errorcode);
                        if (cb != null) {
                            cb.onResultCallback(errorcode, null);
                        }

                    }
                });
    }

    @Override
    public void requestDeviceNickName(Object tag, Device dev, User usr, OnCallback<String> cb) {

    }

    @Override
    public void requestUpdateDeviceNickName(Device dev, User usr, String newNickName, OnCallback<String> cb) {

    }

    @Override
    public void requestCloudDeviceList(Object tag, User usr, final OnCallback<List<Device>> cb) {
        // A missing user or token fails immediately with -1 and nothing is requested.
        if (usr == null || usr.user_token == null) {
            if (cb != null) {
                cb.onResultCallback(-1, null);
            }
            return;
        }
        LogUtils.d(TAG, "request cloud devs #" + usr.getUser_token());
        CommonUserReq req = new CommonUserReq();
        req.user_token = usr.user_token;
        // Request code 104, with the response parsed into BoundDevListRes.
        CloudAPI.requestData(tag, 104, req, new BoundDevListRes(),
                new OnResultCallback<BoundDevListRes>() {

                    @Override
                    public void onSuccess(BoundDevListRes data) {
                        LogUtils.d(TAG, "request cloud devs:" + data);
                        // When the response body is null, no callback is made at all.
                        if (cb == null || data == null) {
                            return;
                        }
                        // parseDevListFrom returns null when data.result is null, so the caller
                        // can receive 200 with a null list.
                        List<Device> devs = parseDevListFrom(data.result);
                        cb.onResultCallback(200, devs);
                    }

                    @Override
                    public void onError(int errorcode, Exception e) {
                        LogUtils.e(TAG, "get cloud list err" + errorcode);
                        if (cb != null) {
                            cb.onResultCallback(errorcode, null);
                        }
                    }
                });
    }

    @Override
    public void requestDeviceBaseInfo(Object tag, String devId, final OnCallback<GetDevBaseInfoRes> cb) {
        // A null device id is rejected with 1001 before any request.
        if (devId == null) {
            if (cb != null) {
                cb.onResultCallback(1001, null);
            }
            return;
        }
        CommonDevReq req = new CommonDevReq();
        req.device_id = devId;
        LogUtils.d(TAG, "get base info " + req);
        // Request code 100; the whole GetDevBaseInfoRes is passed back unchanged with 200.
        CloudAPI.request(tag, 100, req, new GetDevBaseInfoRes(),
                new OnResultCallback<GetDevBaseInfoRes>() {

                    @Override
                    public void onSuccess(GetDevBaseInfoRes data) {
                        LogUtils.d(TAG, "get base info --" + data);
                        if (cb != null) {
                            cb.onResultCallback(200, data);
                        }
                    }

                    @Override
                    public void onError(int errorcode, Exception e) {
                        LogUtils.d(TAG, "get base info err!");
                        if (cb != null) {
                            cb.onResultCallback(errorcode, null);
                        }
                    }
                });
    }

    @Override
    public void requestDeviceInfo(Object tag, Device dev, String[] wantedKeys, OnCallback<JSONObject> cb) {

    }

    @Override
    public void requestUpdateDeviceInfo(Object tag, Device dev, String fmversion, String name, String jsonData,
            OnCallback<String> cb) {
        // A missing device or device id is reported as 1051 with an empty string.
        if (dev == null || dev.id == null) {
            if (cb != null) {
                cb.onResultCallback(1051, "");
            }
            return;
        }

    }

    @Override
    public void requestDevicePrivateInfo(Object tag, Device dev, User usr, String[] wantedkeys,
            OnCallback<JSONObject> cb) {

    }

    @Override
    public void requestUpdateDevicePrivateInfo(Object tag, Device dev, User usr, String jsonData, OnCallback<String> cb) {

    }

    @Override
    public void requestOnlineDeviceList(final OnCallback<List<Device>> cb) {
        // Online state comes from the XMPP client rather than CloudAPI; when it is not logged in,
        // the caller gets -1.
        IXmppClient xmppClient = XMPPClient.getXMPPClient();
        if (!xmppClient.isLogined()) {
            LogUtils.d(TAG, "xmpp logout");
            if (cb != null) {
                cb.onResultCallback(-1, null);
            }
            return;
        }
        // Queries every device known locally; for example, three devices in DeviceCenter produce a
        // three-element id array, and an empty list sends an empty array.
        List<Device> devList = DeviceCenter.getInstance().getDeviceList();

        String[] devIds = new String[devList.size()];
        for (int i = 0; i < devList.size(); i++) {
            devIds[i] = devList.get(i).id;
        }
        LogUtils.i(TAG, "requestOnlineDeviceList:dev ids=" + devList);
        xmppClient.queryDevStatus(devIds, new OnResultCallback<List<XDevState>>() {

            @Override
            public void onSuccess(List<XDevState> data) {
                // A null or empty answer is reported as 200 with an empty list, not null, so
                // callers can iterate it directly.
                if (data == null || data.size() <= 0) {
                    LogUtils.i(TAG, "get online list null");

                    if (cb != null) {
                        cb.onResultCallback(200, new ArrayList<Device>());
                    }
                    return;
                }
                List<Device> devs = new ArrayList<Device>(data.size());
                for (XDevState devState : data) {
                    // XDevState carries only an id and a status, so each Device is created with
                    // product id 0 and given a RemoteChannel.
                    Device devCloud = ProductType.createDevice(devState.getId(), 0);
                    RemoteChannel c = new RemoteChannel(devCloud);
                    devCloud.addChannel(c);
                    // The status string must parse as an integer: "1" marks the remote connection
                    // Connected, any other number marks it Disconnected, and a non-numeric string
                    // makes Integer.parseInt throw NumberFormatException.
                    if (Integer.parseInt(devState.getStatus()) == 1) {
                        devCloud.setDeviceConnectState(AdapterType.Remote, DeviceConnectState.Connected);
                    } else {
                        devCloud.setDeviceConnectState(AdapterType.Remote, DeviceConnectState.Disconnected);
                    }
                    devs.add(devCloud);
                }
                if (cb != null) {
                    cb.onResultCallback(200, devs);
                }
            }

            @Override
            public void onError(int errorcode, Exception e) {
                if (cb != null) {
                    cb.onResultCallback(errorcode, null);
                }
            }
        });
    }

    @Override
    public void requestDeviceBoundUser(Object tag, User usr, Device dev, final OnCallback<List<User>> cb) {
    }

    @Override
    public void updateCloudDeviceOnlineState(List<Device> aDevices) {
        mDevCenter.updateCloudDeviceOnlineState(aDevices);
    }

    @Override
    public void unbindOtherUserBound(Object tag, User usr, Device dev, int[] usrIds, OnCallback<String> cb) {
    }

    @Override
    public void cancelRequest(Object tag) {
        // Drops the pending CloudAPI requests that were queued under this tag.
        CloudAPI.cancelRequests(tag);
    }

    /**
     * A null input gives null. Otherwise each BoundDevRes becomes a Device built from its id and
     * product_id, with a RemoteChannel, name and category copied over.
     */
    private List<Device> parseDevListFrom(List<BoundDevRes> data) {
        if (data == null)
            return null;

        List<Device> devs = new ArrayList<Device>(data.size());
        for (BoundDevRes dev : data) {
            Device devCloud = ProductType.createDevice(dev.id, dev.product_id);
            RemoteChannel c = new RemoteChannel(devCloud);
            devCloud.addChannel(c);
            devCloud.name = dev.name;
            devCloud.categoryId = dev.category_id;
            devs.add(devCloud);
        }
        return devs;
    }

    /**
     * Never returns null: a null input gives an empty list.
     */
    private List<User> parseUserListFrom(List<EUsr> data) {
        List<User> list = new ArrayList<User>();
        if (data == null)
            return list;

        for (EUsr eUsr : data) {
            User usr = createUserFrom(eUsr);
            list.add(usr);
        }
        return list;
    }

    /**
     * Copies six profile fields, mapping md5_file onto md5File.
     */
    private User createUserFrom(EUsr eUsr) {
        User usr = new User();
        usr.user_id = eUsr.user_id;
        usr.name = eUsr.name;
        usr.email = eUsr.email;
        usr.phone = eUsr.phone;
        usr.avatar = eUsr.avatar;
        usr.md5File = eUsr.md5_file;
        return usr;
    }

    /**
     * 获取设备日志，值为空或 -1 的条件不提交
     */
    @Override
    public void getDeviceLog(Object tag, String devId, String timepoint, String compare, int limit, int userId,
            String action, int level, String data, final OnCallback<List<FamilyDevLog>> cb) {
        // An empty device id is rejected with 1051 before any request.
        if (StringUtils.isEmpty(devId)) {
            if (cb != null) {
                cb.onResultCallback(1051, null);
            }
            return;
        }
        // A null tag falls back to "getDeviceLog", which is then the tag cancelRequest needs for
        // this request.
        if (tag == null) {
            tag = "getDeviceLog";
        }
        // user_token and device_id are always sent. Optional strings are added only when
        // non-empty, and optional ints only when not -1; for example, limit=20 with userId=-1
        // sends "limit":20 and no user_id.
        JSONObject obj = new JSONObject();
        try {
            obj.put("user_token", TokenUtils.getUserToken());
            obj.put("device_id", devId);

            if (StringUtils.stringEmpty(timepoint) == false) {
                obj.put("time_point", timepoint);
            }
            if (StringUtils.stringEmpty(compare) == false) {
                obj.put("compare", compare);
            }
            
            if (-1 != limit) {
                obj.put("limit", limit);
            }
            
            if (-1 != userId) {
                obj.put("user_id", userId);
            }
            
            if (StringUtils.stringEmpty(action) == false) {
            	obj.put("action", action);
            }
            if (-1 != level) {
            	obj.put("level", level);
            }
            if (StringUtils.stringEmpty(data) == false) {
                obj.put("data", data);
            }
        } catch (JSONException e) {
            // The request is still sent after a JSONException, carrying only the fields put before
            // the failure.
            e.printStackTrace();
        }
        // Request code 106, with the response parsed into FamilyDevLogRes and its result list
        // passed back with 200.
        CloudAPI.requestData(tag, 106, obj, new FamilyDevLogRes(),
                new OnResultCallback<FamilyDevLogRes>() {

                    @Override
                    public void onSuccess(FamilyDevLogRes data) {
                        LogUtils.d(TAG, "getDeviceLog success:" + data);
                        // When the response body is null, no callback is made.
                        if (data != null) {

                            if (cb != null) {
                                cb.onResultCallback(200, data.result);
                            }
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
}
