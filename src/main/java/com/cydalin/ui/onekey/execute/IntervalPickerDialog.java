/*
 * A bottom-anchored dialog with a single picker offering 10, 20 or 30 seconds. loadArguments snaps
 * the "sec" argument to one of those three values, and initViews binds the picker and selects that
 * value. Picking updates the seconds field. Finish reports it to the listener with a minute value
 * of 0 and dismisses.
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

public class IntervalPickerDialog extends BaseAlertDialogFragment implements View.OnClickListener {

	/**
	 * Holds one of 10, 20 or 30 once loadArguments or the picker callback has set it.
	 */
	private int seconds;
	private OnIntervalSelectedListener listener;
	
	private CustomNumberPickerView picker;
	
	private ArrayList<String> secondValues;
	

	private void resetFragmentFlags(){
		if(null == secondValues){
			secondValues = new ArrayList<String>(3);
		}
		secondValues.clear();
		secondValues.add("10");
		secondValues.add("20");
		secondValues.add("30");
		// After the rounding in loadArguments, seconds always matches one of these three entries.
		int selected = secondValues.indexOf(seconds + "");
		picker.setData(secondValues, selected);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_onekey_mdb_time_cancel:
			dismiss();
			break;
		case R.id.tv_onekey_mdb_time_finish:
			if(null != listener){
				// The minute argument is always 0 here; only seconds carry the choice.
				listener.onIntervalSelected(0, seconds);
			}
			dismiss();
			break;
		}
	}

	@Override
	protected void loadArguments() {
        setCancelable(true);
		if(getArguments() != null){
			seconds = getArguments().getInt("sec");
			// Snapping examples: 0 or 10 gives 10, 15 or 25 gives 20, and 30 or above gives 30. A
			// missing "sec" reads as 0 and becomes 10.
			if (seconds <= 10) {
				seconds = 10;
			} else if (seconds >= 30) {
				seconds = 30;
			} else {
				seconds = 20;
			}
		}
	}
	
	public void setListener(OnIntervalSelectedListener listener){
		this.listener = listener;
	}
	
	private void bindViews(View view) {
		TextView cancelView = (TextView) view.findViewById(R.id.tv_onekey_mdb_time_cancel);
		TextView finishView = (TextView) view.findViewById(R.id.tv_onekey_mdb_time_finish);
		picker = (CustomNumberPickerView) view.findViewById(R.id.cnv_onekey_mdb_sec);
		cancelView.setOnClickListener(this);
		finishView.setOnClickListener(this);
		picker.setOnSelectListener(new CustomNumberPickerView.OnSelectListener() {
			@Override
			public void onSelect(String number) {
				try {
					seconds = Integer.parseInt(number);
				} catch (NumberFormatException e) {
					// An unparsable entry falls back to 10, the first option in the list.
					seconds = 10;
				}
			}
		});
	}
	
	@Override
	protected void initViews(View view) {
		bindViews(view);
		// bindViews must run first, because resetFragmentFlags calls setData on the picker that
		// bindViews looks up.
		resetFragmentFlags();
	}
	
	/**
	 * Only sec goes into the arguments, under the "sec" key that loadArguments reads.
	 */
	public static IntervalPickerDialog newInstance(int minute, int sec){
		IntervalPickerDialog fragment = new IntervalPickerDialog();
		Bundle args = new Bundle();
		args.putInt("sec", sec);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_onekey_video_time;
	}

	@Override
	protected int getGravity() {
		return Gravity.BOTTOM;
	}

	@Override
	protected double getHeightRatio() {
		return 0.391;
	}

	@Override
	protected double getWidthRatio() {
		return 1.0;
	}
	
	public interface OnIntervalSelectedListener{
		void onIntervalSelected(int min, int sec);
	}
}
