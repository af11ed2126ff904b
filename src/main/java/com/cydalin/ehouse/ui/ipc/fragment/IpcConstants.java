/*
 * Defines action strings for the camera screens, each built by prefixing a fixed name with the
 * application name from AppContext.
 */
package com.cydalin.ehouse.ui.ipc.fragment;

import com.cydalin.main.AppContext;

/**
 * 摄像机常量
 */
public class IpcConstants {
    /**
     * This is read once, when the class is first loaded, so AppContext must already be set up
     * before any constant here is touched. No separator is added, so each key is the app name
     * followed directly by the suffix.
     */
    public static final String PACKAGE_NAME = AppContext.getInstance().getApplicationName();

    // 刷新最近通知列表
    public static final String ACTION_REFRESH_NEARLY_TELL = PACKAGE_NAME + "ACTION_REFRESH_NEARLY_TELL";
    public static final String P2P_REJECT = PACKAGE_NAME +"P2P_REJECT";//拒绝P2P连接请求
    public static final String P2P_ACCEPT = PACKAGE_NAME +"P2P_ACCEPT";//接受P2P连接请求
    public static final String P2P_READY = PACKAGE_NAME +"P2P_READY";//P2P连接完成
    public static final String P2P_MONITOR_NUMBER_CHANGE = PACKAGE_NAME+"P2P_MONITOR_NUMBER_CHANGE";// 监控数改变
    public static final String P2P_RESOLUTION_CHANGE = PACKAGE_NAME+"P2P_RESOLUTION_CHANGE";// 码流改变
}
