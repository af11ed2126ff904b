/*
 * View contract for the sensor screen's three display states: normal, offline and alarm.
 */
package com.cydalin.ui.sensor.detail;

import com.cydalin.ui.devicesetting.detail.base.DevDetailView;

public interface SensorView extends DevDetailView{
    void showNormal();

    void showOffline();

    void showAlarm();
}
