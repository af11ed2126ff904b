/*
 * Presenter contract for the sensor detail screen, bound to SensorView.
 */
package com.cydalin.ui.sensor.detail;

import com.cydalin.ui.devicesetting.detail.base.DevDetailPresenter;

public interface SensorPresenter extends DevDetailPresenter<SensorView>{
}
