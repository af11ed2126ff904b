/*
 * Reads sensor state for one device in two ways: isClear decodes the device's real-time status by
 * category, while onPacket tracks infrared detection events and forwards them to the presenter.
 * The detected flag is the only state it keeps, and it changes solely in onPacket, so isTriggered
 * reports the last detection event seen and is false before any arrives.
 */
package com.cydalin.ui.sensor.detail;

import com.cydalin.spotmau.coredev.coap.payload.CoapMessage;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.dev.door.bean.DoorStatusResPayload;
import com.cydalin.spotmau.dev.sensor.bean.DetectStatusPayload;
import com.cydalin.spotmau.dev.sensor.bean.GasStatusPayload;
import com.cydalin.spotmau.dev.sensor.bean.SmokeStatusPayload;
import com.cydalin.spotmau.dev.sensor.bean.WaterStatusPayload;
import com.cydalin.ui.devicesetting.detail.base.BaseDevDetailModel;

public class SensorModelImpl extends BaseDevDetailModel<SensorPresenter> implements SensorModel {

    private boolean detected;

    SensorModelImpl(String deviceId) {
        super(deviceId);
    }

    @Override
    public boolean isTriggered() {
        return detected;
    }

    @Override
    public void onPacket(CoapMessage packet) {
        // Both device and presenter must be set, or the packet is dropped without updating the
        // flag.
        if (device == null || presenter == null) {
            return;
        }

        if (!packet.devId.equals(device.id)) {
            return;
        }

        // Packets for any category other than infrared never change detected.
        if (!device.category.equals(CategoryType.SensorInfrared)) {
            return;
        }
        // The flag is set before forwarding so that the presenter's refreshAlarm, which reads
        // isTriggered, sees the new value.
        if ("event/detect_sbd".equals(packet.uri)) {
            detected = false;
            presenter.onCoapMessage(packet);
        } else if ("event/detect_nbd".equals(packet.uri)) {
            detected = true;
            presenter.onCoapMessage(packet);
        }
    }

    @Override
    public boolean isClear() {
        // Starts as true, so a null status or a category not listed below counts as clear.
        boolean clear = true;
        switch (device.category) {
            case GasSensor: {
                GasStatusPayload status = (GasStatusPayload) device.transformRealTimeStatus(device.getRealTimeStatus());
                if (status != null) {
                    // Each case casts to the payload type for its category and treats a value of 0
                    // as clear; for example gsas 0 gives true and any other value gives false.
                    clear = status.gsas == 0;
                }
            }
            break;
            case SmokeSensor: {
                SmokeStatusPayload status = (SmokeStatusPayload) device.transformRealTimeStatus(device.getRealTimeStatus());
                if (status != null) {
                    clear = status.smas == 0;
                }
            }
            break;
            case SensorInfrared: {
                DetectStatusPayload status = (DetectStatusPayload) device.transformRealTimeStatus(device.getRealTimeStatus());
                if (status != null) {
                    clear = status.value == 0;
                }
            }
            break;
            case SensorDoorContact: {
                DoorStatusResPayload status = (DoorStatusResPayload) device.transformRealTimeStatus(device.getRealTimeStatus());
                if (status != null) {
                    clear = status.switch_state == 0;
                }
            }
            break;
            case WaterSensor: {
                WaterStatusPayload status = (WaterStatusPayload) device.transformRealTimeStatus(device.getRealTimeStatus());
                if (status != null) {
                    clear = status.wtss == 0;
                }
            }
            break;
        }
        return clear;
    }
}
