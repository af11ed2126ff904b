package com.cydalin.business.device.interfaces;

/**
 * 心跳,该接口,便于设备做一些需要定时发送命令的操作
 *
 */
public interface Heartbeating {
    /**
     * 发送心跳包
     */
    void hearbeating();
}
