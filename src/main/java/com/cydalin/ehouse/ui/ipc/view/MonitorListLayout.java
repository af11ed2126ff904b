/*
 * Lays out camera rows vertically and keeps an add-device button as the last child. Rows are
 * inflated by createItem, added with an 8 px gap after the first camera row, and bound with
 * bindIPC only once they are attached. Rows are found by comparing IPC ids. The hosting screen
 * drives the lifecycle: pauseItems and hideItems unregister listeners, hide surfaces and stop
 * streams, and resumeItems reverses that. As each row's MonitorItemListener, onItemSelected leaves
 * at most one control panel open.
 */
package com.cydalin.ehouse.ui.ipc.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.cydalin.business.device.ipc.IPCManager;
import com.cydalin.business.device.ipc.bean.IPCTutk;
import com.cydalin.common.util.Logger;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.ehouse.ui.device.view.AddDeviceButton;

import java.util.ArrayList;
import java.util.List;

public class MonitorListLayout extends LinearLayout implements MonitorItemListener {

	private AddDeviceButton addButton;

	public MonitorListLayout(Context context) {
		super(context);
	}

	public MonitorListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MonitorListLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Matches rows by IPC id, not by object identity, so a new IPCTutk instance for the same
	 * device still finds its row. Returns -1 for null or no match; the result is a child index,
	 * which also counts the add button.
	 */
	private int indexOfIPC(IPCTutk ipc) {
		if (ipc == null)
			return -1;

		final int count = getChildCount();
		for (int index = 0; index < count; index++) {
			View v = getChildAt(index);
			if (v instanceof MonitorListItem) {
				MonitorListItem item = (MonitorListItem) v;
				if (item.getIPC() != null && item.getIPC().id.equals(ipc.id)) {
					return index;
				}
			}
		}
		return -1;
	}

	/**
	 * Creates the button on first use, then removes it and adds it again so it always ends up
	 * after the newest row.
	 */
	private void refreshAddButton() {
		if (null == addButton) {
			addButton = new AddDeviceButton(getContext(), 2);
		}
		removeView(addButton);
		addView(addButton);
	}

	@SuppressLint("InflateParams")
	public MonitorListItem createItem(LayoutInflater inflater, IPCTutk ipc) {
		if (null != ipc) {
			MonitorListItem item = (MonitorListItem) inflater.inflate(2130903151, null, false);
			item.setOnMonitorItemListener(this);
			return item;
		}

		return null;
	}

	/**
	 * Listeners are registered before resumePlayback so the status it triggers reaches each row.
	 */
	public void resumeItems() {
		Logger.info("IPCTutk", "ipc deal will show---list");
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View v = getChildAt(i);
			if (v instanceof MonitorListItem) {
				MonitorListItem item = (MonitorListItem) v;
				item.registerListeners();
				item.setMonitorVisibility(true);
				item.resumePlayback();
			}
		}
	}

	public void addItem(IPCTutk ipc) {
		if (indexOfIPC(ipc) < 0) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			MonitorListItem item = createItem(inflater, ipc);

			// Only camera rows are counted, not the add button. Every row after the first camera
			// row gets an 8 px top margin.
			if (!getIPCList().isEmpty()) {
				LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				lp.topMargin = 8;
				addView(item, lp);
			} else {
				addView(item);
			}
			// Bound after addView because applyAspectSize in bindIPC needs the layout params the
			// parent assigned.
			item.bindIPC(ipc);

			refreshAddButton();
		}
	}

	// 单击监控触发
	@Override
	public void onItemSelected(IPCTutk ipc, MonitorListItem selectedItem) {
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View v = getChildAt(i);
			if (v instanceof MonitorListItem) {
				MonitorListItem item = (MonitorListItem) v;
				item.toggleControls(item == selectedItem);
			}
		}
	}

	public void updateDevice(Device device) {
		if (device instanceof IPCTutk) {
			IPCTutk ipc = (IPCTutk) device;
			int index = indexOfIPC(ipc);
			if (index >= 0) {
				View v = getChildAt(index);
				if (v instanceof MonitorListItem) {
					MonitorListItem item = (MonitorListItem) v;
					item.refreshName(device);
				}
			}
		}
	}

	/**
	 * The device is cast to IPCTutk; state and msg are not used, because the row reads the state
	 * from its own camera.
	 */
	public void onConnectStateChanged(Device device, DeviceConnectState state, String msg) {
		IPCTutk ipc = (IPCTutk) device;
		int index = indexOfIPC(ipc);
		if (index >= 0) {
			View v = getChildAt(index);
			if (v instanceof MonitorListItem) {
				MonitorListItem item = (MonitorListItem) v;
				item.refreshConnectState();
			}
		}
	}

	/**
	 * Appends rows without clearing old ones or checking for duplicates. The margin follows the
	 * position in the input list, so for [light, camA] camA sits at i = 1 and still gets the 8 px
	 * margin as the first row.
	 */
	public void setDevices(List<Device> devices) {
		if (devices != null && !devices.isEmpty()) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			for (int i = 0; i < devices.size(); i++) {
				Device device = devices.get(i);
				if (device instanceof IPCTutk) {
					IPCTutk ipc = (IPCTutk) device;
					MonitorListItem item = createItem(inflater, ipc);
					if (null != item) {
						if (i == 0) {
							addView(item);
						} else {
							LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							lp.topMargin = 8;
							addView(item, lp);
						}
						item.bindIPC(ipc);
					}
				}
			}

			refreshAddButton();
		}
	}

	/**
	 * Unlike pauseItems, the camera that IPCManager reports as current keeps streaming; only its
	 * surface is hidden.
	 */
	public void hideItems() {
		Logger.info("IPCTutk", "ipc deal will hide---list");
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View v = getChildAt(i);
			if (v instanceof MonitorListItem) {
				MonitorListItem item = (MonitorListItem) v;
				item.unregisterListeners();
				item.setMonitorVisibility(false);

				if (item.getIPC() != IPCManager.getInstance().getCurrentIPC()) {
					item.stopAndSnapshot();
				}
			}
		}
	}

	/**
	 * Stops and snapshots before unregistering, so the status changes from stopping still reach
	 * the row.
	 */
	public void removeItem(IPCTutk ipc) {
		int index = indexOfIPC(ipc);
		if (index >= 0) {
			MonitorListItem mlv = (MonitorListItem) getChildAt(index);
			mlv.stopAndSnapshot();
			mlv.unregisterListeners();

			removeView(mlv);
		}
	}

	public void pauseItems() {
		Logger.info("IPCTutk", "ipc deal will pause---list");

		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View v = getChildAt(i);
			if (v instanceof MonitorListItem) {
				MonitorListItem item = (MonitorListItem) v;
				item.unregisterListeners();
				item.setMonitorVisibility(false);
				item.stopAndSnapshot();
			}

		}
	}

	/**
	 * Copies the camera list first, because each removeItem shifts the child indices.
	 */
	public void removeAllItems() {
		final List<IPCTutk> ipcList = getIPCList();
		for (IPCTutk ipc : ipcList) {
			removeItem(ipc);
		}
	}

	/**
	 * Counts every child, including the add button once it has been added.
	 */
	public int getCountOfMonitorItemViews() {
		return getChildCount();
	}

	public List<IPCTutk> getIPCList() {
		final int count = getChildCount();
		List<IPCTutk> ipcList = new ArrayList<IPCTutk>(count);
		for (int i = 0; i < count; i++) {
			View v = getChildAt(i);
			if (v instanceof MonitorListItem) {
				MonitorListItem item = (MonitorListItem) v;
				if (item.getIPC() != null)
					ipcList.add(item.getIPC());
			}
		}

		return ipcList;
	}
}
