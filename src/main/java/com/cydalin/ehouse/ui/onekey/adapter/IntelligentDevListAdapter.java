/*
 * Adapts a scene's list of device instructions into list rows, one row per instruction, each
 * showing the device's display name and the instruction's status text. The constructor and
 * changeData both take the list from the scene's getCmds(). getView resolves each instruction's
 * devId through DeviceCenter on every bind. The type given at construction picks one of two row
 * layouts for the adapter's whole life.
 */
package com.cydalin.ehouse.ui.onekey.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.scene.bean.ControlScene;
import com.cydalin.business.scene.bean.ControlScene.InstructionWrapper;
import com.cydalin.common.util.LogUtils;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.spotmau.R;

import java.util.ArrayList;
import java.util.List;

public class IntelligentDevListAdapter extends BaseAdapter {

	private static final String TAG = "IntelligentDevListAdapter";
	protected List<InstructionWrapper> mDeviceList;

	private LayoutInflater mFactory;
	private Context mContext;
	/**
	 * 1 selects the layout that also has an arrow image; any other value selects the check layout,
	 * where mLogo stays null.
	 */
	private int type = 1;

	public IntelligentDevListAdapter(Context context, ControlScene cs, int type) {
		this.mContext = context;
		this.mFactory = LayoutInflater.from(context);
		// A null scene gives an empty list, so getCount is 0 and no row is built.
		if (cs != null) {
			mDeviceList = cs.getCmds();
		} else {
			mDeviceList = new ArrayList<ControlScene.InstructionWrapper>();
		}
		this.type = type;
	}

	@Override
	public int getCount() {
		return mDeviceList != null ? mDeviceList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDeviceList != null ? mDeviceList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A null scene is ignored and the current rows stay; otherwise the rows are replaced and the
	 * list is redrawn.
	 */
	public void changeData(ControlScene cs) {
		if (cs != null) {
			LogUtils.d(TAG, "changeData...");
			mDeviceList = cs.getCmds();
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			if (type == 1) {
				convertView = mFactory.inflate(R.layout.adapter_intelligent_listitem, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.mLogo = (ImageView) convertView
						.findViewById(R.id.iv_intelligentitem_select_arrow);
				viewHolder.mName = (TextView) convertView
						.findViewById(R.id.tv_intelligentitem_devName);
				viewHolder.cName = (TextView) convertView
						.findViewById(R.id.tv_intelligentitem_devstatus);

			} else {
				convertView = mFactory.inflate(R.layout.adapter_intelligentcheck_listitem, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.mName = (TextView) convertView
						.findViewById(R.id.tv_intelligentitemcheck_devName);
				viewHolder.cName = (TextView) convertView
						.findViewById(R.id.tv_intelligentitemcheck_devstatus);
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		InstructionWrapper item = (InstructionWrapper) getItem(position);

		// The display name falls back in two steps: a known device with a null or empty name shows
		// its id, and an unknown devId is shown as text via String.valueOf.
		Device dev = DeviceCenter.getInstance().getDeviceById(item.devId);
		if (dev != null) {
			String name = "";
			if (dev.name != null && !dev.name.equals("")) {
				name = dev.name;
			} else {
				name = dev.id;
			}
			viewHolder.mName.setText(name);
			viewHolder.cName.setText(item.getInstructionsStatus());
		}else {
			viewHolder.mName.setText(String.valueOf(item.devId));
			viewHolder.cName.setText(item.getInstructionsStatus());
		}
		return convertView;
	}

	private class ViewHolder {
		public ImageView mLogo;
		public TextView mName;
		public TextView cName;
	}

}
