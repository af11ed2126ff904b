package com.cydalin.spotmau.dev.devicelog;

import app.net.http.model.ApiResponse;

import com.cydalin.spotmau.dev.log.entry.DeviceLogEntry;
import com.cydalin.spotmau.dev.log.entry.DeviceLogRequest;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 描述：设备日志接口
 */
public interface DeviceLogHttpApi {

    /**
     * 获取用户的所有设备日志
     */
    @POST("/device/get_device_log_by_user/")
    Call<ApiResponse<List<DeviceLogEntry>>> getDeviceLogByUser(@Body DeviceLogRequest request);
}
