package com.cydalin.spotmau.coredev.devmgr.interfaces;

import java.util.List;

/**
 * 用于进行状态查询的接口
 */
public interface Querying {
    void query();

    enum QueryResultType {

        /**
         * HeartbeatMonitor.recordError sets ErrNetwork for error codes 1000 to 2000 and ErrOthers
         * for any other code.
         */
        Success, ErrNetwork, ErrDev, ErrOthers;
    }

    interface QueryListener {
        /**
         * 查询状态返回
         *
         * @param deviceIds 要查询的设备列表
         * @param tags      查询失败的状态
         * @param local     当前是否使用的本地地址
         */
        void onListQueried(List<String> deviceIds, List<String> tags, boolean local);

        void onQueryFailed(List<String> deviceIds, int errorCode, boolean local);
    }
}
