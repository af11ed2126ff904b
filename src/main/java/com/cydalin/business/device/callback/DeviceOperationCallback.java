/*
 * Callback contract for device operations: receives account responses after devices load or a
 * device is operated, plus exceptions and a timeout setting.
 */
package com.cydalin.business.device.callback;

import app.net.http.model.ApiResponse;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.info.UserAccount;

public interface DeviceOperationCallback {

    void onDevicesLoaded(ApiResponse<UserAccount> response);

    void operateDevice(DeviceBase device, boolean isWlan, ApiResponse<UserAccount> response);

    void onError(Exception exception);
    void setTimeout(long timeout);

}
