/*
 * Carries a user-status query result for one device onto the presenter's handler by posting a
 * DeviceQueryRunnable, so the follow-up runs on that handler's thread. The presenter, device and
 * prepared response ride along for the runnable; the error text is dropped.
 */
package com.cydalin.ui.device.scan.doorlock.wificloudlock;

import app.net.http.model.ApiResponse;
import com.cydalin.spotmau.communication.gpb.api.IGpbClient;
import com.cydalin.spotmau.communication.gpb.bean.status.DeviceStatus;
import com.cydalin.spotmau.coredev.hal.DeviceBase;

import java.util.List;

class DeviceQueryCallback implements IGpbClient.Callback<List<DeviceStatus>> {
    final WifiLockGuidePresenter presenter;
    final DeviceBase device;
    final ApiResponse response;

    DeviceQueryCallback(WifiLockGuidePresenter presenter, DeviceBase device, ApiResponse response) {
        this.presenter = presenter;
        this.device = device;
        this.response = response;
    }

    @Override
    public void onResult(List<DeviceStatus> deviceStatuses, int errno, String err) {
        presenter.getHandler().post(new DeviceQueryRunnable(this, errno, deviceStatuses));
    }
}
