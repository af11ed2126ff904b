/*
 * A group exposes its device monitors, and its listener hears when the group becomes active or
 * inactive.
 */
package com.cydalin.spotmau.coredev.devmgr.interfaces;

import java.util.List;

/**
 * 监听器组
 */
public interface MonitorGroup {
    List<DeviceMonitor> getMonitors();

    interface MonitorGroupListener {
        /**
         * 显示状发生改变
         */
        void onActiveChanged(MonitorGroup group, boolean active);
    }
}
