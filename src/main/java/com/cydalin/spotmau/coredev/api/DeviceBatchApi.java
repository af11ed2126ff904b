/*
 * Declares batch operations across several devices of one adapter type; each one answers through a
 * ResultCallback rather than a return value, with status as a string map and subscription as a
 * string list.
 */
package com.cydalin.spotmau.coredev.api;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.coredev.coap.payload.BatchSubReq;
import com.cydalin.core.hal.bean.AdapterType;

import java.util.List;
import java.util.Map;

/**
 * 对多个设备进行的批量操作
 */
public interface DeviceBatchApi {
    /**
     * 批量查询实时状态。
     */
    void batchQueryRealTimeStatus(AdapterType adapterType, List<String> deviceIds, ResultCallback<Map<String, String>> callback);

    void batchSubscribe(AdapterType adapterType, BatchSubReq batchSubReq, ResultCallback<List<String>> callback);
}
