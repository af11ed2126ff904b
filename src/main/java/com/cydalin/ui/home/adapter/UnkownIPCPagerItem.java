/*
 * A pager item for an unknown device with two ways out: showDeviceInfo asks DeviceControlHelper to
 * add the held device and finishes the host activity when that succeeds, and the close button
 * drops the device and finishes the activity. Each finish happens only when the view's context is
 * an Activity.
 */
package com.cydalin.ui.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.core.coap.bean.UnknownDevice;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.ui.device.helper.DeviceControlHelper;
import com.cydalin.spotmau.R;

public class UnkownIPCPagerItem extends RelativeLayout {
    private TextView nameView;
    /**
     * Returned by getDevice as a Device, so UnknownDevice is a Device subtype; set to null when
     * close is tapped.
     */
    private UnknownDevice device;
    public UnkownIPCPagerItem(Context context) {
        super(context);
    }

    public UnkownIPCPagerItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    private ImageView closeButton;

    public void showDeviceInfo() {
        DeviceControlHelper.addDevice(getContext(), device, new DeviceControlHelper.DeviceControlListener() {
            @Override
            public void onAddFinish(boolean success, String msg) {
                // On failure the callback does nothing, so the screen stays open; the message
                // argument is not read.
                if (success) {
                    if (getContext() instanceof Activity) {
                        ((Activity) getContext()).finish();
                    }
                }
            }
        });

    }

    public Device getDevice() {
        return device;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameView = findViewById(2131362936);
        closeButton = findViewById(R.id.deviceClose);
        closeButton.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                device=null;
                if(getContext() instanceof Activity){
                    ((Activity) getContext()).finish();

                }
            }
        });
    }



}
