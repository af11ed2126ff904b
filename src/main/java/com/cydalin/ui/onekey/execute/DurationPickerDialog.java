/*
 * A bottom-anchored dialog that lets the user pick a duration as days, hours and minutes and
 * reports it as a count of seconds. loadArguments clamps the "sec" argument to 1800..7775999 and
 * splits it into the days, hours and minutes fields. initViews wires the three pickers and fills
 * their lists, selecting the entries that match those fields. Picking a day or hour rebuilds the
 * minute list, so a zero-day, zero-hour choice can only pair with 30 minutes. Finish converts the
 * three fields to seconds, hands the total to the listener and dismisses.
 */
package com.cydalin.ui.onekey.execute;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.ui.view.BaseAlertDialogFragment;
import com.cydalin.ui.view.customcalendarview.CustomNumberPickerView;

import java.util.ArrayList;

public class DurationPickerDialog extends BaseAlertDialogFragment implements View.OnClickListener {

	/**
	 * Current selection: loadArguments seeds these, the picker callbacks overwrite them, and the
	 * finish button reads them.
	 */
	private int days, hours, minutes;
	private OnDurationSelectedListener listener;
	
	private CustomNumberPickerView dayPicker, hourPicker, minutePicker;
	
	/**
	 * Created lazily in resetFragmentFlags and then cleared and refilled in place on each reset.
	 */
	private ArrayList<String> dayValues, hourValues, minuteValues;
	
	public DurationPickerDialog(){
		
	}
	
	/**
	 * Only fills the list; callers must push it to minutePicker themselves. Forcing minutes to 30
	 * when there are no days or hours keeps the shortest pickable duration at 30 minutes, the same
	 * as the 1800-second floor in loadArguments.
	 */
	private void updateMinuteValues(boolean hasHour){
		minuteValues.clear();
		if(hasHour){
			minuteValues.add("00");
			minuteValues.add("30");
		}else{
			minuteValues.add("30");
			minutes = 30;
		}
		
	}
	
	private void resetFragmentFlags(){
		if(null == dayValues){
			dayValues = new ArrayList<String>(90);
		}
		if(null == hourValues){
			hourValues = new ArrayList<String>(24);
		}
		if(null == minuteValues){
			minuteValues = new ArrayList<String>(2);
		}
		dayValues.clear();
		hourValues.clear();
		minuteValues.clear();
		// Days run 0..89 and hours 0..23, matching the upper bound applied in loadArguments.
		for(int i = 0; i < 90; i++){
			if(i < 24) hourValues.add(i + "");
			dayValues.add(i + "");
		}
		updateMinuteValues(days != 0 || hours != 0);
		bindPickerData();		
	}
	
	/**
	 * Each index is found by matching the field's decimal string, and a miss falls back to index
	 * 0. For example, minutes 0 gives "0", which does not match "00", but the fallback still
	 * selects "00".
	 */
	private void bindPickerData(){
		int daySelected = dayValues.indexOf(days + "");
		daySelected = daySelected < 0 ? 0 : daySelected;
		int hourSelected = hourValues.indexOf(hours + "");
		hourSelected = hourSelected < 0 ? 0 : hourSelected;
		int minuteSelected = minuteValues.indexOf(minutes + "");
		minuteSelected = minuteSelected < 0 ? 0 : minuteSelected;
		dayPicker.setData(dayValues, daySelected);
		hourPicker.setData(hourValues, hourSelected);
		minutePicker.setData(minuteValues, minuteSelected);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_onekey_saving_cancel:
			dismiss();
			break;
		case R.id.tv_onekey_saving_finish:
			if(null != listener){
				// For example, 1 day, 2 hours and 30 minutes give 86400 + 7200 + 1800 = 95400. The
				// largest pickable value, 89 days 23 hours 30 minutes, still fits in an int.
				listener.onDurationSelected(days * 24 * 60 * 60 + hours * 60 * 60 + minutes * 60);
			}
			dismiss();
			break;
		}
	}

	@Override
	protected void loadArguments() {
        setCancelable(true);
		if(getArguments() != null){
			long seconds = getArguments().getLong("sec");
			// Inputs below 30 minutes are raised to 1800, so a missing or zero "sec" opens at 0
			// days, 0 hours, 30 minutes.
			if(seconds < 1800) seconds = 1800;
			if(seconds > 7775999) seconds = 7775999;	// 不大于90 * 24 * 3600 - 1 秒
			// Worked split of 95400: 95400 / 86400 = 1 day, 9000 left gives 2 hours, and 95400 %
			// 3600 = 1800 gives 30 minutes.
			days = (int) (seconds / (24 * 3600));
			hours = (int) (seconds % (24 * 3600) / 3600);
			minutes = (int) (seconds % 3600 / 60);
		}
	}
	
	private void bindViews(View view) {
		TextView cancelView = (TextView) view.findViewById(R.id.tv_onekey_saving_cancel);
		TextView finishView = (TextView) view.findViewById(R.id.tv_onekey_saving_finish);
		cancelView.setOnClickListener(this);
		finishView.setOnClickListener(this);
		dayPicker = (CustomNumberPickerView) view.findViewById(R.id.cnv_onekey_saving_day);
		hourPicker = (CustomNumberPickerView) view.findViewById(R.id.cnv_onekey_saving_hour);
		minutePicker = (CustomNumberPickerView) view.findViewById(R.id.cnv_onekey_saving_min);
		dayPicker.setOnSelectListener(new CustomNumberPickerView.OnSelectListener() {
			@Override
			public void onSelect(String number) {
				try {
					days = Integer.parseInt(number);
				} catch (NumberFormatException e) {
					days = 0;
				}
				// A day change can add or remove "00", so the minute list is rebuilt and the
				// current minutes are reselected, falling back to the first entry.
				updateMinuteValues(days != 0 || hours != 0);
				int daySelected = minuteValues.indexOf(minutes + "");
				daySelected = daySelected < 0 ? 0 : daySelected;
				minutePicker.setData(minuteValues, daySelected);
			}
		});
		hourPicker.setOnSelectListener(new CustomNumberPickerView.OnSelectListener() {
			@Override
			public void onSelect(String number) {
				try {
					hours = Integer.parseInt(number);
				} catch (NumberFormatException e) {
					// An unparsable hour falls back to 1, which keeps both "00" and "30" available
					// in the minute list.
					hours = 1;
				}
				updateMinuteValues(days != 0 || hours != 0);
				int daySelected = minuteValues.indexOf(minutes + "");
				daySelected = daySelected < 0 ? 0 : daySelected;
				minutePicker.setData(minuteValues, daySelected);
			}
		});
		minutePicker.setOnSelectListener(new CustomNumberPickerView.OnSelectListener() {
			@Override
			public void onSelect(String number) {
				try {
					minutes = Integer.parseInt(number);
				} catch (NumberFormatException e) {
					minutes = 0;
				}
			}
		});
	}
	
	@Override
	protected void initViews(View view) {
		// bindViews must run first, because resetFragmentFlags calls setData on the picker fields
		// that bindViews looks up.
		bindViews(view);
		resetFragmentFlags();
	}
	
	/**
	 * The value is stored under "sec", the key loadArguments reads back.
	 */
	public static DurationPickerDialog newInstance(long sec){
		DurationPickerDialog fragment = new DurationPickerDialog();
		Bundle args = new Bundle();
		args.putLong("sec", sec);
		fragment.setArguments(args);
		return fragment;
	}
	
	public void setListener(OnDurationSelectedListener listener){
		this.listener = listener;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_onekey_saving_time;
	}

	@Override
	protected int getGravity() {
		return Gravity.BOTTOM;
	}

	@Override
	protected double getHeightRatio() {
		return 0.275;
	}

	@Override
	protected double getWidthRatio() {
		return 1.0;
	}

	public interface OnDurationSelectedListener{
		void onDurationSelected(long duration);
	}
}
