/*
 * One row of the condition marquee. It inflates a layout holding name, temperature and humidity
 * text views, keeps references to them, and bind fills them from a SensorBean.
 */
package com.cydalin.ui.view.marqueview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.dev.sensor.bean.SensorBean;

public class ConditionItemView extends LinearLayout {
    private TextView nameView;
    private TextView temperatureView;
    private TextView humidityView;
    Context context;

    public ConditionItemView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Inflated without a root and then added as the only child of this LinearLayout.
        View view = LayoutInflater.from(context).inflate(R.layout.view_custom_marque_condition_item, null);
        nameView = (TextView) view.findViewById(R.id.tvConditionName);
        temperatureView = (TextView) view.findViewById(R.id.tvTemper);
        humidityView = (TextView) view.findViewById(R.id.tvHumid);
        addView(view);
    }

    public void setNameVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the space the name takes in the layout.
        nameView.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void bind(SensorBean model) {
        // The name is always shown, and only a status that maps to Connected shows readings. For
        // example, temper 25 and humI 60 become "25℃" and "60%", while any other status shows "-"
        // for both.
        if (DeviceConnectState.valueOf(model.status) == DeviceConnectState.Connected) {
            nameView.setText(model.devName);
            temperatureView.setText(model.temper + "℃");
            humidityView.setText(model.humI + "%");
        } else {//离线
            nameView.setText(model.devName);
            temperatureView.setText("-");
            humidityView.setText("-");
        }

    }


}
