/*
 * A horizontal row built in code: a single-line name that can marquee and a single-line value text
 * 8 dp to its right. setDevice fills both from a TempHumDev, and setMarqueeRunning turns the
 * name's scrolling on or off.
 */
package com.cydalin.common.view.marqueview;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.business.device.sensor.bean.TempHumDev;

/**
 * One row of MarqueConditionView: a sensor's name, temperature and humidity. While the marquee
 * runs, a name too long for the row scrolls.
 */
class DeviceMarqueeItem extends LinearLayout {
    private final TextView nameView;
    private final TextView valuesView;

    DeviceMarqueeItem(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        nameView = new TextView(context);
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 makes the marquee repeat without end.
        nameView.setMarqueeRepeatLimit(-1);
        valuesView = new TextView(context);
        valuesView.setSingleLine(true);
        int gap = (int) (8 * context.getResources().getDisplayMetrics().density);
        valuesView.setPadding(gap, 0, 0, 0);
        addView(nameView);
        addView(valuesView);
    }

    void setDevice(TempHumDev dev) {
        nameView.setText(dev.devName);
        // The two values are joined as text, e.g. temper 25 and humI 60 show as "25℃  60%".
        valuesView.setText(dev.temper + "℃  " + dev.humI + "%");
    }

    void setMarqueeRunning(boolean running) {
        // A TextView marquee only scrolls while the view is selected or focused, so selection
        // serves as the switch.
        nameView.setSelected(running);
    }
}
