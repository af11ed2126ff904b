package com.cydalin.ui.usr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceBase;

import java.util.List;

/**
 * The per-device alert list: a String is a section title (MsgAlertCustomTagItem), a device a row
 * with its follow switch (MsgAlertCustomListItem). The control section comes first, its devices
 * right after its title.
 */
public class DeviceAlertAdapter extends BaseAdapter {
	private static final int TYPE_TAG = 0;
	private static final int TYPE_DEVICE = 1;

	private final LayoutInflater inflater;
	private List<Object> items;
	private int controlCount;

	public DeviceAlertAdapter(Context context, List<Object> items) {
		inflater = LayoutInflater.from(context);
		this.items = items;
	}

	/**
	 * controlCount is the number of control devices, which follow the title at position 0.
	 */
	public void setData(List<Object> items, int controlCount) {
		this.items = items;
		this.controlCount = controlCount;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position) instanceof String ? TYPE_TAG : TYPE_DEVICE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object item = getItem(position);
		if (getItemViewType(position) == TYPE_TAG) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.msg_alert_custom_tag_item, parent, false);
			}
			((MsgAlertCustomTagItem) convertView).setLabelText((String) item);
		} else {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.msg_alert_custom_list_item, parent, false);
			}
			MsgAlertCustomListItem row = (MsgAlertCustomListItem) convertView;
			row.reset();
			// The last control row is followed by the sensor title when sensors are listed.
			boolean beforeTag = controlCount > 0 && position == controlCount && position + 1 < getCount();
			row.bind((DeviceBase) item, position == getCount() - 1, beforeTag);
		}
		return convertView;
	}
}
