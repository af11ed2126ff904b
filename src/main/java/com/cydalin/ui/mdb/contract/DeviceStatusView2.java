/*
 * Declares, as a BaseView, the same eleven status queries that BaseCapability overrides:
 * connection, availability, permission and firmware checks, a real-time status query and a device
 * id check.
 */
package com.cydalin.ui.mdb.contract;

import app.base.BaseView;
import com.cydalin.common.ResultCallback;

public interface DeviceStatusView2 extends BaseView {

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
