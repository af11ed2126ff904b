/*
 * Carries the retry count, the device list being refreshed and the final callback from one attempt
 * to the next. Each loader reply is handed to the main thread as a RetryRunnable instead of being
 * handled on the thread that called back.
 */
package com.cydalin.business.family.helper;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.coredev.hal.DeviceBase;

import java.util.List;

final class RetryCallback implements ResultCallback<List<DeviceBase>> {
    final int retryCount;
    final List devices;
    final ResultCallback callback;

    RetryCallback(int retryCount, List devices, ResultCallback callback) {
        this.retryCount = retryCount;
        this.devices = devices;
        this.callback = callback;
    }

    @Override
    public void onResultCallback(int code, List<DeviceBase> result) {
        FamilyDevicesHelper.mainHandler.post(new RetryRunnable(this, code, result));
    }
}
