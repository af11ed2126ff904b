/*
 * Device-status filter over two choices, online and offline, built on BaseFilterView. Items and
 * checked items are compared by their code rather than object identity. Display text is a fixed
 * label chosen from the state.
 */
package com.cydalin.ui.device.view;

import android.content.Context;
import android.util.AttributeSet;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备状态过滤器
 */
public class StatusFilterView extends BaseFilterView<DeviceConnectState>{

	public StatusFilterView(Context context) {
		super(context);
	}

	public StatusFilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onItemUnchecked(DeviceConnectState mode) {
		// Scans the whole list and removes only the last entry with a matching code. Earlier
		// duplicates stay, and no match leaves the list unchanged.
		int removeIndex = -1;
		for (int i = 0; i < checkedItems.size(); i++){
			if (mode.getCode() == checkedItems.get(i).getCode()){
				removeIndex = i;
			}
		}
		if (removeIndex != -1){
			checkedItems.remove(removeIndex);
		}
	}

	@Override
	public int getTitleName() {
		return R.string.dev_list_status_filer;
	}

	@Override
	public String getItemText(int position) {
		// Only Connected is labelled online; any other state shows the offline label.
		if (items == null || items.isEmpty()){
			return "";
		}
		if (items.get(position).equals(DeviceConnectState.Connected)){
			return ResourceUtils.getString(R.string.global_dev_online);
		}else{
			return ResourceUtils.getString(R.string.global_dev_offline);
		}
	}

	@Override
	public boolean isItemChecked(int position) {
		if (checkedItems == null || checkedItems.isEmpty()){
			return false;
		}

		DeviceConnectState connectState = getItem(position);
		// A match means the same code, so a different object with that code still counts as
		// checked.
		for (DeviceConnectState state : checkedItems){
			if (state.getCode() == connectState.getCode()){
				return true;
			}
		}
		return false;
	}

	@Override
	public List<DeviceConnectState> getItemList() {
		// A new list is built on each call, always Connected then Disconnected.
		List<DeviceConnectState> states = new ArrayList<>();
		states.add(DeviceConnectState.Connected);
		states.add(DeviceConnectState.Disconnected);
		return states;
	}
}
