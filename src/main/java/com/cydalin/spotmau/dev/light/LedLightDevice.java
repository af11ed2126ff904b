/*
 * Device class for a smart light that turns each call into a command built by getCoapApi() and
 * handed to sendCommand, with the outcome reported through the caller's ResultCallback. config()
 * reads the product's attribute list from ProductManager and switches whiteLightMode to
 * MODE_WHITE_LIGHT when that attribute is present, which is what isWhiteLight() later reports.
 * Real-time status JSON is parsed into a LedLightStatus by transformRealTimeStatus.
 */
package com.cydalin.spotmau.dev.light;

import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.spotmau.coredev.product2.ProductManager;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.light.payload.LedLightStatus;

import java.util.List;

/**
 * 智能灯
 */
public class LedLightDevice extends DeviceBase {
    /**
     * 白光调节
     */
    public static final String MODE_WHITE_LIGHT = "WHT_LGT";

    /**
     * 智能灯模式
     */
    private String whiteLightMode = "NONE";

    /**
     * 是否为白光模式
     */
    public boolean isWhiteLight(){
        // Stays false until config() finds MODE_WHITE_LIGHT among the product attributes, because
        // the field starts as "NONE" and nothing else changes it.
        return whiteLightMode.equals(MODE_WHITE_LIGHT);
    }



    public LedLightDevice(String id, int productID) {
        super(id, productID, CategoryType.LedLight);
    }


    /**
     * 查询模式
     */
    public void queryMode(ResultCallback<Boolean> callback) {
        sendCommand(getCoapApi().turnOnLight(callback));
    }

    /**
     * 调整白光色温亮度
     */
    public void setWhiteLevels(int colorTemp, int brightness, ResultCallback<Boolean> callback) {
        sendCommand(getCoapApi().setLedWhiteLevels(colorTemp, brightness, callback));
    }

    /**
     * 白光调节色温参数改变
     */
    public void setColorTemp(int strm_time,int white_ct_max,ResultCallback<Boolean> callback) {
        sendCommand(getCoapApi().setLedColorTemp(strm_time, white_ct_max, callback));
    }

    @Override
    public void config() {
        List<String> storageStatus = ProductManager.getInstance().getAttrs(productId);
        // A null or empty attribute list leaves whiteLightMode at its current value, so the device
        // keeps behaving as non-white-light.
        if(storageStatus!=null && storageStatus.size()>0){
            if(storageStatus.contains(MODE_WHITE_LIGHT)){
                this.whiteLightMode = MODE_WHITE_LIGHT;
            }
        }
    }

    @Override
    public JsonPayload2 transformRealTimeStatus(String jsData) {
        // Null or empty input returns null without parsing; otherwise a new LedLightStatus is
        // filled from the JSON, so no status object is shared between calls.
        return !TextUtils.isEmpty(jsData) ? (JsonPayload2)(new LedLightStatus()).fromJson(jsData) : null;
    }

    public void queryStatus(ResultCallback<Boolean> callback) {
        sendCommand(getCoapApi().turnOffLight(callback));
    }

    // 接口参数顺序为 hue, bri, mode
    public void setColorBrightness(int mode, int hue, int bri, ResultCallback<Boolean> callback) {
        // The arguments are reordered on the way to the API, so setColorBrightness(2, 120, 80, cb)
        // sends hue 120, bri 80, mode 2.
        sendCommand(getCoapApi().setLedColorBrightness(hue, bri, mode, callback));
    }

    public void setBrightness(int strm_e8, int bris, ResultCallback<Boolean> callback) {
        sendCommand(getCoapApi().setLedBrightness(strm_e8, bris, callback));
    }

    public void setColorMode(int mode, int white_ct_delta, int bris_delta, int strm_time, ResultCallback<Boolean> callback) {
        sendCommand(getCoapApi().setLedColorMode(mode, white_ct_delta, bris_delta, strm_time, callback));
    }
}
