/*
 * A view holding a single location text. It is inflated from a layout, and its TextView is bound
 * in onFinishInflate, which the framework calls after XML inflation.
 */
package com.cydalin.ui.device.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.spotmau.R;

public class DeviceLocationView extends LinearLayout {
    /**
     * Null until onFinishInflate has run, so setTextColor needs that to have happened first.
     */
    public TextView locationView;
    public DeviceLocationView(Context context) {
        super(context);
        initView();
    }

    public DeviceLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_location_device, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        locationView = (TextView) findViewById(R.id.tv_location);
    }

    public void setTextColor(int color) {
        locationView.setTextColor(color);
    }
}
