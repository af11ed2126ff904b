/*
 * Test screen for picking weekdays and a time of day. Tapping a weekday label toggles its selected
 * state, and tapping the time label opens a 24-hour TimePickerDialog that stores the chosen hour
 * and minute. The title bar's right button shows a toast with the selected days and time, read
 * through getSelectDay and getSelectTime.
 */
package com.cydalin.test;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.cydalin.common.util.LogUtils;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.spotmau.R;

import java.util.Calendar;
import java.util.Set;
import java.util.TreeSet;

public class TestUi extends Activity implements View.OnClickListener {

	protected static final String TAG = "TestNetHu";
	Button btRequest;
	TextView tvResponse;
	TextView tvWeek1;
	TextView tvWeek2;
	TextView tvWeek3;
	TextView tvWeek4;
	TextView tvWeek5;
	TextView tvWeek6;
	TextView tvWeek7;
	TextView tvTimeSelect;
	private CustomTitlebar mTitlebar;

	/**
	 * Both start at 0, so before the dialog is used getSelectTime returns "0:0"; cancelling the
	 * dialog sets both to -1, and getSelectTime then returns null.
	 */
	private int mHour;
	private int mMinute;

	@Override
	public void onCreate(Bundle savedInstanced) {
		super.onCreate(savedInstanced);
		setContentView(R.layout.activity_onkeyctr_time_sel);
		initView();
	}

	private void initView() {
		mTitlebar = (CustomTitlebar) findViewById(R.id.tbv_onkey_time_sel_titlebarview);
		mTitlebar.showBackAndRight(getResources().getString(R.string.cancel),
				getResources().getString(R.string.finish));
		mTitlebar.setRightTxtColor(
				R.color.text_green_nomal);
		mTitlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonCallback() {
			@Override
			public void OnClickResultCallback(CustomTitlebar.ButtonType btnType, View view) {
				switch (btnType) {
				case RighttvBtn:
					String daySel = getSelectDay();
					String timeSel = getSelectTime();
					// With no time, after a cancel, no toast is shown even if days are selected;
					// an empty day string with a time still produces a toast.
					if (timeSel != null) {
						Toast.makeText(TestUi.this, daySel + "\n" + timeSel,
								Toast.LENGTH_SHORT).show();
					}
					break;

				}
			}
		});

		tvWeek1 = (TextView) findViewById(R.id.tvWeek1);
		tvWeek2 = (TextView) findViewById(R.id.tvWeek2);
		tvWeek3 = (TextView) findViewById(R.id.tvWeek3);
		tvWeek4 = (TextView) findViewById(R.id.tvWeek4);
		tvWeek5 = (TextView) findViewById(R.id.tvWeek5);
		tvWeek6 = (TextView) findViewById(R.id.tvWeek6);
		tvWeek7 = (TextView) findViewById(R.id.tvWeek7);
		tvWeek1.setOnClickListener(this);
		tvWeek2.setOnClickListener(this);
		tvWeek3.setOnClickListener(this);
		tvWeek4.setOnClickListener(this);
		tvWeek5.setOnClickListener(this);
		tvWeek6.setOnClickListener(this);
		tvWeek7.setOnClickListener(this);
		tvTimeSelect = (TextView) findViewById(R.id.tvTimeSel);
		// The time label gets its own listener, so tapping it does not toggle its selected state
		// the way the weekday labels do.
		tvTimeSelect.setOnClickListener(onClickNormal);
	}

	@Override
	public void onClick(View v) {
		// A tap selects an unselected label and deselects a selected one; getSelectDay reads this
		// flag later.
		v.setSelected(!v.isSelected());
	}

	private View.OnClickListener onClickNormal = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tvTimeSel:
				showTimeDialog();
				break;
			default:
				break;
			}
		}
	};

	private void showTimeDialog() {
		Calendar calendar = Calendar.getInstance();

		// The dialog opens at the current hour and minute in 24-hour mode (last argument true);
		// confirming a time overwrites both fields.
		TimePickerDialog tDialog = new TimePickerDialog(this,
				new TimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						mHour = hourOfDay;
						mMinute = minute;
					}
				}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
				true);
		tDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				LogUtils.d(TAG, "cancel time set");
				mHour = -1;
				mMinute = -1;
			}
		});
		tDialog.show();
	}

	private String getSelectDay() {
		// TreeSet keeps the days in ascending order, so the output does not depend on the order of
		// taps.
		Set<Integer> daySet = new TreeSet<Integer>();
		if (tvWeek1.isSelected()) {
			daySet.add(1);
		}
		if (tvWeek2.isSelected()) {
			daySet.add(2);
		}
		if (tvWeek3.isSelected()) {
			daySet.add(3);
		}
		if (tvWeek4.isSelected()) {
			daySet.add(4);
		}
		if (tvWeek5.isSelected()) {
			daySet.add(5);
		}
		if (tvWeek6.isSelected()) {
			daySet.add(6);
		}
		if (tvWeek7.isSelected()) {
			daySet.add(7);
		}
		String dayStr = "";
		// Each day is followed by a comma, so days 1 and 3 give "1,3,", and no selection gives an
		// empty string.
		for (Integer d : daySet) {
			dayStr += d + ",";
		}
		LogUtils.d(TAG, dayStr);
		return dayStr;
	}

	private String getSelectTime() {
		// Either field at -1 means no time. Values are not padded, so 7 and 5 give "7:5".
		if (mHour != -1 && mMinute != -1) {
			return mHour + ":" + mMinute;
		}
		return null;
	}
}
