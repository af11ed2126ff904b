/*
 * Models a socket or power strip. config reads product attributes to fix the socket count, the USB
 * count and the night-light flag, and those values then drive channel naming and status parsing.
 * Switching commands are sent through the device's CoAP API, while name and channel metadata
 * travel over a signed HTTPS Retrofit call. transformRealTimeStatus builds one OutletChannel per
 * configured socket, so the channel list stays empty until config has set channelNumber. Cached
 * cloud metadata lives in ouletInfo, which only setOuletInfo writes.
 */
package com.cydalin.spotmau.dev.outlet.bean;

import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceExtendData;
import com.cydalin.spotmau.coredev.product2.ProductManager;
import com.cydalin.spotmau.dev.outlet.api.OutletApi;

import app.net.http.HttpHelper;
import app.net.http.ServiceFactory;
import app.net.http.model.ApiResponse;
import app.net.http.model.RequestConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 插座与插线板device
 */
public class OutletDevice extends DeviceBase {

    public static final String TAG = "Outlet";

    /**
     * For {@link #getUsbChannelNumber()} {@link #getChannelNumber()}
     * 产品属性中USB_NUM,CH_NUM代表USB通道个数和插孔个数
     */
    private static final String ATTRS_USB_NUM_1 = "USB_NUM_1";
    private static final String ATTRS_USB_NUM_2 = "USB_NUM_2";
    private static final String ATTRS_USB_NUM_3 = "USB_NUM_3";
    private static final String ATTRS_CH_NUM_3 = "CH_NUM_3";
    private static final String ATTRS_CH_NUM_2 = "CH_NUM_2";
    private static final String ATTRS_CH_NUM_1 = "CH_NUM_1";

    /**
     * For {@link #isHasNightLight()}
     */
    private static final String ATTRS_NGT_LGT = "NGT_LGT";

    /**
     * USB port count, from 0 to 3, set by config. Keys ch1 through chN, where N is this count, are
     * named USB by getChannelName.
     */
    private int usbChannelNumber;

    /**
     * Socket count, from 0 to 3, set by config. It is also the number of chN_status keys that
     * transformRealTimeStatus reads.
     */
    private int channelNumber;

    private boolean hasNightLight = false;

    /**
     * Stays null until setOuletInfo is called. While null, reqUpdateExtendData reports 1001 and
     * reqExtendData skips its immediate cached reply.
     */
    private OutletInfo ouletInfo;

    public OutletDevice(String id, int pid) {
        super(id, pid, CategoryType.Outlet);
    }

    public void closeTheOutlet(String[] closes, final ResultCallback<Boolean> results) {
        //控制插座关闭
        sendCommand(getCoapApi().closeChannels(closes, results));
    }

    public void closeTheOutletLigth(final ResultCallback<Boolean> results) {
        // Without a night light the method returns at once and results is never invoked, so
        // callers must not wait on it.
        if (!hasNightLight) {
            return;
        }
        sendCommand(getCoapApi().turnOffLight(results));
    }

    @Override
    public void config() {
        //根据pid 计算属性
        List<String> attrs = ProductManager.Companion.getInstance().getAttrs(productId);
        SpLogger.logVerbose(TAG, "attrs=" + attrs + ",devId=" + id + ",productId=" + productId);
        // Larger counts are checked first, so a list holding both USB_NUM_3 and USB_NUM_1 gives 3.
        // If the list is null or empty, or nothing matches, the counts keep their earlier values
        // (0 on a new object). hasNightLight is never reset to false here.
        if (attrs != null && attrs.size() > 0) {
            //usb 通道个数
            if (attrs.contains(ATTRS_USB_NUM_3)) {
                usbChannelNumber = 3;
            } else if (attrs.contains(ATTRS_USB_NUM_2)) {
                usbChannelNumber = 2;
            } else if (attrs.contains(ATTRS_USB_NUM_1)) {
                usbChannelNumber = 1;
            }

            //插孔个数
            if (attrs.contains(ATTRS_CH_NUM_3)) {
                channelNumber = 3;
            } else if (attrs.contains(ATTRS_CH_NUM_2)) {
                channelNumber = 2;
            } else if (attrs.contains(ATTRS_CH_NUM_1)) {
                channelNumber = 1;
            }

            //是否有夜灯
            if (attrs.contains(ATTRS_NGT_LGT)) {
                hasNightLight = true;
            }
        }
    }

    public String getChannelName(String channelKey){
        // Product 2403 names every channel as a socket, whatever its USB count.
        if(2403 == productId){
            return "插座";
        }
        String channelName = "插座";
        // The first getUsbChannelNumber() keys are USB ports. Example: with 2 USB ports, "ch2"
        // gives USB and "ch3" gives 插座; with 0 ports every key gives 插座. channelKey must not be
        // null once the loop body runs.
        for(int i = 1 ;i <= getUsbChannelNumber();i++){
            if(channelKey.equals("ch"+i))
                channelName = "USB";
        }
        return channelName;
    }

    public int getChannelNumber() {
        return channelNumber;
    }

    public OutletInfo getOuletInfo() {
        return ouletInfo;
    }

    public int getUsbChannelNumber() {
        return usbChannelNumber;
    }

    public boolean isHasNightLight() {
        return hasNightLight;
    }

    // 控制插座打开
    public void openTheOutlet(String[] opens, final ResultCallback<Boolean> results) {
        sendCommand(getCoapApi().openChannels(opens, results));
    }

    public void openTheOutletLigth(final ResultCallback<Boolean> results) {
        if (!hasNightLight) {
            return;
        }
        sendCommand(getCoapApi().turnOnLight(results));
    }

    /**
     * Fetches name and channels for this device id. The callback gets 200 with the parsed
     * OutletInfo, -1 when the body is missing or its status is not 200, or a code from
     * HttpHelper.resolveErrorCode on transport failure. The result is not stored in ouletInfo.
     */
    public void reqCloudAPiED(boolean isReturn, final ResultCallback<DeviceExtendData> callback) {

        //获取插座信息 by did
        OutletInfoRequest req = new OutletInfoRequest();
        req.device_id = id;
        OutletApi infoApi = ServiceFactory.createSignedService(OutletApi.class, new RequestConfig.Builder().https(true).build());
        Call<ApiResponse<OutletInfo>> tBack = infoApi.getDeviceInfo(req);
        tBack.enqueue(new Callback<ApiResponse<OutletInfo>>() {

            @Override
            public void onFailure(Call<ApiResponse<OutletInfo>> call, Throwable t) {
                if (callback != null) {
                    int code = HttpHelper.resolveErrorCode(t);
                    callback.onResultCallback(code, null);
                }
            }


            @Override
            public void onResponse(Call<ApiResponse<OutletInfo>> call, Response<ApiResponse<OutletInfo>> response) {
                ApiResponse<OutletInfo> body = response.body();
                if (callback != null) {
                    if (body != null && body.status == 200) {
                        callback.onResultCallback(200, body.result);
                    } else {
                        callback.onResultCallback(-1, null);
                    }
                }

            }
        });
    }

    /**
     * If a cache and a callback both exist, the callback fires at once with 200 and the cache,
     * then again later with the cloud result, so it may run twice.
     */
    public void reqExtendData(final ResultCallback<DeviceExtendData> callback) {
        boolean flag = false;
        if (ouletInfo != null) {
            if (callback != null) {
                flag = true;
                callback.onResultCallback(200, ouletInfo);
            }
        }
        reqCloudAPiED(flag, callback);
    }

    /**
     * Sends the cached name, channels and device id to the cloud. The callback gets 200 with null
     * on success, 1001 when nothing is cached, -1 for a bad body, or a resolved transport code.
     */
    public void reqUpdateExtendData(final ResultCallback<Boolean> callback) {
        if (ouletInfo == null) {
            callback.onResultCallback(1001, null);
            return;
        }
        OutletUpdateRequest req = new OutletUpdateRequest();
        req.name = ouletInfo.name;
        req.channels = ouletInfo.channels;
        req.device_id = ouletInfo.device_id;
        OutletApi infoApi = ServiceFactory.createSignedService(OutletApi.class, new RequestConfig.Builder().https(true).build());
        Call<ApiResponse<Void>> tBack = infoApi.setDeviceInfo(req);
        tBack.enqueue(new Callback<ApiResponse<Void>>() {

            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                if (callback != null) {
                    int code = HttpHelper.resolveErrorCode(t);
                    callback.onResultCallback(code, null);
                }
            }


            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                // Success only when the body is present and its status is 200.
                ApiResponse<Void> body = response.body();
                if (callback != null) {
                    if (body != null && body.status == 200) {
                        callback.onResultCallback(200, null);
                    } else {
                        callback.onResultCallback(-1, null);
                    }
                }

            }
        });
    }

    public void setOuletInfo(OutletInfo ouletInfo) {
        this.ouletInfo = ouletInfo;
    }

    @Override
    public JsonPayload2 transformRealTimeStatus(String statusPayload) {
        // Returns null for empty input or for any JSONException, including a missing signal key.
        // When light_status is absent it stays null.
        if (TextUtils.isEmpty(statusPayload)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(statusPayload);
            OutletStatus status = new OutletStatus();
            status.signal = object.getInt("signal");
            status.channel_num = channelNumber;
            try {
                status.light_status = object.getInt("light_status");
            } catch (Exception e) {
                //ignore
            }
            ArrayList<OutletChannel> channelList = new ArrayList<>();
            // Reads keys ch1_status through chN_status, where N is channelNumber. Example:
            // channelNumber 2 and {"signal":4,"ch1_status":"1","ch2_status":"0"} give ch1 with
            // chstatus 1 and ch2 with chstatus 0.
            for (int i = 0; i < status.channel_num; i++) {
                OutletChannel cm = new OutletChannel();
                cm.ch = "ch" + (i + 1);
                cm.chstatus = Integer.parseInt(object.getString("ch" + (i + 1) + "_status"));
                channelList.add(cm);
            }
            status.channels = channelList;
            return status;
        } catch (JSONException e) {
            SpLogger.logDebug(TAG, "解析错误:" + e.toString());
        }
        return null;
    }


}
