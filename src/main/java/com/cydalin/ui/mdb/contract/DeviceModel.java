package com.cydalin.ui.mdb.contract;

import com.cydalin.common.ResultCallback;

/**
 * The device state a setting presenter reads before acting on a door bell (the capability
 * classes hold it). Async results arrive as ResultCallback codes.
 */
public interface DeviceModel {

    boolean isStatusEmpty();

    boolean isDisconnected();

    boolean isUnavailable();

    boolean isFamilyRestricted();

    boolean isSharedDevice();

    void queryRealTimeStatus(ResultCallback<String> callback);

    void checkDeviceId(String id, ResultCallback<Void> callback);

    boolean isNewFirmware();

    boolean isNotActivated();

    boolean isConnected();

    boolean isPermissionDenied();
}
