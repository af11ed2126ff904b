package com.cydalin.spotmau.dev;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.spotmau.coredev.hal.DeviceBase;

import java.util.List;

/**
 * D is the concrete device a handler serves, and T is the payload type its reported status is
 * parsed into.
 */
public interface DeviceHandler<D extends DeviceBase, T extends JsonPayload2> {

    /**
     * 添加设备钩子
     *
     * @param device
     */
    void onDeviceAdded(D device);

    /**
     * 删除设备钩子
     *
     * @param device
     */
    void onDeviceRemoved(D device);

    /**
     * 处理
     *
     * @param data 上报的数据
     */
    void handleStatus(T data, List<String> attributies);

    /**
     * 状态上传
     */
    void onStateChange(int state);

    /**
     * 启动入口函数
     */
    void onStart();

    /**
     * 关闭入口函数
     */
    void onStop();
}
