/*
 * Drives a temperature and humidity sensor device: it sends control commands to arm or disarm it
 * and to query its status. It turns the device's real-time JSON status into a SensorStatus, and
 * fetches cloud log records that it reduces to at most one reading per hour of day. Command
 * replies and cloud responses arrive through listeners and are passed to the caller's
 * ResultCallback with an error code, or with -1 when there is no reply or the request fails. The
 * static dateFormat, set in the constructor, is shared by hour parsing and time-point formatting,
 * so both need an instance to have been created first.
 */
package com.cydalin.business.device.sensor.bean;

import com.cydalin.spotmau.dev.sensor.bean.ReadData;
import android.text.TextUtils;

import com.cydalin.business.product.bean.ProductType;
import com.cydalin.business.user.bean.User;
import com.cydalin.business.user.UserManager;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.util.Logger;
import com.cydalin.common.ResultCallback;
import com.cydalin.core.command.bean.Commond;
import com.cydalin.core.command.bean.ReqPayload;
import com.cydalin.core.command.bean.Reply;
import com.cydalin.core.command.bean.ResPayload;
import com.cydalin.core.command.interfaces.OnCommondListener;
import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.core.hal.bean.ExtendData;
import com.cydalin.core.hal.bean.SecureData;
import com.cydalin.core.net.CloudAPI;
import com.cydalin.core.net.bean.DeviceLogInf;
import com.cydalin.core.net.bean.DeviceLogReq;
import com.cydalin.core.net.bean.DeviceLogRes;
import com.cydalin.core.net.volleyframe.OnResultCallback;

import java.math.BigDecimal;
import java.math.RoundingMode;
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

/**
 * 温湿度检测仪
 */
public class TemperHumidityDevice extends Device {

    protected static final String TAG = "TemperHumidity";

    // 查询设备历史日志
    private final String ACTION_LOG_CLT_KV = "/serv/log_clt_kv";

    /**
     * Static, so it is shared by all instances and replaced by each constructor call; it parses
     * log ctime strings and formats time points with the same pattern.
     */
    private static SimpleDateFormat dateFormat;

    public TemperHumidityDevice(String sn) {
        super(sn, ProductType.SensorTemperHumidity.id);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    }

    public void querySensorStauts(final ResultCallback<SensorStatus>
            callback){

        // The raw status string comes from queryRealTimeStatus and is parsed here; the error code
        // is forwarded unchanged even when parsing yields null.
        queryRealTimeStatus(new ResultCallback<String>(){

            @Override
            public void onResultCallback(int errorCode, String data) {

                SensorStatus tempStatus = null;
                ResPayload resPayload = transformRealTimeStatus(data);
                if (resPayload != null) {
                    tempStatus = (SensorStatus) resPayload;
                }

                callback.onResultCallback(errorCode, tempStatus);

            }
        });
    }


    @Override
    public void reqExtendData(ResultCallback<ExtendData> resultCallback) {
        // Extended data is not offered by this device: the callback is answered at once, on the
        // calling thread, with code 1001 and no data, and the three methods below answer the same
        // way.
        if (resultCallback != null) {
            resultCallback.onResultCallback(1001, null);
        }
    }

    @Override
    public void reqSecureData(User user, ResultCallback<SecureData> resultCallback) {
        if (resultCallback != null) {
            resultCallback.onResultCallback(1001, null);
        }
    }

    @Override
    public void reqUpdateExtendData(User user, final ResultCallback<Boolean> resultCallback) {
        if (resultCallback != null) {
            resultCallback.onResultCallback(1001, null);
        }
    }

    @Override
    public void reqUpdateSecureData(User user, ResultCallback<Boolean> resultCallback) {
        if (resultCallback != null) {
            resultCallback.onResultCallback(1001, null);
        }
    }

    /**
     * 布防
     */
    public void setDevDefence(Device device, final ResultCallback<Boolean>
            listener) {

        // The request payload carries no fields, reports valid() as 0 and asks for a plain
        // ResPayload, so only the reply's success flag and error code matter.
        Commond commond = new Commond(device, AdapterType.Auto, Commond.Type.CON, "ctrl/set_def", new ReqPayload() {
            @Override
            public ResPayload newResPayload() {
                return new ResPayload();
            }

            @Override
            public int valid() {
                return 0;
            }

        });

        commond.setCmdListener(new OnCommondListener() {
            @Override
            public void onReply(Commond cmd, Reply reply) {
                Logger.log(TAG, "setDevDefence" + reply);

                // Without a listener the reply is only logged.
                if (listener == null) {
                    return;
                }

                // The listener gets true only when the reply reports success. The reply's error
                // code is passed on either way, or -1 when there is no reply.
                if (reply != null && reply.isSuccess()) {
                    listener.onResultCallback(reply.error, true);
                } else {
                    listener.onResultCallback(reply != null ? reply.error : -1, false);
                }

            }
        });
        sendCommond(commond);
    }

    /**
     * 撤防
     */
    public void cancelDevDefence(Device device, final ResultCallback<Boolean> listener) {

        Commond commond = new Commond(device, AdapterType.Auto, Commond.Type.CON, "ctrl/cancel_def", new ReqPayload() {
            @Override
            public ResPayload newResPayload() {
                return new ResPayload();
            }

            @Override
            public int valid() {
                return 0;
            }
        });

        commond.setCmdListener(new OnCommondListener() {
            @Override
            public void onReply(Commond cmd, Reply reply) {
                Logger.log(TAG, "cancelDevDefence" + reply);

                if (listener == null) {
                    return;
                }

                if (reply != null && reply.isSuccess()) {
                    listener.onResultCallback(reply.error, true);
                } else {
                    listener.onResultCallback(reply != null ? reply.error : -1, false);
                }

            }
        });
        sendCommond(commond);
    }

    /**
     * 查询 检测仪状态  模式
     */
    public void queryTempSensorStatus(Device device, final ResultCallback<TempStatusResPayload>
            listener){

        // This sends the same path as queryDetSensorStatus; only the payload class made by
        // newResPayload differs, and that class decides how the reply is read.
        Commond commond = new Commond(device, AdapterType.Auto, Commond.Type.CON, "/ctrl/query_status", new ReqPayload() {
            @Override
            public ResPayload newResPayload() {
                return new TempStatusResPayload();
            }

            @Override
            public int valid() {
                return 0;
            }
        });

        commond.setCmdListener(new OnCommondListener() {
            @Override
            public void onReply(Commond cmd, Reply reply) {
                Logger.log(TAG, "queryTempSensorStatus" + reply);

                if (listener == null) {
                    return;
                }

                // A successful reply with no payload is treated as a failure and yields null
                // together with the reply's error code.
                if(reply != null && reply.isSuccess() && reply.payload != null){
                    listener.onResultCallback(reply.error, (TempStatusResPayload) reply.payload);
                }else {
                    listener.onResultCallback(reply != null ? reply.error : -1, null);
                }

            }
        });
        sendCommond(commond);
    }


    /**
     * 查询检测仪状态， 是否布防
     */
    public void queryDetSensorStatus(Device device, final ResultCallback<DetectStatusResPayload> listener) {

        Commond commond = new Commond(device, AdapterType.Auto, Commond.Type.CON, "/ctrl/query_status", new ReqPayload() {
            @Override
            public ResPayload newResPayload() {

                return new DetectStatusResPayload();
            }

            @Override
            public int valid() {
                return 0;
            }
        });

        commond.setCmdListener(new OnCommondListener() {
            @Override
            public void onReply(Commond cmd, Reply reply) {
                Logger.log(TAG, "queryDetSensorStatus" + reply);

                if (listener == null) {
                    return;
                }

                if(reply != null && reply.isSuccess() && reply.payload != null){
                    listener.onResultCallback(reply.error, (DetectStatusResPayload) reply.payload);
                }else {
                    listener.onResultCallback(reply != null ? reply.error : -1, null);
                }
            }
        });
        sendCommond(commond);
    }



    /**
     * 查询 系列温度湿度
     */
    public void queryTemperHumidLogLast(String deviceId, String timePoint, final ResultCallback<List<ReadData>> callback) {

        Logger.log(TAG, "time:" + timePoint + "  deviceId: " + deviceId);
        DeviceLogReq req = new DeviceLogReq();
        req.setAction(ACTION_LOG_CLT_KV);
        // The current user's token is read before the deviceId check, so a current user must exist
        // even when the call ends early.
        req.setUser_token(UserManager.getInstance().getCurrentUser().user_token);

        // An empty deviceId ends the call without invoking the callback.
        if (StringUtils.isEmpty(deviceId)) {
            Logger.log(TAG, "deviceId can not empter");
            return;
        } else {
            req.setDevice_id(deviceId);
        }

        // With no time point the request asks for up to 24 records; with one, the point is sent
        // with compare set to "old" and a limit of 200.
        if (StringUtils.isEmpty(timePoint)) {
            req.setLimit(24);
        } else {
            req.setTime_point(timePoint);
            req.setCompare("old");
            req.setLimit(200);
        }

        CloudAPI.requestData(TAG, 106, req, new DeviceLogRes(), new OnResultCallback<DeviceLogRes>() {
            @Override
            public void onError(int errorCode, Exception exception) {
                Logger.log(TAG, "exception "+ errorCode);
               // Any request error reaches the caller as -1 with no data; the original errorCode
               // is only logged.
               callback.onResultCallback(-1, null);
            }

            @Override
            public void onSuccess(DeviceLogRes response) {
                Logger.log(TAG, response.toString());
                List<DeviceLogInf> logInfs = response.getResult();
                // Success is reported with code 200, and the list is null when the response holds
                // no records.
                callback.onResultCallback(200, gainTemperHumidSort(logInfs));
            }
        });
    }

    /**
     * 将一天的多组数据分配到24小时， 随后只需要 标记 数据即可
     */
    final List<ReadData> gainTemperHumidSort(List<DeviceLogInf>  inf){

        // Stays null for a null or empty input, so callers receive null rather than an empty list.
        List<ReadData> dataLists = null;

        if (inf != null && inf.size() > 0){

        // The sort decides which record wins each hour, because only the first record seen for an
        // hour is kept; the order comes from DeviceLogInf's natural ordering.
        Collections.sort(inf);

        Set<Integer> timeSet = new HashSet<>();

        dataLists = new ArrayList<ReadData>();

            for (int i = 0; i < inf.size(); i++) {

                int time = gainTimeHour(inf.get(i).getCtime());

                // HashSet.add returns false for an hour already taken; for example, records at
                // 10:05 and 10:40 in sorted order give a single entry for hour 10, built from the
                // 10:05 record.
                if(timeSet.add(time)){

                    ReadData data = new ReadData();
                    // If reading a record throws, its hour stays marked in timeSet, so later
                    // records for that hour are skipped and the hour gets no entry.
                    try{

                        data.setHour(time);

                        data.setReaderHumid(formatTHData(inf.get(i).getData().humi));
                        data.setReaderTemper(formatTHData(inf.get(i).getData().temp));

                        dataLists.add(data);
                    }catch (Exception e){
                        Logger.log(TAG, "Appear a Exception Data when gainTemperHumidSort");
                    }

                }
            }

        }
        return dataLists;
    }



    /**
     * 获取 【0-23】的时间
     */
    private int gainTimeHour(String time){

        try{
            // Parses with the shared yyyy-MM-dd HH:mm:ss pattern; a ctime ending in 14:30:00 gives
            // 14, read through Date.getHours in the default time zone.
            Date date = dateFormat.parse(time);
            return date.getHours();
        }catch (ParseException e){
            e.printStackTrace();
        }
        // An unparsable time falls back to hour 0, so it competes with real midnight records for
        // that slot.
        return 0;
    }


    /**
     * 返回距现在一天前的时间点
     */
    public String getTimePointLastDay(int time){

        Calendar calendar = Calendar.getInstance();
        calendar.get(calendar.HOUR_OF_DAY);

        Logger.log(TAG, "calendar time before calculate: " + calendar.get(calendar.YEAR) + " day: " + calendar.get(calendar.MONTH)
        + ":" + calendar.get(calendar.DAY_OF_MONTH));

        // Steps back exactly 86,400,000 ms (24 × 60 × 60 × 1000) from now, so the result keeps the
        // current time of day, one day earlier.
        calendar.setTimeInMillis(System.currentTimeMillis() - 1000l*60l*60l*24l);

        Logger.log(TAG, "calendar time before calculate: " + calendar.get(calendar.YEAR) + " day: " + calendar.get(calendar.MONTH)
                + ":" + calendar.get(calendar.DAY_OF_MONTH));
        // Returned in the same pattern that queryTemperHumidLogLast sends as its time point.
        return dateFormat.format(calendar.getTime());
    }

    private float formatTHData(String dat){

        BigDecimal result;
        try{
            // The BigDecimal is built from the float's exact binary value and then rounded to one
            // decimal place with HALF_DOWN; for example, "21.37" becomes 21.4, and non-numeric
            // text returns 0.
            BigDecimal big = new BigDecimal(Float.parseFloat(dat));
            result = big.setScale(1, RoundingMode.HALF_DOWN);
            return result.floatValue();
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public ResPayload transformRealTimeStatus(String data) {
        ResPayload resPayload = null;
        try {
            // A missing or non-integer signal or battery throws, is caught, and leaves the result
            // null; getString also throws when humi or temp is absent.
            JSONObject object = new JSONObject(data);
            SensorStatus tstatus = new SensorStatus();
            tstatus.signal = object.getInt("signal");
            tstatus.battery = object.getInt("battery");

            String humi = object.getString("humi");
            // An empty humi or temp string leaves that field at its SensorStatus default instead
            // of failing the whole status.
            if(!TextUtils.isEmpty(humi)){
                tstatus.humid = formatTHData(humi);
            }

            String temp = object.getString("temp");
            if(!TextUtils.isEmpty(temp)){
                tstatus.temper = formatTHData(temp);
            }

            resPayload = tstatus;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return resPayload;
    }
}
