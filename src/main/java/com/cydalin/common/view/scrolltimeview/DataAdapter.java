/*
 * Supplies item views for the scroll picker from a fixed string array, built from a stepped number
 * range with a suffix or copied from a given array.
 */
package com.cydalin.common.view.scrolltimeview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cydalin.spotmau.R;

public class DataAdapter extends Adapter {
	private LayoutInflater mInflater;
	boolean isHour = true;
	private String[] dataAry;

	public DataAdapter(Context context, int start, int end, int offset, String union) {
		// Holds start, start + offset, and so on up to end, for example start 0, end 55 and offset
		// 5 give 12 entries; offset must be positive.
		dataAry = new String[(end - start) / offset + 1];
		for (int j = 0, i = start; i <= end; i += offset, j++) {
			dataAry[j] = i + union;
		}
		mInflater = LayoutInflater.from(context);
	}

	public DataAdapter(Context context, String[] value) {
		dataAry = new String[value.length];
		System.arraycopy(value, 0, dataAry, 0, value.length);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(View convertView, int position) {

		// A new row is inflated on every call, and a position outside the array leaves its title
		// as inflated.
		convertView = mInflater.inflate(R.layout.scrolltime_item_time, null);
		TextView tvName = (TextView) convertView.findViewById(R.id.id_title);
		try {
			tvName.setText(dataAry[position]);
		} catch (Exception e) {

		}

		return convertView;
	}

	@Override
	public int getCount() {
		return dataAry.length;
	}

	public boolean isHour() {
		return isHour;
	}
}
