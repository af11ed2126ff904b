/*
 * LED light entry: it picks an icon set by the device's productId, then the on, off or offline
 * icon from the light's own real-time status; onShowControlPage opens the LED light page. The
 * nested DeviceIcon enum ties each product id to three drawables, with LedLight as the fallback.
 */
package com.cydalin.ui.device.deviceitem;

import android.content.Context;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.light.LedLightDevice;
import com.cydalin.spotmau.dev.light.payload.LedLightStatus;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.device.bean.DeviceItem;

public class LedLightDeviceItem extends DeviceItem {
    public LedLightDeviceItem(DeviceBase device, Context context) {
        super(device, context);
    }

    @Override
    public int getDeviceIcon(DeviceBase device, boolean isOnline) {

        // The cast assumes this item is only built for LedLightDevice instances.
        LedLightDevice led = (LedLightDevice) device;
        LedLightDeviceItem.DeviceIcon deviceIcon =LedLightDeviceItem.DeviceIcon.getDeviceIcon(led.productId);
        // When isOnline is false, the normal icon returns before connection or status is checked.
        if(!isOnline){
            return deviceIcon.normalId;
        }

        boolean offline = device.isRemoteDisconnected();
        // Status comes from the device's own getRealTimeStatus rather than DeviceCenter. A null
        // result or any status other than 1 counts as off.
        LedLightStatus status = (LedLightStatus) device.transformRealTimeStatus(device.getRealTimeStatus());
        boolean on = status != null && status.status == 1;
        return offline ? deviceIcon.oflineId : on? deviceIcon.openId : deviceIcon.normalId;
    }

    @Override
    public boolean onShowControlPage(Context context) {
        AppNavigator.openLedLight(context, device.id);
        return true;
    }

    @Override
    public boolean checkDeviceClick(Context context) {
        return true;
    }

    public enum DeviceIcon{

        LedLight(2800, R.drawable.d_ic_colorlight_n, R.drawable.d_ic_colorlight_p,  R.drawable.d_ic_colorlight_g),
        LedWhite(2801, R.drawable.d_ic_sunlight_n, R.drawable.d_ic_sunlight_p,  R.drawable.d_ic_sunlight_g),
        LedRope(2802, R.drawable.d_ic_colorrope_n,  R.drawable.d_ic_colorrope_p,  R.drawable.d_ic_colorrope_g),
        /**
         * LedRope and LedRope2 share the same three drawables.
         */
        LedRope2(2803, R.drawable.d_ic_colorrope_n,  R.drawable.d_ic_colorrope_p,  R.drawable.d_ic_colorrope_g);
        public final int productId;
        public final int normalId;
        public final int openId;
        public final int oflineId;
        DeviceIcon(int productId, int normalId,  int openId ,int oflineId){
            this.productId = productId;
            this.normalId = normalId;
            this.oflineId = oflineId;
            this.openId = openId;
        }

        /**
         * Linear search; an unmatched id falls back to the LedLight entry.
         */
        public static DeviceIcon getDeviceIcon(int productId){

            for(DeviceIcon icon : DeviceIcon.values() ){
                if(icon.productId == productId){
                    return icon;
                }
            }
            return LedLight;
        }
    }
}
