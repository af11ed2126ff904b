/*
 * Restarts the gateway by logging a usage event and then asking the device object from the base
 * model to reboot, passing the caller's callback straight through.
 */
package com.cydalin.ui.cbox;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.ui.devicesetting.detail.base.BaseDevDetailModel;

public class CboxModelImpl extends BaseDevDetailModel<CboxPresenter> implements CboxModel {
    public CboxModelImpl(String deviceId) {
        super(deviceId);
    }

    @Override
    public void reboot(ResultCallback<Boolean> resultCallback) {
        UsageReporter.reportAppBehavior(
                "shebei-shezhi", "shebei-shezhi-wg",
                "shebei-shezhi-wg-chongqi", 1, device.id);
        device.rebootDevice(resultCallback);
    }
}
