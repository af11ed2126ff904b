/*
 * Builds a short tag from an IPC channel's device id.
 */
package com.cydalin.spotmau.dev.ipc;

/**
 * 通用工具类
 */

public class IpcUtils {
    /**
     * 获取短标识
     *
     * @param connector 连接
     * @return
     */
    public static String getShortId(IpcSpcChannel connector) {
        // A null channel, a null id, or an id shorter than 5 characters gives "-"; for example,
        // "ABCDEFG" gives "-CDEFG".
        if (connector == null || connector.deviceId == null || connector.deviceId.length() < 5)
            return "-";
        return "-" + connector.deviceId.substring(connector.deviceId.length() - 5);
    }

}
