/*
 * Adds two sensor queries: a clear reading and a triggered detection flag.
 */
package com.cydalin.ui.sensor.detail;

import com.cydalin.ui.devicesetting.detail.base.DevDetailModel;

public interface SensorModel extends DevDetailModel<SensorPresenter>{
    boolean isClear();

    boolean isTriggered();
}
