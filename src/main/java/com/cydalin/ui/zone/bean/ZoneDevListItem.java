/*
 * Holds one device row inside a zone's device list. bind fills the icon and name and greys the
 * name when the device is offline. A tap opens a control page chosen by the device's category, and
 * a long press opens a bottom popup for removing the device from the zone. The popup is created on
 * first use and reused for this row; its action asks for confirmation, then moves the device into
 * the first zone from ZoneManager while a loading dialog shows. mDevice must be set by bind before
 * any click reaches the row.
 */
package com.cydalin.ui.zone.bean;

import com.cydalin.spotmau.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalin.business.device.ipc.IpcManager;
import com.cydalin.business.device.ipc.spotmau.SpotmauDevice;
import com.cydalin.business.device.outlet.bean.Outlet;
import com.cydalin.business.family.manager.FamilyManager;
import com.cydalin.business.zone.manager.ZoneManager;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.core.hal.Zone;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.DoorlockNavigator;
import com.cydalin.ui.device.adapter.DeviceAdapterUtil;
import com.cydalin.ui.device.view.DeviceIconView;
import com.cydalin.ui.ipc.monitor.IPCSingleActivity;
import com.cydalin.ui.usr.utils.BottomListPopup;
import com.cydalin.ui.view.ButtonType;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.OnDialogButtonClickListener;

public class ZoneDevListItem extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
	private static final String TAG = "ZoneDevListItem";

	/**
	 * Set by bind and read by the click handlers and by the nested popup at removal time; null
	 * until the first bind.
	 */
	Device			mDevice;
	Context			mContext;

	/**
	 * Zone this row's list belongs to; fixed at construction and checked so the edit popup never
	 * opens for a fixed zone.
	 */
	private Zone	mGroup;
	private DeviceIconView mIconView;
	private TextView  mNameView;
	private TextView  mHandleView;

	/**
	 * Kept per holder rather than per device; the popup reads listItem.mDevice only when removal
	 * runs, so it acts on whatever device is bound at that moment.
	 */
	private ZoneDevEditPopwindow mZoneDevEditPopwindow;
	public ZoneDevListItem(Context context, View itemView, Zone group) {
		super(itemView);
		mContext = context;
		mGroup = group;
		mIconView= (DeviceIconView) itemView.findViewById(R.id.dev_icon_view);
		mNameView = (TextView) itemView.findViewById(R.id.tv_dev_name);
		mHandleView = (TextView) itemView.findViewById(R.id.tv_touch_me_hint);

		itemView.setOnClickListener(this);
		itemView.setOnLongClickListener(this);
	}

	private void showEditPopwin(View v){
		if (mZoneDevEditPopwindow ==null){
			// The context must be an Activity, since the popup is built on one; any other context
			// fails this cast.
			mZoneDevEditPopwindow = new ZoneDevEditPopwindow(this, (Activity) mContext);
		}
		mZoneDevEditPopwindow.showAtBottom(v);

	}

	public void bind(Device dev) {
		mDevice = dev;
		mIconView.setIconByDevice(dev);
		mNameView.setText(DeviceAdapterUtil.getDeviceName(mDevice));
		boolean isOffline=DeviceAdapterUtil.isOffline(dev);
		// Disabling the name view lets its style show the offline state; the icon is handled
		// separately by setIconByDevice.
		mNameView.setEnabled(!isOffline);
	}

	@Override
	public void onClick(View v) {
		CategoryType deviceCategory = mDevice.category;
		// Cameras and doorbells must be online before anything opens, outlets pick a page by USB
		// channel count, and unlisted categories do nothing.
		switch (deviceCategory){
			case IPC:
				if(!IpcManager.isOnline(mDevice)){
					// An offline camera only gets a short toast; no page opens.
					Toast.makeText(mContext, R.string.tip_ipc_offline_control, Toast.LENGTH_SHORT).show();
					return;
				} else {
					DoorlockNavigator.openIpcPage(mContext, mDevice);
				}
				break;
			case Doorbell:
				if(!IpcManager.isOnline(mDevice)){
					Toast.makeText(mContext, R.string.tip_ipc_offline_control, Toast.LENGTH_SHORT).show();
					return;
				} else {
					// The single-camera screen opens only for a SpotmauDevice; any other doorbell
					// object does nothing here.
					if (mDevice instanceof SpotmauDevice) {
						mContext.startActivity(IPCSingleActivity.newIntent(mContext, mDevice.id));
					}

				}
				break;
			case Outlet:
				// The cast treats every Outlet-category device as an Outlet. A USB channel count
				// of 2 selects the USB outlet page; 0 selects the plain outlet page.
				if (((Outlet) mDevice).getUsbChannelNumber() > 0) {
					DoorlockNavigator.openUsbOutletPage(mContext, mDevice.id);
				} else {
					DoorlockNavigator.openOutletPage(mContext, mDevice.id);
				}

				break;
			case Switcher:
				openSwitcherPage(mContext);
				break;
			case DoorLock:
				DoorlockNavigator.openDoorLockPage(mContext, mDevice.id);
				return;
			case CentralBox:
				DoorlockNavigator.openCentralBoxPage(mContext, mDevice.id);
				break;
			case SensorDoorContact:
				DoorlockNavigator.openDoorContactPage(mContext, mDevice.id);
				break;
			case SensorTemperHumidity:
				AppNavigator.openTemperHumidityDisplay(mContext, mDevice.id);
				break;
			case SensorInfrared:
				DoorlockNavigator.openInfraredSensorPage(mContext, mDevice.id);
				break;
			case LedLight:
				AppNavigator.openLedLight(mContext,mDevice.id);
				break;
			case Curtain:
				DoorlockNavigator.openCurtainPage(mContext,mDevice.id);
				break;
			default:
				break;
		}

	}

	/**
	 * Asks the navigator for a switcher intent and opens nothing when it returns null; otherwise
	 * the device id goes in as the "deviceId" extra.
	 */
	public void openSwitcherPage(Context paramContext) {
		Intent localIntent = DoorlockNavigator.getSwitcherIntent(paramContext, mDevice);
		if (localIntent != null) {
			localIntent.putExtra("deviceId", mDevice.id);
			paramContext.startActivity(localIntent);
		}
	}
	@Override
	public boolean onLongClick(View v) {
		// The popup appears only for the family owner and only for zones that ZoneManager does not
		// treat as fixed.
		if (FamilyManager.isOwner()) {
			if (!ZoneManager.getInstance().isFixedZone(mGroup)) {
				if (FamilyManager.isOwner()) {
					showEditPopwin(v);
				}
			}
		}
		// Returning true consumes the long press in every case, so no plain click follows it.
		return true;
	}

	/**
	 * dev edit popwindow in zone
	 */
	public static class ZoneDevEditPopwindow extends BottomListPopup {

		final ZoneDevListItem listItem;
		private CustomDialog mDialogRemove;
		/**
		 * Loading indicator for the move request; the cast requires the host activity to be a
		 * BaseSpotmauActivity.
		 */
		LoadingDialog mProgressUtil = new LoadingDialog((BaseSpotmauActivity) mActivity);

		public ZoneDevEditPopwindow(ZoneDevListItem listItem, Activity activity) {
			super(activity);
			this.listItem = listItem;
			initData();
		}

		/**
		 * Index 0 of ZoneManager's zone list is where removed devices go, so the list must not be
		 * empty when removal runs.
		 */
		private Zone getFixedGroup() {
			return ZoneManager.getInstance().getZones().get(0);
		}

		private void initData() {
			// Labels come from a string array resource; only position 0 has an action, and any
			// other entry just closes the popup.
			setData(mActivity.getResources().getStringArray(R.array.zone_dev_item_array));
			setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					dismiss();
					if (position == 0) {
						showConfirmDialog();
					}
				}
			});
		}

		/**
		 * Builds a new dialog on each call, replacing the one held in mDialogRemove.
		 */
		final void showConfirmDialog(){
			mDialogRemove = new CustomDialog(mActivity);
			mDialogRemove.setTitle(R.string.alert_title_prompt);
			mDialogRemove.showMessageView();
			mDialogRemove.setMessage(R.string.prompt_device_remove_from_group);
			mDialogRemove.setButtons(R.string.cancel, R.string.ok);
			mDialogRemove.setOnButtonClickListener(new OnDialogButtonClickListener() {
				@Override
				public void onButtonClick(CustomDialog dialog, ButtonType buttonType) {
					switch (buttonType) {
						case leftButton:
							dialog.cancel();
							break;
						case rightButton:
							// Closing the dialog before starting removal means the loading
							// indicator appears on its own.
							dialog.cancel();
							toRemoveDevFromZone();
							break;
						default:
							break;
					}
				}
			});
			mDialogRemove.show();
		}

		/**
		 * Removal is a move into the zone from getFixedGroup, not a delete of the device.
		 */
		final void toRemoveDevFromZone() {
			mProgressUtil.showLoading(ResourceUtils.getString(R.string.handle_in_processing));
			ZoneManager.getInstance().moveDeviceToZone(getFixedGroup(), listItem.mDevice, new ResultCallback<Boolean>() {
				@Override
				public void onResultCallback(int errorCode, Boolean obj) {
					// The loading indicator is hidden for every result; only a code other than 200
					// shows a failure toast, and success shows nothing here.
					mProgressUtil.hideLoading();
					Logger.info(TAG, "toRemoveDevFromZone:status=" + errorCode);
					if (errorCode != 200) {
						ToastUtil.show(listItem.mContext, R.string.fail_delete_device_from_zone);
					}
				}
			});
		}

	}
}
