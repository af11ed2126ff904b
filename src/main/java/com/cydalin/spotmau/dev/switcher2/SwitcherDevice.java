/*
 * Models a switch device with one to three channels and an optional night light. config() sets the
 * channel count from product attributes and builds an all-off status. queryStatus() parses
 * real-time payloads into SwitchStatus. Per-channel names live in switcherInf, which
 * reqExtendData() serves from the local store first and then refreshes from the cloud. A cloud
 * load normalizes channel ids into name_setting, pushes the names back, and persists
 * asynchronously through saveLocalData(). getExtendData() and setExtendData() convert switcherInf
 * to and from JSON.
 */
package com.cydalin.spotmau.dev.switcher2;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.store.DeviceStore;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceExtendData;
import com.cydalin.spotmau.coredev.product2.ProductManager;
import com.cydalin.spotmau.dev.switcher.api.SwitchApi;
import com.cydalin.spotmau.main.App;

import app.net.http.HttpHelper;
import app.net.http.ServiceFactory;
import app.net.http.model.ApiResponse;
import app.net.http.model.RequestConfig;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SwitcherDevice extends DeviceBase {
    protected static final String TAG = "Switcher";

    private static final String ATTRS_NGT_LGT = "NGT_LGT";
    private static final String ATTRS_CH_NUM_3 = "CH_NUM_3";
    private static final String ATTRS_CH_NUM_2 = "CH_NUM_2";
    private static final String ATTRS_CH_NUM_1 = "CH_NUM_1";

    // 路数
    private int channelNumber = 0;

    // 开关状态
    public SwitchStatus switchStatus = null;

    private boolean hasNightLight = false;

    /**
     * Per-device names and channel list, loaded from the local store, the cloud, or
     * setExtendData(). It may be null until one of those succeeds.
     */
    public SwitcherInf switcherInf;

    public SwitcherDevice(String id, int productId) {
        super(id, productId, CategoryType.Switcher);
    }


    /**
     * 将 SwitcherInf 的 channels 整理为 name_setting：ch1/ch2/ch3
     */
    private void processChannelInf() {
        // Returns early when names have already been derived: a non-empty ch1 name is taken as the
        // marker. Only in that case is the cloud update below skipped.
        if (switcherInf == null || switcherInf.channels == null) {
            return;
        }
        if (switcherInf.name_setting != null && !TextUtils.isEmpty(switcherInf.name_setting.ch1)) {
            //编号和名称已经处理过了
            return;
        }
        switcherInf.name_setting = new ChannelSet();
        for (int i = 0; i < switcherInf.channels.size(); i++) {
            String chName = switcherInf.channels.get(i).channelName;
            String id = switcherInf.channels.get(i).id;

            if (!TextUtils.isEmpty(id) && id.matches("\\d+")) {
                //"channel_num":3时，ch1的索引编号是18、ch2的索引编号是17、ch3的索引编号是16
                int index = 16 - Integer.parseInt(id) + switcherInf.channels.size();
                switch (index) {
                    case 1:
                        switcherInf.name_setting.ch1 = TextUtils.isEmpty(chName) ? "开关1" : chName;
                        break;
                    case 2:
                        switcherInf.name_setting.ch2 = TextUtils.isEmpty(chName) ? "开关2" : chName;
                        break;
                    case 3:
                        switcherInf.name_setting.ch3 = TextUtils.isEmpty(chName) ? "开关3" : chName;
                        break;
                    default:
                        break;
                }
            } else if (!TextUtils.isEmpty(id)) {
                // Ids such as "ch1" are matched literally. Any other non-numeric id leaves its
                // slot unset, so the getters fall back to the default name.
                if (id.equals("ch1") || id.equals("18")) {
                    switcherInf.name_setting.ch1 = TextUtils.isEmpty(chName) ? "开关1" : chName;
                } else if (id.equals("ch2") || id.equals("17")) {
                    switcherInf.name_setting.ch2 = TextUtils.isEmpty(chName) ? "开关2" : chName;
                } else if (id.equals("ch3") || id.equals("16")) {
                    switcherInf.name_setting.ch3 = TextUtils.isEmpty(chName) ? "开关3" : chName;
                }
            }

        }
        // Pushes the freshly derived names to the cloud. A null callback means the result is not
        // reported.
        reqUpdateExtendData(null);
    }

    @Override
    public void config() {
        List<String> attrs = ProductManager.getInstance().getAttrs(productId);
        if (attrs != null && attrs.size() > 0) {
            // When several CH_NUM attributes are present, the largest count wins because of the
            // check order. Without attributes, channelNumber keeps its previous value.
            if (attrs.contains(ATTRS_CH_NUM_3)) {
                channelNumber = 3;
            } else if (attrs.contains(ATTRS_CH_NUM_2)) {
                channelNumber = 2;
            } else if (attrs.contains(ATTRS_CH_NUM_1)) {
                channelNumber = 1;
            }

            if (attrs.contains(ATTRS_NGT_LGT)) {
                hasNightLight = true;
            }
        }
        // Resets switchStatus to every channel off, sized by the count just chosen.
        getBlankStatus();
    }

    public SwitchStatus getBlankStatus() {
        // Replaces switchStatus, so any previously queried state is discarded.
        switchStatus = new SwitchStatus();

        ArrayList<SwitchStatus.Channel> list = new ArrayList<>();
        for (int i = 0; i < channelNumber; i++) {
            String id = "ch" + (i + 1);
            String key = id + "_status";
            SwitchStatus.Channel channel = new SwitchStatus.Channel();
            channel.id = id;
            channel.channel_status = key;
            channel.status = 0;
            list.add(channel);
        }

        switchStatus.channels = list;
        switchStatus.channel_num = channelNumber;

        return switchStatus;
    }

    public String getChannelName(int deviceChl/*从0开始，即第一个通道就是0*/) {
        String defaultName = "";
        // Indexes outside 0..2 return an empty string. A stored name replaces the default only
        // when it is non-empty.
        if (deviceChl == 0) {
            defaultName = "开关1";
            if (switcherInf != null && switcherInf.name_setting != null && !TextUtils.isEmpty(switcherInf.name_setting.ch1)) {
                defaultName = switcherInf.name_setting.ch1;
            }
        } else if (deviceChl == 1) {
            defaultName = "开关2";
            if (switcherInf != null && switcherInf.name_setting != null && !TextUtils.isEmpty(switcherInf.name_setting.ch2)) {
                defaultName = switcherInf.name_setting.ch2;
            }
        } else if (deviceChl == 2) {
            defaultName = "开关3";
            if (switcherInf != null && switcherInf.name_setting != null && !TextUtils.isEmpty(switcherInf.name_setting.ch3)) {
                defaultName = switcherInf.name_setting.ch3;
            }
        }
        return defaultName;
    }

    public int getChannelNumber() {
        return channelNumber;
    }

    @Override
    public String getExtendData() {
        // Returns an empty string when there is no extended data; otherwise it returns JSON in the
        // same form setExtendData() parses back.
        if (switcherInf == null) {
            return "";
        } else {
            return JsonUtils.toJson2(switcherInf);
        }
    }

    /**
     * Builds the same three-field request as reqUpdateExtendData() but from the given object
     * rather than this device's switcherInf.
     */
    public SetSwitcherInfoReq getSetInfReq(SwitcherInf switcherInf) {
        SetSwitcherInfoReq setSwitcherInfoReq = new SetSwitcherInfoReq();
        setSwitcherInfoReq.device_id = switcherInf.device_id;
        setSwitcherInfoReq.name = switcherInf.name;
        setSwitcherInfoReq.name_setting = switcherInf.name_setting;
        return setSwitcherInfoReq;
    }

    public boolean isHasNightLight() {
        return hasNightLight;
    }

    public void light(boolean on, ResultCallback<Boolean> callback) {
        // Each command is built with its callback and handed to the base class's sendCommand().
        sendCommand(on ? getCoapApi().turnOnLight(callback) : getCoapApi().turnOffLight(callback));

    }

    public void off(String[] chls, ResultCallback<Boolean> callback) {
        sendCommand(getCoapApi().closeChannels(chls, callback));
    }

    public void on(String[] chls, ResultCallback<Boolean> callback) {
        sendCommand(getCoapApi().openChannels(chls, callback));
    }

    public void queryStatus(ResultCallback<SwitchStatus> cb) {
        queryRealTimeStatus(new ResultCallback<String>() {
            @Override
            public void onResultCallback(int code, String msg) {
                // On a parse failure switchStatus is left unchanged, and the callback still
                // receives that older value with the query's code.
                JsonPayload2 statusInfo = transformRealTimeStatus(msg);
                if (statusInfo != null) {
                    switchStatus = (SwitchStatus) statusInfo;
                    // Passes the raw payload on only when it parsed successfully.
                    DeviceCenter.getInstance().getDeviceRequest(id, msg);
                }
                if (cb != null)
                    cb.onResultCallback(code, switchStatus);
            }
        });
    }

    // 从本地数据库读取数据
    @Override
    public boolean readLocalData() {
        // Copies switcherInf from the stored device. It returns true only when the stored record
        // is a SwitcherDevice whose switcherInf is non-null.
        DeviceBase device = DeviceStore.getInstance().queryDevice(id);
        if (device instanceof SwitcherDevice) {
            SwitcherDevice stdDev = (SwitcherDevice) device;
            switcherInf = stdDev.switcherInf;
            if (switcherInf != null) {
                SpLogger.logDebug(TAG, "read switcher extend data from loc" + id);
                return true;
            }
        }

        return false;
    }

    public void reqExtendData(ResultCallback<DeviceExtendData> callback) {
        //先通过本地数据库缓存的数据回调，如果没有再从服务器拉取数据
        if (readLocalData() && callback != null) {
            callback.onResultCallback(200, switcherInf);
            reqExtendDataInternal(null, true);
        } else
            reqExtendDataInternal(callback, true);
    }

    private void reqExtendDataInternal(ResultCallback<DeviceExtendData> callback, boolean onceMore) {
        //通过 云接口 获取开关数据
        GetSwitcherInfReq request = new GetSwitcherInfReq();
        request.device_id = id;

        // Each call creates its own signed HTTPS service instance.
        SwitchApi api = ServiceFactory.createSignedService(SwitchApi.class, new RequestConfig.Builder().https(true).build());
        api.getSwitchInfo(request).enqueue(new Callback<ApiResponse<SwitcherInf>>() {
            @Override
            public void onResponse(Call<ApiResponse<SwitcherInf>> call,
                                   Response<ApiResponse<SwitcherInf>> response) {
                ApiResponse<SwitcherInf> apiResponse = response.body();
                // On any unsuccessful or empty response, the in-memory switcherInf is kept as is.
                SwitcherInf result = apiResponse != null ? apiResponse.result : null;
                if (apiResponse != null && apiResponse.status == 200 && result != null) {
                    switcherInf = result;
                    // Guarantees name_setting exists before processChannelInf() reads and rewrites
                    // it.
                    if (switcherInf.name_setting == null) {
                        switcherInf.name_setting = new ChannelSet();
                    }

                    processChannelInf();

                    // Persists before calling back. The save runs on an executor, so it may finish
                    // after the callback.
                    saveLocalData();
                    // Code 1007 below signals that no usable extended data arrived after the
                    // retry.
                    if (callback != null)
                        callback.onResultCallback(200, apiResponse.result);

                } else {
                    // 无扩展数据
                    if (onceMore) {
                        // Retries once by passing false. The callback fires only for the retry.
                        reqExtendDataInternal(callback, false);
                    } else if (callback != null)
                        callback.onResultCallback(1007, null);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<SwitcherInf>> call, Throwable t) {
                // A transport failure also gets one retry. The error code is resolved from the
                // throwable only on the final attempt.
                if (onceMore) {
                    reqExtendDataInternal(callback, false);
                } else if (callback != null) {
                    int error = HttpHelper.resolveErrorCode(t);
                    callback.onResultCallback(error, null);
                }
            }
        });
    }

    /**
     * 更新奥开关名称配置信息
     *
     * @param cb
     */
    public void reqUpdateExtendData(ResultCallback<Boolean> cb) {
        // With no extended data, nothing is sent and the callback gets -1 with true.
        if (switcherInf == null) {
            if (cb != null) {
                cb.onResultCallback(-1, true);
            }
            return;
        }

        SetSwitcherInfoReq request = new SetSwitcherInfoReq();
        request.device_id = switcherInf.device_id;
        request.name = switcherInf.name;
        request.name_setting = switcherInf.name_setting;

        requestUpdateSwitcherInf(request, cb);
    }

    public void requestUpdateSwitcherInf(SetSwitcherInfoReq request,
                                         ResultCallback<Boolean> cb) {

        SwitchApi api = ServiceFactory.createSignedService(SwitchApi.class, new RequestConfig.Builder().https(true).build());
        api.setSwitchInfo(request).enqueue(new Callback<ApiResponse<Void>>() {
            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {

                // All response handling sits inside this check. With a null cb, as from
                // processChannelInf(), the local name_setting is neither copied nor saved, even on
                // success.
                if (cb != null) {
                    ApiResponse<Void> resp = response.body();
                    if (resp != null && resp.status == 200) {
                        if (switcherInf == null) {
                            switcherInf = new SwitcherInf();
                        }
                        // Only the names are copied; device_id and name in switcherInf are left as
                        // they were.
                        switcherInf.name_setting = request.name_setting;
                        saveLocalData();
                        cb.onResultCallback(200, true);
                    } else {
                        cb.onResultCallback(-1, false);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                if (cb != null) {
                    int errorCode = HttpHelper.resolveErrorCode(t);
                    cb.onResultCallback(errorCode, null);
                }
            }
        });

    }

    @Override
    public void saveLocalData() {
        // Runs off the calling thread. It inserts when the store has no record for this id and
        // updates otherwise, always storing this live object.
        App.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                DeviceBase dev = DeviceStore.getInstance().queryDevice(id);
                if (dev == null) {
                    SpLogger.logDebug(TAG, "insert switcher extend data from loc" + id);
                    DeviceStore.getInstance().insertDevice(SwitcherDevice.this);
                } else {
                    SpLogger.logDebug(TAG, "update switcher extend data from loc" + id);
                    DeviceStore.getInstance().updateDevice(SwitcherDevice.this);
                }


            }
        });
    }

    @Override
    public void setExtendData(String data) {
        // Null input, a parse exception, or a result that is not a SwitcherInf all leave the
        // current switcherInf unchanged.
        if (data == null) {
            return;
        }
        try {

            Type type = new TypeToken<SwitcherInf>() {
            }.getType();
            Object obj = JsonUtils.fromJson2(data, type);

            if (obj instanceof SwitcherInf) {
                switcherInf = (SwitcherInf) obj;
            }
        } catch (Exception e) {
            SpLogger.logDebug(TAG, "--set secure data-" + e);
        }
    }

    @Override
    public JsonPayload2 transformRealTimeStatus(String payload) {
        Log.v(TAG, "transformRealTimeStatus :" + payload + ",devId=" + id);

        if (TextUtils.isEmpty(payload))
            return null;

        try {
            JSONObject object = new JSONObject(payload);

            SwitchStatus status = new SwitchStatus();
            // signal and channel_num are required. If either is missing, a JSONException makes the
            // method return null, while light_status is optional.
            status.signal = object.getInt("signal");
            status.channel_num = object.getInt("channel_num");

            try {
                status.light_status = object.getInt("light_status");
            } catch (Exception e) {
                // 无小夜灯状态
            }

            ArrayList<SwitchStatus.Channel> list = new ArrayList<>();
            // The configured count wins over the payload. For example, with channelNumber 3 and a
            // payload that says 2, the loop still reads ch3_status, and a missing key returns
            // null.
            if (channelNumber == 0) {
                channelNumber = status.channel_num;
            } else {
                status.channel_num = channelNumber;
            }
            for (int i = 0; i < status.channel_num; i++) {
                String channelStr = "ch" + (i + 1);
                String key = channelStr + "_status";
                // Each chN_status value is read as a string and parsed to an int.
                int value = Integer.parseInt(object.getString(key));
                SwitchStatus.Channel channel = new SwitchStatus.Channel();
                channel.id = channelStr;
                channel.channel_status = key;
                channel.status = value;
                list.add(channel);
            }
            status.channels = list;

            return status;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 根据通道获取 开关名称
     *
     * @param channel 通道：ch1/ch2/ch3
     */
    public String getChannelName(String channel) {
        // When extended data exists, names come from SwitcherInf's mapping. Unknown channel ids
        // return an empty string on either path.
        if (switcherInf != null) {
            return switcherInf.getChannelName(channel);
        } else if (channel.equals("ch1")) {
            return "开关1";
        } else if (channel.equals("ch2")) {
            return "开关2";
        } else if (channel.equals("ch3")) {
            return "开关3";
        }
        return "";
    }
}
