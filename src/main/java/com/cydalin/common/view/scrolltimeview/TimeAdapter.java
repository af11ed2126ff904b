/*
 * Supplies the rows for one wheel: 24 hour labels or 60 minute labels, written as plain unpadded
 * numbers. ScrollTimeView parses these labels back into ints and also checks isHour to choose its
 * unit label.
 */
package com.cydalin.common.view.scrolltimeview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cydalin.spotmau.R;

public class TimeAdapter extends ScrollTimeView.Adapter {

	private LayoutInflater mInflater;

	private String[] timeAry;
	boolean isHour = true;

	public TimeAdapter(Context context, boolean isHour) {
		this.isHour = isHour;
		if(isHour){
			timeAry = new String[24];
			for(int i = 0; i < 24; i++){
				timeAry[i] = i+"";
			}
		}else{
			timeAry = new String[60];
			for(int i = 0; i < 60; i++){
				timeAry[i] = i+"";
			}
		}
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(ScrollTimeView parent, int pos) {
		// Inflates a new row on every call, without reusing views, because the wheel keeps
		// creating rows as it rotates.
		View view = mInflater.inflate(R.layout.scrolltime_item_time, null);
		TextView tvName = (TextView) view.findViewById(R.id.id_title);
		// pos must lie between 0 and getCount()-1; ScrollTimeView only passes values taken from
		// existing row tags or from its fill loop.
		tvName.setText(timeAry[pos]);
		return view;
	}

	@Override
	public int getCount() {
		return timeAry.length;
	}
	
	public boolean isHour(){
		return isHour;
	}

}
