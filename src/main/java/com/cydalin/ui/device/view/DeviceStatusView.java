/*
 * Inflates a row of signal, power and Bluetooth labels and shows device state by placing a status
 * icon on the right side of each label. Callers first pick a layout with setMode, which changes
 * orientation and which labels and divider lines are visible. The setters then swap icons by
 * mapping a numeric reading to a drawable, either with local thresholds or by asking DeviceDialogs
 * or DoorLockDialogs. Every constructor calls initView, so the view fields are filled before any
 * setter can run.
 */
package com.cydalin.ui.device.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.ui.device.manage.DeviceDialogs;
import com.cydalin.ui.doorlock.connect.DoorLockDialogs;

/**
 * 设备的属性
 */
public class DeviceStatusView extends LinearLayout {

	/**
	 * These views are looked up once in initView, and every setter dereferences them without a
	 * null check.
	 */
	TextView signalText, powerText, bleText;
	ImageView lineView, lineImageView;
	private LinearLayout signalLayout;
	private LinearLayout bleLayout;

	public DeviceStatusView(Context context) {
		super(context);
		initView(context, null);
	}

	public DeviceStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}
	public DeviceStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		// Passing true attaches the inflated layout to this view, so the returned v is this view
		// and the lookups below search its new children.
		View v = LayoutInflater.from(context).inflate(R.layout.view_device_signal_power, this, true);		
		signalText = (TextView) v.findViewById(R.id.tv_devstatus_signal);
		powerText = (TextView) v.findViewById(R.id.tv_devstatus_power);
		bleText = (TextView) v.findViewById(R.id.tv_devstatus_ble);
		bleLayout = (LinearLayout) v.findViewById(R.id.ll_devstatus_ble);
		lineView = (ImageView) v.findViewById(R.id.line_devstatus);
		lineImageView = (ImageView) v.findViewById(R.id.iv_devstatus_line);
		signalLayout = (LinearLayout) v.findViewById(R.id.signal_layout);
	}

	public void setDoorlockBle(boolean value){
		// The drawable goes in the right-hand slot only; the zeros mean no drawable for left, top
		// and bottom.
		int resId = 0;
		if (value){
			resId = R.drawable.device_status_bluetooth_1;
		}else{
			resId = R.drawable.device_status_bluetooth_offlone;
		}
		bleText.setCompoundDrawablesWithIntrinsicBounds(0,0,resId,0);
	}

	public void setDoorlocklos20Power(int value){
		// DoorLockDialogs chooses the battery icon; this method only places it to the right of the
		// power label.
		int resId = DoorLockDialogs.getBatteryIconRes(value);
		powerText.setCompoundDrawablesWithIntrinsicBounds(0,0,resId,0);
	}

	public void setMode(int mode){
		// The Bluetooth row and line image are hidden on every call, so only modes 4 and 6 bring
		// them back. Any mode other than 0 to 4 and 6 changes nothing else.
		bleLayout.setVisibility(GONE);
		lineImageView.setVisibility(GONE);
		// Modes 0 to 4 show the signal row, which mode 6 hides.
		if (mode >= 0 && mode <= 4) {
			signalText.setVisibility(View.VISIBLE);
			signalLayout.setVisibility(View.VISIBLE);
		}
		switch(mode){
			case 0:	//显示电量、信号值
				setOrientation(LinearLayout.HORIZONTAL);
				powerText.setVisibility(View.VISIBLE);
				powerText.setText(R.string.device_control_power);
				signalText.setText(R.string.device_control_signal);
				lineView.setVisibility(View.VISIBLE);
				break;
			case 1:	//显示信号值
				setOrientation(LinearLayout.HORIZONTAL);
				powerText.setVisibility(View.GONE);
				signalText.setText(R.string.device_control_signal);
				lineView.setVisibility(View.GONE);
				break;
			case 2:
				setOrientation(LinearLayout.VERTICAL);
				powerText.setVisibility(View.VISIBLE);
				powerText.setText("");
				signalText.setText("");
				lineView.setVisibility(View.GONE);
				break;
			// Unlike the other cases, this one leaves orientation as it was from the previous
			// call.
			case 3:
				powerText.setVisibility(View.GONE);
				powerText.setText("");
				signalText.setText("");
				lineView.setVisibility(View.GONE);
				break;
			case 4:
				setOrientation(LinearLayout.HORIZONTAL);
				powerText.setVisibility(View.VISIBLE);
				powerText.setText(R.string.device_control_power);
				signalText.setText(R.string.device_control_signal);
				lineView.setVisibility(View.VISIBLE);
				bleLayout.setVisibility(View.VISIBLE);
				lineImageView.setVisibility(View.VISIBLE);
				break;
			case 6:
				setOrientation(LinearLayout.HORIZONTAL);
				powerText.setVisibility(View.VISIBLE);
				powerText.setText(R.string.device_control_power);
				bleLayout.setVisibility(View.VISIBLE);
				signalText.setVisibility(View.GONE);  //隐藏wifi
				signalLayout.setVisibility(View.GONE);
				lineView.setVisibility(View.GONE);
				lineImageView.setVisibility(View.VISIBLE);
				break;
		}
	}
	
	public void setPower(int value) {
		int ip;
		// For example, 1 gives the empty battery, 2 the battery icon, -2 and -3 two offline icons,
		// and any other value such as 0 or 5 gives the mains icon.
		if (value == 1) {
			ip = R.drawable.device_status_bettery_none;
		} else if (value == 2) {
			ip = R.drawable.device_status_bettery_1;
		} else if (value == -2){
            ip = R.drawable.device_status_bettery_offlone;
        } else if (value == -3){
            ip = R.drawable.device_status_electricity_offlone;
        } else {
			ip = R.drawable.device_status_electricity_1;
		}
		powerText.setCompoundDrawablesWithIntrinsicBounds(0, 0, ip, 0);
	}

	public void setPowerForV4(int value, boolean isCharging) {
		int ip = DeviceDialogs.getBatteryIcon(value, isCharging);
		powerText.setCompoundDrawablesWithIntrinsicBounds(0, 0, ip, 0);
	}
	/**设置信号强度*/
	public void setSignal(int v) {
		// Readings bucket in steps of ten from 15 up, with the highest band getting waft_1. For
		// example, 30 falls in (25, 35] and gives waft_3, 50 gives waft_1, and any negative value
		// reaches the final else and shows offline.
		int ip = R.drawable.device_status_waft_none;
		if (v >= 0 && v <= 15) {
			ip = R.drawable.device_status_waft_none;
		} else if (v > 15 && v <= 25) {
			ip = R.drawable.device_status_waft_4;
		} else if(v > 25 && v <= 35){
			ip = R.drawable.device_status_waft_3;
		} else if(v > 35 && v <= 45){
			ip = R.drawable.device_status_waft_2;
		} else if(v > 45){
			ip = R.drawable.device_status_waft_1;
		} else {
			ip = R.drawable.device_status_waft_offlone;
		}
		signalText.setCompoundDrawablesWithIntrinsicBounds(0, 0, ip, 0);
	}

	public void setWifiSignal(int value){
		// DeviceDialogs chooses the Wi-Fi icon, and it replaces whatever setSignal set earlier.
		int ip = DeviceDialogs.getWifiIcon(value);
		signalText.setCompoundDrawablesWithIntrinsicBounds(0,0,ip,0);
	}
}
