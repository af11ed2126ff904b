/*
 * Curtain entry that turns the curtain's real-time status string into an icon and a status label.
 * Both paths parse that string through the device into a CurtainStatusPayload. Both consult
 * needsCalibration first, so a curtain awaiting calibration shows neither the open icon nor a
 * percentage. The nested DeviceIcon enum maps each curtain type to its closed, open and offline
 * drawables, with LROpen as the fallback.
 */
package com.cydalin.ui.device.deviceitem;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.curtain.Curtain;
import com.cydalin.spotmau.dev.curtain.payload.CurtainStatusPayload;
import com.cydalin.ui.device.adapter.DeviceAdapterUtils;
import com.cydalin.ui.device.bean.DeviceItem;

public class CurtainDeviceItem extends DeviceItem {
    public CurtainDeviceItem(DeviceBase device, Context context) {
        super(device, context);
    }

    /**
     * Chooses among the three drawables of the type's DeviceIcon. When isOnline is false, the
     * closed (normal) icon is returned before isOfflilne is looked at. Otherwise isOfflilne gives
     * the offline icon, and a curtain isPartlyOpen reports as open gives the open icon.
     */
    public int getCurtainIcon(Curtain curtain, boolean isOfflilne , boolean isOnline){
        DeviceIcon deviceIcon = DeviceIcon.getDeviceIcon(curtain.getCurtainType());

        if(!isOnline){
            return deviceIcon.normalId;
        }

        return isOfflilne?deviceIcon.oflineId:isPartlyOpen()?deviceIcon.openId:deviceIcon.normalId;
    }

    @Override
    public int getDeviceIcon(DeviceBase device, boolean isOnline) {
        // The offline flag comes from DeviceAdapterUtils, while isOnline comes from the caller.
        // The cast assumes this item is only built for Curtain devices, as the factory does for
        // the Curtain category.
        boolean offline = DeviceAdapterUtils.isOffline(device);
        return getCurtainIcon((Curtain)device, offline, isOnline);
    }

    @Override
    public void showGridStatus(TextView textView, String status, boolean isLeft) {
        super.showGridStatus(textView, status, isLeft);

        // An empty status leaves the view exactly as the base call set it.
        if (!TextUtils.isEmpty(status)) {
            CurtainStatusPayload csp = (CurtainStatusPayload) device.transformRealTimeStatus(status);

            // A payload that fails to parse hides the label.
            if (csp != null) {
                textView.setVisibility(View.VISIBLE);
                textView.setTextColor(ResourceUtils.getColor(R.color.tab_list_alert_text_color));
                // A left-side cell gets the right-shaped background and a right-side cell the
                // left-shaped one.
                if (isLeft) {
                    textView.setBackgroundResource(R.drawable.shape_solid_status_normal_right);
                } else {
                    textView.setBackgroundResource(R.drawable.shape_solid_status_normal_left);
                }

                // The calibration check runs before close_per is read, so close_per cannot produce
                // a label while calibration is pending; the label is then blank on a transparent
                // background.
                if( needsCalibration(csp)){
                    textView.setText("");
                    textView.setBackgroundColor(ResourceUtils.getColor(R.color.transparent));
                }else if (0 == csp.close_per) {
                    textView.setText(ResourceUtils.getString(R.string.home_dev_curtain_open));
                } else if (100 == csp.close_per) {
                    textView.setVisibility(View.GONE);
                } else {
                    // close_per is the closed share, so the label shows the open share: close_per
                    // 30 displays 70%.
                    textView.setText((100 - csp.close_per) + "%");
                }
            } else {
                 textView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showStatus(TextView textView, CategoryType ctagory , String status, boolean isLeft) {
        // The grid label is applied after the base status, so it decides the final text and
        // visibility of the same view.
        super.showStatus(textView, ctagory , status, isLeft);
        showGridStatus(textView, status, isLeft);
    }

    /**
     * Reads the status field held by the base item, not a passed value. Returns true whenever the
     * open share 100 - close_per is above zero: close_per 100 gives 0 and false, while close_per 0
     * gives 100 and true.
     */
    private boolean isPartlyOpen(){
        if(!TextUtils.isEmpty(status)){
            CurtainStatusPayload csp = (CurtainStatusPayload)device.transformRealTimeStatus(status);
            if(csp != null){
                if( needsCalibration(csp)){
                    return false;
                }
                if(100 - csp.close_per > 0){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only for a non-null Curtain with rollSupported and two motors whose payload has a zero
     * close or open boundary, or close_per of -255. Every other curtain never counts as needing
     * calibration.
     */
    private boolean needsCalibration(CurtainStatusPayload csp){
        return device != null && csp != null &&
                ((Curtain) device).rollSupported &&
                ((Curtain) device).isDualMotor() &&
                (csp.close_boundary == 0 || csp.open_boundary == 0 ||csp.close_per == -255);
    }

    /**
     * Constructor arguments run type, closed icon, open icon, offline icon.
     */
    public enum DeviceIcon{

        LeftOpen( Curtain.CurtainType.LeftOpen, R.drawable.device_icon_curtain_off,R.drawable.device_icon_curtain_rightoff,R.drawable.device_icon_curtain_offline),
        RightOpen( Curtain.CurtainType.RightOpen, R.drawable.device_icon_curtain_off,R.drawable.device_icon_curtain_leftoff,R.drawable.device_icon_curtain_offline),
        UpDownOpen( Curtain.CurtainType.UpDownOpen, R.drawable.device_icon_curtainup_off,R.drawable.device_icon_curtainup_on,R.drawable.device_icon_curtainup_offline),
        LROpen( Curtain.CurtainType.LROpen, R.drawable.device_icon_curtain_off, R.drawable.device_icon_curtain_on, R.drawable.device_icon_curtain_offline);

        public final Curtain.CurtainType type;
        public final int normalId;
        public final int openId;
        public final int oflineId;
        DeviceIcon(Curtain.CurtainType type, int normalId, int openId ,int oflineId){
            this.type = type;
            this.normalId = normalId;
            this.oflineId = oflineId;
            this.openId = openId;
        }

        /**
         * Linear search over the values; a type no entry matches, including null, falls back to
         * LROpen.
         */
        public static DeviceIcon getDeviceIcon(Curtain.CurtainType type){
            for(DeviceIcon icon : DeviceIcon.values() ){
                if(icon.type == type){
                    return icon;
                }
            }
            return LROpen;
        }
    }
}
