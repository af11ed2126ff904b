/*
 * Temperature and humidity sensor device with two data paths. For live status,
 * transformRealTimeStatus turns the device's JSON into a TemperHumidityStatusPayload with readings
 * rounded to one decimal, and querySensorStauts passes that to callers. For history,
 * queryTemperHumidLogLast fetches log entries over HTTPS, and gainTemperHumidSort reduces them to
 * at most one ReadData per hour of day. The other methods send status, arm and disarm commands to
 * a given device and map each reply onto a callback. One static date formatter both formats time
 * points and parses log times.
 */
package com.cydalin.spotmau.dev.sensor.bean;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.coredev.command.Command;
import com.cydalin.spotmau.coredev.command.Reply;
import com.cydalin.spotmau.coredev.command.interfaces.ReplyListener;
import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.devicelog.DeviceLogHttpApi;
import com.cydalin.spotmau.dev.log.entry.DeviceLogEntry;
import com.cydalin.spotmau.dev.log.entry.DeviceLogRequest;
import com.cydalin.spotmau.dev.sensor.bean.DetectStatusPayload;
import com.cydalin.spotmau.dev.sensor.bean.TemperHumidityStatusPayload;
import com.cydalin.spotmau.dev.sensor.bean.TempSensorStatusPayload;

import app.net.http.HttpHelper;
import app.net.http.ServiceFactory;
import app.net.http.model.ApiResponse;
import app.net.http.model.RequestConfig;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 温湿度传感器
 */
public class TemperHumiditySensor extends DeviceBase {
    protected static final String TAG = "TemperHumidity";

    /** 查询日志 */
    private static final String ACTION_LOG_CLT_KV = "/serv/log_clt_kv";

    /**
     * Static, so one formatter serves every instance; gainTimeHour parses log times with this
     * pattern, and getTimePointLastDay formats with it.
     */
    private static SimpleDateFormat sdf;

    public TemperHumiditySensor(String deviceid, int devtype) {
        super(deviceid, devtype, CategoryType.SensorTemperHumidity);

        // Each new instance replaces the shared formatter with one of the same pattern; the US
        // locale keeps digits ASCII whatever the device locale is.
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    }

    /**
     * 获取实时状态
     */
    public void querySensorStauts(final ResultCallback<TemperHumidityStatusPayload> cb) {
        queryRealTimeStatus(new ResultCallback<String>() {
            @Override
            public void onResultCallback(int errorCode, String t) {
                // queryRealTimeStatus from DeviceBase supplies the raw string. The error code
                // passes through unchanged, and the payload is null when parsing fails.
                JsonPayload2 payLoad = transformRealTimeStatus(t);
                TemperHumidityStatusPayload payload = null;
                if (payLoad != null) {
                    // The cast holds because this class's transformRealTimeStatus only returns a
                    // TemperHumidityStatusPayload or null.
                    payload = (TemperHumidityStatusPayload) payLoad;
                }
                cb.onResultCallback(errorCode, payload);
            }
        });
    }




    // 注意：温湿度传感器状态转换出来的都是 TemperHumidityStatusPayload
    @Override
    public JsonPayload2 transformRealTimeStatus(String jsonPayLoad) {
        try {
            // Expects the keys signal, battery, humi and temp. A missing key or a non-numeric
            // signal or battery throws, and the method then returns null rather than a partial
            // payload.
            JSONObject job = new JSONObject(jsonPayLoad);
            TemperHumidityStatusPayload payload = new TemperHumidityStatusPayload();
            payload.signal = job.getInt("signal");
            payload.battery = job.getInt("battery");
            String humid = job.getString("humi");
            // An empty string leaves the field as the payload was constructed. Otherwise the value
            // is rounded to one decimal, so "21.36" becomes 21.4.
            if (!TextUtils.isEmpty(humid)) {
                payload.humid = formatTHData(humid);
            }
            String temper = job.getString("temp");
            if (!TextUtils.isEmpty(temper)) {
                payload.temper = formatTHData(temper);
            }
            return payload;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // 保留一位小数，解析失败返回 0
    private float formatTHData(String data) {
        // A string that is not a number returns 0. A null string makes Float.parseFloat throw
        // NullPointerException, which this method does not catch.
        float result = 0;
        try {
            BigDecimal bd = new BigDecimal(Float.parseFloat(data));
            // BigDecimal takes the float's exact binary value, so a written tie such as "23.45",
            // stored as about 23.4500008, still rounds up to 23.5 despite HALF_DOWN.
            result = bd.setScale(1, BigDecimal.ROUND_HALF_DOWN).floatValue();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 查询温湿度日志
     * @param deviceId 设备id
     * @param timePoint 时间点(为空时查询最近 24 条数据)
     * @param cb 返回列表
     */
    public void queryTemperHumidLogLast(final String deviceId, String timePoint, final ResultCallback<List<ReadData>> cb) {
        SpLogger.logDebug(TAG, "time:" + timePoint + "  deviceId: " + deviceId);
        DeviceLogRequest request = new DeviceLogRequest();
        request.setAction(ACTION_LOG_CLT_KV);
        request.setUser_token(HttpHelper.getAuthToken());

        if (!StringUtils.isEmpty(deviceId)) {
            request.setDevice_id(deviceId);
        } else {
            SpLogger.logDebug(TAG, "deviceId can not empter");
            // An empty deviceId returns before anything is sent, and cb is never called.
            return;
        }

        // With a time point, up to 200 entries are requested with compare set to "old". Without
        // one, the latest 24 are requested.
        if (!StringUtils.isEmpty(timePoint)) {
            request.setTime_point(timePoint);
            request.setCompare("old");
            request.setLimit(200);
        } else {
            request.setLimit(24);
        }

        DeviceLogHttpApi service = ServiceFactory.createSignedService(DeviceLogHttpApi.class, new RequestConfig.Builder()
                .https(true).build());
        Call<ApiResponse<List<DeviceLogEntry>>> call = service.getDeviceLogByUser(request);
        // enqueue runs the request asynchronously, so cb is called later from Retrofit's callback,
        // not before this method returns.
        call.enqueue(new Callback<ApiResponse<List<DeviceLogEntry>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<DeviceLogEntry>>> call, Response<ApiResponse<List<DeviceLogEntry>>> response) {
                ApiResponse<List<DeviceLogEntry>> apiResponse = response.body();
                if (cb != null) {
                    // Only a body with status 200 counts as success. A missing body or any other
                    // status reports 1007 with null, and an empty result list reports 200 with
                    // null.
                    if (apiResponse != null && apiResponse.status == 200) {
                        cb.onResultCallback(200, gainTemperHumidSort(apiResponse.result));
                    } else {
                        cb.onResultCallback(1007, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<List<DeviceLogEntry>>> call, Throwable t) {
                if (cb != null) {
                    // Network or conversion failures are turned into an error code by HttpHelper
                    // and passed on with null data.
                    int errCode = HttpHelper.resolveErrorCode(t);
                    cb.onResultCallback(errCode, null);
                }
            }
        });
    }

    /**
     * 获取时间点 24小时前
     */
    public String getTimePointLastDay(int day) {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        SpLogger.logDebug(TAG, "calendar time before calculate: " + calendar.get(Calendar.YEAR) + " day: " + calendar.get(Calendar.MONTH) + ":"
                + calendar.get(Calendar.DAY_OF_MONTH));
        // The result is exactly DAY_IN_MILLIS before now, formatted with the shared pattern.
        // Across a daylight-saving change, the wall-clock hour can differ from the current hour by
        // one.
        calendar.setTimeInMillis(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS);
        SpLogger.logDebug(TAG, "calendar time before calculate: " + calendar.get(Calendar.YEAR) + " day: " + calendar.get(Calendar.MONTH) + ":"
                + calendar.get(Calendar.DAY_OF_MONTH));
        return sdf.format(calendar.getTime());
    }

    /** 解析从设备中查询到的当前的温湿度，然后进一步封装，最终生成一张只有二十四个点的数据表 */
    private List<ReadData> gainTemperHumidSort(List<DeviceLogEntry> temperHumidLogEntries) {
        List<ReadData> readData = null;
        int hour;
        boolean ckeckedRepeat;
        // Null or empty input returns null. Entries are sorted by DeviceLogEntry's natural order,
        // and the first entry for each hour of day becomes a point, so at most 24 points result.
        // For example, sorted entries at 10:05, 10:45 and 11:10 give hours 10, 10 and 11, which
        // makes two points.
        if (temperHumidLogEntries != null && temperHumidLogEntries.size() > 0) {
            Collections.sort(temperHumidLogEntries);//排序
            Set<Integer> hourSet = new HashSet<>();
            readData = new ArrayList<>();
            for (int i = 0; i < temperHumidLogEntries.size(); i++) {
                hour = gainTimeHour(temperHumidLogEntries.get(i).getCtime());
                // Set.add returns false when the hour is already taken, so later entries in that
                // hour are skipped.
                ckeckedRepeat = hourSet.add(hour);
                if (ckeckedRepeat) {
                    ReadData data = new ReadData();
                    try {
                        data.setHour(hour);
                        data.setReaderHumid(formatTHData(temperHumidLogEntries.get(i).getData().humi));
                        data.setReaderTemper(formatTHData(temperHumidLogEntries.get(i).getData().temp));
                        readData.add(data);
                    } catch (Exception e) {
                        SpLogger.logDebug(TAG, "Appear a Exception Data when gainTemperHumidSort");
                    }
                }
            }
        }

        // The list can be empty if every entry failed to convert; null comes only from null or
        // empty input.
        if (readData != null) {
            return readData;
        } else {
            return null;
        }
    }

    /** 获取日志信息的时间点  */
    private int gainTimeHour(String time) {
        int hour = 0;
        try {
            // Takes the hour in the default time zone, so 14:30:00 gives 14. An unparsable time
            // gives 0 and so lands in the midnight slot.
            Date date = sdf.parse(time);// convert time String to date object
            hour = date.getHours();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return hour;
    }
    
    /**
     * 查询传感器状态，比如信号,电池
     * @param pdt 目标设备
     * @param cb 结果回调
     */
    public void queryDetSensorStatus(final DeviceBase pdt, final ResultCallback<DetectStatusPayload> cb) {
        // The target device pdt may differ from this one, but the command goes out through this
        // device's sendCommand. newResPayload supplies the DetectStatusPayload type that the reply
        // is cast to below.
        Command cmd = new Command(pdt, AdapterType.Auto, Command.Type.CON, "/ctrl/query_status", new JsonRequest2() {
            @Override
            public int valid() {
                return 0;
            }

            @Override
            public JsonPayload2 newResPayload() {
                return new DetectStatusPayload();
            }
        });

        cmd.setListener(new ReplyListener() {
            @Override
            public void onReply(Command command, Reply reply) {
                SpLogger.logDebug(TAG, "queryDetSensorStatus" + reply);
                if (cb == null) {
                    return;
                }
                // Success needs a non-null reply that reports success and carries a payload.
                // Otherwise cb gets the reply's error code and null.
                if (reply != null && reply.isSuccess() && reply.payload != null) {
                    cb.onResultCallback(reply.errorCode, (DetectStatusPayload) reply.payload);
                } else {
                    cb.onResultCallback(reply.errorCode, null);
                }
            }
        });

        sendCommand(cmd);
    }
    
    /**
     * 查询传感器状态，比如信号,电池
     * @param pdt 目标设备
     * @param cb 结果回调
     */
    public void queryTempSensorStatus(final DeviceBase pdt, final ResultCallback<TempSensorStatusPayload> cb) {
        // Same query path as queryDetSensorStatus, but the reply payload is taken as a
        // TempSensorStatusPayload.
        Command cmd = new Command(pdt, AdapterType.Auto, Command.Type.CON, "/ctrl/query_status", new JsonRequest2() {
            @Override
            public int valid() {
                return 0;
            }

            @Override
            public JsonPayload2 newResPayload() {
                return new TempSensorStatusPayload();
            }
        });

        cmd.setListener(new ReplyListener() {
            @Override
            public void onReply(Command command, Reply reply) {
                SpLogger.logDebug(TAG, "queryTempSensorStatus" + reply);
                if (cb == null) {
                    return;
                }
                if (reply != null && reply.isSuccess() && reply.payload != null) {
                    cb.onResultCallback(reply.errorCode, (TempSensorStatusPayload) reply.payload);
                } else {
                    cb.onResultCallback(reply.errorCode, null);
                }
            }
        });

        sendCommand(cmd);
    }
    /**
     * 设置防御状态
     * @param pdt 目标设备
     * @param cb 结果回调
     */
    public void setDevDefence(final DeviceBase pdt, final ResultCallback<Boolean> cb) {
        // The reply carries no fields that are used, so a plain JsonPayload2 serves as its
        // payload.
        Command cmd = new Command(pdt, AdapterType.Auto, Command.Type.CON, "ctrl/set_def", new JsonRequest2() {
            @Override
            public int valid() {
                return 0;
            }

            @Override
            public JsonPayload2 newResPayload() {
                return new JsonPayload2();
            }
        });

        cmd.setListener(new ReplyListener() {
            @Override
            public void onReply(Command command, Reply reply) {
                SpLogger.logDebug(TAG, "setDevDefence" + reply);
                if (cb == null) {
                    return;
                }
                // cb gets true only for a successful reply; the payload is never inspected.
                if (reply != null && reply.isSuccess()) {
                    cb.onResultCallback(reply.errorCode, true);
                } else {
                    cb.onResultCallback(reply.errorCode, false);
                }
            }
        });

        sendCommand(cmd);
    }
    
    /**
     * 取消防御状态
     * @param pdt 目标设备
     * @param cb 结果回调
     */
    public void cancelDevDefence(final DeviceBase pdt, final ResultCallback<Boolean> cb) {
        // Mirrors setDevDefence on ctrl/cancel_def and reports true only for a successful reply.
        Command cmd = new Command(pdt, AdapterType.Auto, Command.Type.CON, "ctrl/cancel_def", new JsonRequest2() {
            @Override
            public int valid() {
                return 0;
            }

            @Override
            public JsonPayload2 newResPayload() {
                return new JsonPayload2();
            }
        });

        cmd.setListener(new ReplyListener() {
            @Override
            public void onReply(Command command, Reply reply) {
                SpLogger.logDebug(TAG, "cancelDevDefence" + reply);
                if (cb == null) {
                    return;
                }
                if (reply != null && reply.isSuccess()) {
                    cb.onResultCallback(reply.errorCode, true);
                } else {
                    cb.onResultCallback(reply.errorCode, false);
                }
            }
        });

        sendCommand(cmd);
    }
    


}
