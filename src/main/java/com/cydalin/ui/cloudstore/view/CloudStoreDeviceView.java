package com.cydalin.ui.cloudstore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.business.cloudstore.model.DeviceCloudStoreInfo;
import com.cydalin.spotmau.R;

/**
 * One camera row on the cloud store buy screen: its name and current package, a check that picks
 * it for the order, and, when it already has a paid package, a choice to start the new package at
 * once instead of after the current one.
 */
public class CloudStoreDeviceView extends LinearLayout {

    private final CheckBox selectBox;
    private final TextView packageText;
    private final CheckBox effectNowBox;
    private OnClickListener selectListener;

    public CloudStoreDeviceView(Context context) {
        this(context, null);
    }

    public CloudStoreDeviceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        selectBox = new CheckBox(context);
        packageText = new TextView(context);
        effectNowBox = new CheckBox(context);
        effectNowBox.setText(R.string.cloud_store_effect_now);
        addView(selectBox);
        addView(packageText);
        addView(effectNowBox);
        selectBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListener != null) {
                    selectListener.onClick(CloudStoreDeviceView.this);
                }
            }
        });
    }

    /**
     * Shows the device name and its current package; a device on a paid package that has not run
     * out may choose when the new one starts, any other starts it at once.
     */
    public void setupDevice(String name, DeviceCloudStoreInfo info, String periodSpace) {
        selectBox.setText(name);
        packageText.setText(periodSpace);
        boolean paid = info != null && !info.isGiftPackage()
                && !DeviceCloudStoreInfo.TYPE_NORMAL.equals(info.type) && info.expire_day != 0;
        effectNowBox.setVisibility(paid ? VISIBLE : GONE);
        effectNowBox.setChecked(!paid);
    }

    public void setPackageSelected(boolean selected) {
        selectBox.setChecked(selected);
    }

    public boolean isPackageSelected() {
        return selectBox.isChecked();
    }

    public boolean isEffectNow() {
        return effectNowBox.isChecked();
    }

    public void setOnSelectListener(OnClickListener listener) {
        this.selectListener = listener;
    }
}
