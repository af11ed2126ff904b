/*
 * Models the central box device and adds batch operations over the devices behind it. A batch
 * query or subscription builds a CoAP command, tags it with the requested adapter and sends it.
 * Successful query results are handed per device to the device center before the caller hears
 * back. Version strings are compared segment by segment, and that comparison decides which
 * firmware-dependent features are reported as supported.
 */
package com.cydalin.spotmau.dev.cbox;

import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.coredev.api.DeviceBatchApi;
import com.cydalin.spotmau.coredev.command.Command;
import com.cydalin.spotmau.coredev.coap.payload.BatchSubReq;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.cbox.payload.CBoxStatusResPayload;
import com.cydalin.spotmau.dev.cbox.payload.CBoxVersions;
import com.cydalin.spotmau.exception.HttpStatusChecker;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CBox extends DeviceBase implements DeviceBatchApi, Serializable {
    private static final long serialVersionUID = 5112328249720953602L;
    private static final String TAG = "CBox";

    public CBox(String deviceId, int productId) {
        super(deviceId, productId, CategoryType.CentralBox);
    }

    /**
     * 进行设备的批量查询，本地WIFI下一次最多查询5个设备。
     *
     * @param toType adapter
     * @param ids    not null idList
     */
    @Override
    public void batchQueryRealTimeStatus(AdapterType toType, List<String> ids, ResultCallback<Map<String, String>> callback) {
        // Invalid input is answered with status 1001 and a null map, and no command is sent. The
        // callback may be null, so every call on it is guarded.
        if (ids == null || ids.isEmpty() || toType == null) {
            if (callback != null) {
                callback.onResultCallback(1001, null);
            }
            return;
        }

        // Over LocalWifi a batch of more than 5 ids is rejected with 1001, so 6 ids fail here
        // while 5 reach batchQuery. Other adapter types have no size limit in this method.
        if (AdapterType.LocalWifi.equals(toType)) {
            if (ids.size() > 5) {
                if (callback != null) {
                    callback.onResultCallback(1001, null);
                }
                return;
            }
        }
        batchQuery(toType, ids, callback);
    }

    private void batchQuery(AdapterType toType, List<String> ids, final ResultCallback<Map<String, String>> callback) {
        Command cmd = getCoapApi().batchQueryStatus(ids, new ResultCallback<Map<String, String>>() {
            @Override
            public void onResultCallback(int status, Map<String, String> realTimeStatuses) {
                // Only a success status feeds the device center, where each returned id and its
                // raw status string go to getDeviceRequest. The caller's callback runs afterwards
                // whatever the status, receiving the status and map unchanged.
                if (HttpStatusChecker.isSuccess(status)) {
                    if (realTimeStatuses != null) {
                        final Set<String> keys = realTimeStatuses.keySet();
                        for (String id : keys) {
                            SpLogger.logDebug(TAG, "req batch query:" + id + ",res:" + realTimeStatuses.get(id));
                            DeviceCenter.getInstance().getDeviceRequest(id, realTimeStatuses.get(id));
                        }
                    }
                }
                if (callback != null) {
                    callback.onResultCallback(status, realTimeStatuses);
                }
            }
        });
        if (cmd != null) {
            cmd.setAdapterType(toType);
        }
        sendCommand(cmd);
    }

    @Override
    public JsonPayload2 transformRealTimeStatus(String response) {
        // A null response yields null; otherwise the JSON text is parsed into a new
        // CBoxStatusResPayload.
        if (response != null) {
            CBoxStatusResPayload statusResPayload = new CBoxStatusResPayload();
            return (JsonPayload2) statusResPayload.fromJson(response);
        }
        return null;
    }

    /**
     * 批量订阅
     *
     * @param toType
     * @param parameter
     */
    @Override
    public void batchSubscribe(AdapterType toType, BatchSubReq parameter, ResultCallback<List<String>> callback) {
        // A null request fails with 1001 before any command is built.
        if (parameter == null) {
            if (callback != null) {
                callback.onResultCallback(1001, null);
            }
            return;
        }

        Command command = getCoapApi().batchSubscribe(parameter.dev_ids, parameter.sess_id,
                parameter.sess_time, parameter.app_ip, parameter.app_port, parameter.app_mode, callback);
        if (command != null) {
            command.setAdapterType(toType);
        }
        sendCommand(command);

        // The firmware request follows only when firmwareVerion already holds a non-empty value.
        // Local data is saved only for status 200 with a non-empty reply.
        if (TextUtils.isEmpty(firmwareVerion)) {
            return;
        }

        reqFirmwareVer("firmware", new ResultCallback<String>() {
            @Override
            public void onResultCallback(int status, String s) {
                if (200 == status && !TextUtils.isEmpty(s)) {
                    saveLocalData();// save firmwareVer
                }
            }
        });
    }

    /**
     * 比较两个版本号的大小
     *
     * @return 0 相同；正数 newVer>curVer；负数 newVer<curVer
     */
    public int compareVer(String newVer, String curVer) {
        // Null on either side counts as equal, so a missing version never looks newer or older.
        if (newVer == null || curVer == null) {
            return 0;
        }
        String[] newVerArray = newVer.split("\\.");
        String[] curVerArray = curVer.split("\\.");
        int minLength = Math.min(newVerArray.length, curVerArray.length);
        int result = 0;
        for (int i = 0; i < minLength; ++i) {
            // Numeric segments are compared by value, others with String.compareTo, so only the
            // sign of the result is meaningful, not its size.
            result = compareSegment(newVerArray[i], curVerArray[i]);
            if (result != 0) {
                break;
            }
        }
        // When every shared segment compares equal, the version with more segments wins. For
        // example, "2.1.0" against "2.1" gives 3 - 2 = 1, so "2.1.0" counts as newer.
        if (result == 0) {
            result = newVerArray.length - curVerArray.length;
        }
        return result;
    }

    /**
     * 网关设备自检
     */
    public void diagnoseDev(final ResultCallback<Boolean> callback) {
        final Command command = getCoapApi().diagnose(callback);
        sendCommand(command);
    }

    /**
     * 设备后锁
     */
    public boolean isSupportBackLocking() {

        // Product 1001 supports back locking unless CBOX_BACKLOCKING_VERSION is newer than its
        // firmware, so a null firmware version counts as supported. Product 1002 always supports
        // it, and any other product id does not.
        switch (productId) {
            case 1001:
                if (compareVer(CBoxVersions.CBOX_BACKLOCKING_VERSION, this.firmwareVerion) > 0) {
                    return false;
                } else {
                    return true;
                }
            case 1002:
                return true;
        }
        return false;
    }

    /**
     * 是否支持忽略锁用户ID
     */
    @Override
    public boolean isSupportIgnoreLockId() {
        // True when the firmware is equal to or newer than CBOX_IGNOREUSER_VERSION. A null
        // firmware version also yields true, because compareVer returns 0.
        return compareVer(this.firmwareVerion, CBoxVersions.CBOX_IGNOREUSER_VERSION) >= 0;
    }

    @Override
    public boolean isCenterDevice() {
        return true;
    }

    @Override
    public boolean isStandalone() {
        return true;
    }
}
