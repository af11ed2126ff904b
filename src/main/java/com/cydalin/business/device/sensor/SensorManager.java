/*
 * Sends sensor commands to devices and fetches temperature and humidity history from the cloud,
 * reporting each result through an OnCallback. The device commands (status query, arm, disarm)
 * each build a Commond of type CON with the automatic adapter, attach a reply listener that maps
 * the Reply to the callback, and hand it to the IDeviceMessaging taken from DeviceFactory in the
 * private constructor. The history path posts a DeviceLogReq through CloudAPI, sorts the returned
 * records and keeps the first one for each hour of day, rounding humidity and temperature to one
 * decimal. The static date format used by the parse and format helpers is created on the first
 * getInstance call.
 */
package com.cydalin.business.device.sensor;

import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.device.DeviceFactory;
import com.cydalin.business.device.interfaces.IDeviceMessaging;
import com.cydalin.business.device.sensor.bean.DetectStatusResPayload;
import com.cydalin.spotmau.dev.sensor.bean.ReadData;
import com.cydalin.business.device.sensor.bean.TempStatusResPayload;
import com.cydalin.business.user.UserManager;
import com.cydalin.common.OnCallback;
import com.cydalin.common.util.LogUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.core.command.bean.Commond;
import com.cydalin.core.command.bean.Reply;
import com.cydalin.core.command.bean.ReqPayload;
import com.cydalin.core.command.bean.ResPayload;
import com.cydalin.core.command.interfaces.OnCommondListener;
import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.core.hal.bean.Device;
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
import java.util.Set;

/**
 * 探测器管理类
 */

public class SensorManager {

    private static final String TAG = "SensorManager";
    /**
     * Singleton instance, created lazily by getInstance.
     */
    private static SensorManager mSensorManager;

    /**
     * Cloud action path set on every log request built by queryTemperHumidLogLast.
     */
    private final String ACTION_LOG_CLT_KV = "/serv/log_clt_kv";
    private IDeviceMessaging mDeviceMessaging;
    /**
     * Shared "yyyy-MM-dd HH:mm:ss" format, assigned only when getInstance first creates the
     * instance; gainTimeHour and getTimePointLastDay depend on it.
     */
    private static SimpleDateFormat sdf;
    /**
     * Scratch value holding the last date parsed by gainTimeHour, kept only between the parse and
     * reading its hour.
     */
    private Date date;

    private SensorManager() {
        // Messaging component that every command-sending method hands its Commond to.
        mDeviceMessaging = DeviceFactory.getDeviceControl();
    }

    public static SensorManager getInstance() {
        // The first call creates both the instance and sdf, so sdf is ready before any instance
        // method runs.
        if (mSensorManager == null) {
            mSensorManager = new SensorManager();
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
        return mSensorManager;
    }

    /**
     * 获取探测器设备状态信息
     */
    public void queryDetSensorStatus(Device dev, final OnCallback<DetectStatusResPayload> cb) {
        // Both query methods send to the same status path; only the payload type created by
        // newResPayload differs, and onReply casts the reply payload to that type.
        Commond commond = new Commond(dev, AdapterType.Auto, Commond.Type.CON,
                SensorConstans.URI_SENSOR_QUERY, new ReqPayload() {
            @Override
            public int valid() {
                return 0;
            }

            @Override
            public ResPayload newResPayload() {
                return new DetectStatusResPayload();
            }
        });
        commond.setCmdListener(new OnCommondListener() {
            @Override
            public void onReply(Commond commond, Reply res) {
                LogUtils.d(TAG, "queryDetSensorStatus" + res);
                // A null callback drops the reply. Success with a payload passes the reply's error
                // code and the payload; any other outcome passes null with the reply's error code,
                // or -1 when res is null.
                if (cb != null) {
                    if (res != null && res.isSuccess() && res.payload != null) {
                        cb.onResultCallback(res.error, (DetectStatusResPayload) res.payload);
                    } else {
                        cb.onResultCallback(res != null ? res.error : -1, null);
                    }
                }
            }
        });
        mDeviceMessaging.sendCommond(commond);
    }

    /**
     * 获取温湿度探测器设备状态信息
     */
    public void queryTempSensorStatus(Device dev, final OnCallback<TempStatusResPayload> cb) {
        // Same flow as queryDetSensorStatus, with the reply payload cast to TempStatusResPayload.
        Commond commond = new Commond(dev, AdapterType.Auto, Commond.Type.CON,
                SensorConstans.URI_SENSOR_QUERY, new ReqPayload() {
            @Override
            public int valid() {
                return 0;
            }

            @Override
            public ResPayload newResPayload() {
                return new TempStatusResPayload();
            }
        });
        commond.setCmdListener(new OnCommondListener() {
            @Override
            public void onReply(Commond commond, Reply res) {
                LogUtils.d(TAG, "queryTempSensorStatus" + res);
                if (cb != null) {
                    if (res != null && res.isSuccess() && res.payload != null) {
                        cb.onResultCallback(res.error, (TempStatusResPayload) res.payload);
                    } else {
                        cb.onResultCallback(res != null ? res.error : -1, null);
                    }
                }
            }
        });
        mDeviceMessaging.sendCommond(commond);
    }

    public void querySensorStauts(String deviceId, final OnCallback<String> cb) {
        // Looks the Device up by id in DeviceCenter and forwards the status and raw state string
        // from queryDevState unchanged.
        Device d = DeviceCenter.getInstance().getDeviceById(deviceId);
        mDeviceMessaging.queryDevState(d, new OnCallback<String>() {
            @Override
            public void onResultCallback(int status, String data) {
                cb.onResultCallback(status, data);
            }
        });
    }

    /**
     * 获取温湿度探测器设备日志信息
     */
    public void queryTemperHumidLogLast(String deviceId, String time, final OnCallback<List<ReadData>> cb) {
        LogUtils.d(TAG, "time:" + time + "  deviceId: " + deviceId);
        DeviceLogReq deviceLogReq = new DeviceLogReq();
        deviceLogReq.setAction(ACTION_LOG_CLT_KV);
        // The user token is read before the deviceId check.
        deviceLogReq.setUser_token(UserManager.getInstance().getCurrentUserInfo().user_token);
        // An empty deviceId ends the call after logging and cb is never invoked, so a caller
        // waiting on it gets no result.
        if (StringUtils.isEmpty(deviceId)) {
            LogUtils.d(TAG, "deviceId can not empter");
            return;
        } else {
            deviceLogReq.setDevice_id(deviceId);
            // With a time point the request asks for up to 200 records with compare set to "old";
            // without one it only sets a limit of 24.
            if (!StringUtils.isEmpty(time)) {
                deviceLogReq.setTime_point(time);
                deviceLogReq.setCompare("old");
                deviceLogReq.setLimit(200);
            } else {
                deviceLogReq.setLimit(24);
            }
        }
        // Success always reports code 200 with the hourly list, which is null when the result list
        // is null or empty; an error reports -1 and null.
        CloudAPI.requestData(TAG,
                106, deviceLogReq,
                new DeviceLogRes(), new OnResultCallback<DeviceLogRes>() {
                    @Override
                    public void onSuccess(DeviceLogRes result) {
                        LogUtils.d(TAG, result.toString());
                        List<DeviceLogInf> deviceLogInfList = result.getResult();
                        cb.onResultCallback(200, gainTemperHumidSort(deviceLogInfList));
                    }

                    @Override
                    public void onError(int error, Exception ex) {
                        LogUtils.d(TAG, "exception " + error);
                        cb.onResultCallback(-1, null);
                    }
                });
    }

    /**
     * 去掉同一个小时的数据，只取第一条数据作为该小时的状态
     *
     * @param deviceLogInfList
     * @return
     */
    private List<ReadData> gainTemperHumidSort(List<DeviceLogInf> deviceLogInfList) {
        // Null stays the result for a null or empty list, so callers must handle null even when
        // the request succeeded.
        List<ReadData> xAxisValues = null;
        if (deviceLogInfList != null && deviceLogInfList.size() > 0) {
            // Sorts in place by DeviceLogInf's natural order, so the record kept for an hour is
            // the first one in that order.
            Collections.sort(deviceLogInfList);
            Set<Integer> dateSet = new HashSet<>();
            xAxisValues = new ArrayList<>();
            for (int i = 0; i < deviceLogInfList.size(); i++) {
                // Keys are hour of day only (0 to 23), so at most 24 entries come out and records
                // from the same hour on different days collapse into one; an unparseable ctime
                // counts as hour 0.
                int h = gainTimeHour(deviceLogInfList.get(i).getCtime());
                // The hour is claimed before the fields are read, so if reading humi or temp
                // throws, that hour gets no entry and later records for the same hour are still
                // skipped.
                if (dateSet.add(h)) {
                    ReadData readData = new ReadData();
                    try {
                        readData.setHour(h);
                        // Both values are rounded to one decimal, e.g. 45.26 becomes 45.3.
                        readData.setReaderHumid(formatTHData(deviceLogInfList.get(i).getData().humi));
                        readData.setReaderTemper(formatTHData(deviceLogInfList.get(i).getData().temp));
                        xAxisValues.add(readData);
                    } catch (Exception e) {
                        LogUtils.d(TAG, "Appear a Exception Data when gainTemperHumidSort");
                    }
                }
            }
        }
        return xAxisValues;
    }

    /**
     * Returns the moment exactly 24 hours before now, formatted with sdf; called at 15:30:00 it
     * gives the previous day's date with 15:30:00.
     */
    public String getTimePointLastDay(int curHour) {
        // 24 * 3600 * 1000 is 86,400,000, within int range, and is widened to long in the
        // subtraction below.
        final int ONE_DAY = 24 * 3600 * 1000;
        Calendar calendar = Calendar.getInstance();
        calendar.get(Calendar.HOUR_OF_DAY);
        LogUtils.d(TAG, "calendar time before calculate: "
                + calendar.get(Calendar.YEAR)
                + " day: " + calendar.get(Calendar.MONTH) + ":" + calendar.get(Calendar.DATE));

        long newDate = System.currentTimeMillis() - ONE_DAY;
        calendar.setTimeInMillis(newDate);
        LogUtils.d(TAG, "calendar time before calculate: "
                + calendar.get(Calendar.YEAR)
                + " day: " + calendar.get(Calendar.MONTH) + ":" + calendar.get(Calendar.DATE));
        return sdf.format(calendar.getTime());
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" string with the shared sdf and returns its hour in the
     * default time zone, e.g. a ctime ending in 14:05:09 yields 14; on a parse failure it prints
     * the stack trace and returns 0.
     */
    private int gainTimeHour(String timeStr) {
        int hourStr = 0;
        try {
            date = sdf.parse(timeStr);
            hourStr = date.getHours();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return hourStr;
    }

    /**
     * 格式化温湿度数据为一位小数值
     *
     * @param dataSrc
     * @return
     */
    private float formatTHData(float dataSrc) {
        // new BigDecimal(float) keeps the exact binary value of the float, and HALF_DOWN rounding
        // to one decimal works on that value, e.g. 21.26 gives 21.3 and 21.24 gives 21.2, before
        // the result turns back into a float.
        BigDecimal bigDecimal = new BigDecimal(dataSrc);
        return bigDecimal.setScale(1, RoundingMode.HALF_DOWN).floatValue();
    }

    private float formatTHData(String dataSrc) {
        // A non-numeric string throws NumberFormatException here; when called from
        // gainTemperHumidSort it lands in the per-record catch.
        BigDecimal bigDecimal = new BigDecimal(Float.parseFloat(dataSrc));
        return bigDecimal.setScale(1, RoundingMode.HALF_DOWN).floatValue();
    }

    /**
     * 设置探测器-布防
     */
    public void setDevDefence(Device dev, final OnCallback<Boolean> cb) {
        // Arming needs no reply data, so the base ResPayload is used and the callback gets true on
        // success, or false with the reply's error code, or -1 when res is null.
        Commond commond = new Commond(dev, AdapterType.Auto, Commond.Type.CON,
                SensorConstans.URI_SENSOR_SET_DEFENCE, new ReqPayload() {
            @Override
            public int valid() {
                return 0;
            }

            @Override
            public ResPayload newResPayload() {
                return new ResPayload();
            }
        });
        commond.setCmdListener(new OnCommondListener() {
            @Override
            public void onReply(Commond commond, Reply res) {
                LogUtils.d(TAG, "setDevDefence" + res);
                if (cb != null) {
                    if (res != null && res.isSuccess()) {
                        cb.onResultCallback(res.error, true);
                    } else {
                        cb.onResultCallback(res != null ? res.error : -1, false);
                    }
                }
            }
        });
        mDeviceMessaging.sendCommond(commond);

    }

    /**
     * 设置探测器-撤防
     */
    public void cancelDevDefence(Device dev, final OnCallback<Boolean> cb) {
        // Same as setDevDefence but sent to the cancel-defence path, with the same callback
        // results.
        Commond commond = new Commond(dev, AdapterType.Auto, Commond.Type.CON,
                SensorConstans.URI_SENSOR_CANCEL_DEFENCE, new ReqPayload() {
            @Override
            public int valid() {
                return 0;
            }

            @Override
            public ResPayload newResPayload() {
                return new ResPayload();
            }
        });
        commond.setCmdListener(new OnCommondListener() {
            @Override
            public void onReply(Commond commond, Reply res) {
                LogUtils.d(TAG, "cancelDevDefence" + res);
                if (cb != null) {
                    if (res != null && res.isSuccess()) {
                        cb.onResultCallback(res.error, true);
                    } else {
                        cb.onResultCallback(res != null ? res.error : -1, false);
                    }
                }
            }
        });
        mDeviceMessaging.sendCommond(commond);

    }

}
