/*
 * Row view contract used by DeviceItemHandler: it gives out the row's name, icon, signal and
 * battery views, and it receives the offline call and each product type's parsed status.
 */
package com.cydalin.ehouse.ui.device.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.business.device.cbox.bean.CBoxStatusResPayload;
import com.cydalin.business.device.door.DoorStatusResPayload;
import com.cydalin.business.device.sensor.bean.DetectStatusResPayload;
import com.cydalin.business.device.sensor.bean.SensorStatus;
import com.cydalin.business.device.switcher.SwitchStatus;

public interface IDeviceItemView {
    /**
     * Any of these getters may return null; the handler then skips that part of the drawing.
     */
    public TextView getDeviceNameView();
    public ImageView getDeviceIconView();
    public ImageView getSignalIconView();
    public ImageView getBatteryIconView();
    public void onDeviceOffline();

    /**
     * Each show method may receive null when the status is missing or could not be parsed, and
     * showCBoxStatus is always given null by the handler.
     */
    public void showSwitchStatus(SwitchStatus bean);
    public void showCBoxStatus(CBoxStatusResPayload bean);
    public void showTempSensorStatus(SensorStatus bean);
    public void showWaterSensorStatus(DetectStatusResPayload bean);
    public void showLightSensorStatus(DetectStatusResPayload bean);
    public void showSmokeSensorStatus(DetectStatusResPayload bean);
    public void showDoorLockStatus(DoorStatusResPayload bean);
    public void showDoorMagneticStatus(DoorStatusResPayload bean);
    public void showBodySensorStatus(DetectStatusResPayload bean);
}
