/*
 * A list row for a camera device that shows a snapshot image and the device name. When its
 * DeviceItem is selected, a bar of play, playback and setting buttons replaces the name.
 * onFinishInflate must run before bind, because bind and the selection toggle use the child views
 * it looks up without null checks. Each button opens another screen for the bound device, so bind
 * must have run before any button is tapped.
 */
package com.cydalin.ehouse.ui.ipc.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.cydalin.business.device.ipc.bean.YooseeIPC;
import com.cydalin.business.device.ipc.data.Contact;
import com.cydalin.common.OnCallback;
import com.cydalin.common.util.LogUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.hal.bean.SecureData;
import com.cydalin.ehouse.ui.device.adapter.DeviceItemHandler;
import com.cydalin.ehouse.ui.device.bean.DeviceItem;
import com.cydalin.ehouse.ui.ipc.activity.IPCSettingActivity;
import com.cydalin.ehouse.ui.ipc.activity.PlaybackListActivity;
import com.cydalin.ehouse.ui.ipc.utils.IPCUtils;
import com.cydalin.main.ActivitySwitching;
import com.cydalin.spotmau.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MonitorListItem extends RelativeLayout {
	private static final String TAG = "MonitorListItem";
	private ImageView mMonitorImgView;
	private TextView mDevNameView;
	private DeviceItem mDeviceItem;
	private LinearLayout mHandleLayout;
	private TextView mPlayTV, mPlayBackTV, mSettingTV;

	public MonitorListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MonitorListItem(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mMonitorImgView = (ImageView) findViewById(R.id.monitor_dev_icon);
		mDevNameView = (TextView) this.findViewById(R.id.monitor_dev_name);
		// Drawable alpha runs from 0 to 255, so the backgrounds of the name and the button bar are
		// drawn partly transparent over the image.
		mDevNameView.getBackground().setAlpha(50);
		mHandleLayout = (LinearLayout) this
				.findViewById(R.id.monitor_handle_layout);
		mHandleLayout.getBackground().setAlpha(90);
		mPlayTV = (TextView) findViewById(R.id.tv_monitor_play);
		mPlayTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				play();
			}
		});
		mPlayBackTV = (TextView) findViewById(R.id.tv_monitor_playback);
		mPlayBackTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				playBack();
			}
		});
		mSettingTV = (TextView) findViewById(R.id.tv_monitor_setting);
		mSettingTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setting();
			}
		});
	}

	public void bind(DeviceItem devItem) {
		mDeviceItem = devItem;
		// Visibility follows the item's stored flag, so a recycled row shows the state of its new
		// item rather than the previous one.
		onItemSelectedChanged(mDeviceItem.selected);
		LogUtils.d(TAG, "MonitorListItem: devItem=" + devItem);

		if (mDevNameView != null) {
			mDevNameView.setTextColor(ResourceUtils
					.getResourcesColor(R.color.white));
			mDevNameView.setText(DeviceItemHandler.getDeviceName(devItem.device));
		}
		
		showIpcImg();
	}
	
	private void showIpcImg() {
		if(mMonitorImgView != null) {
			// Memory and disk caching are both off, so each bind reads the file again and picks up
			// a newer snapshot written to the same path; a missing or unreadable file falls back
			// to the default video image.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
	        											.cacheInMemory(false)
	        											.cacheOnDisk(false)
	        											.considerExifParams(true)
	        											.showImageForEmptyUri(R.drawable.video_default)//url 空或无效时
	        											.showImageOnFail(R.drawable.video_default)//加载失败时显示
	        											.build();
			// IPCUtils derives the path from the device id, and the path is wrapped as a file URI
			// for the image loader.
			String imgPath = IPCUtils.getTempHeadBitmapPath(mDeviceItem.device.id);
	        ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(imgPath), mMonitorImgView, options);
		}
	}

	public void onItemClicked() {
		// Flips the flag on the shared DeviceItem and updates only this row; the adapter is not
		// notified.
		mDeviceItem.selected = !mDeviceItem.selected;
		onItemSelectedChanged(mDeviceItem.selected);
	}

	private void onItemSelectedChanged(boolean isSelected) {
		if (isSelected) {
			mHandleLayout.setVisibility(View.VISIBLE);
			mDevNameView.setVisibility(View.GONE);
		} else {
			mHandleLayout.setVisibility(View.GONE);
			mDevNameView.setVisibility(View.VISIBLE);
		}
	}

	private void play() {
		// The device is cast to YooseeIPC, so this button relies on the bound device being of that
		// type.
		ActivitySwitching.startIPCMonitorActivity(getContext(), (YooseeIPC)mDeviceItem.device);
	}

	private void playBack() {
		Intent intent = new Intent(getContext(), PlaybackListActivity.class);
		// The target screen receives the device id under the key deviceId.
		intent.putExtra("deviceId", mDeviceItem.device.id);
		getContext().startActivity(intent);
	}

	private void setting() {
		Intent intent = new Intent(getContext(), IPCSettingActivity.class);
		intent.putExtra("deviceId", mDeviceItem.device.id);
		getContext().startActivity(intent);
	}

	public void onListItemClick(int p) {

	}

	private void getVideoBitmap() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File filePath = new File(Environment.getExternalStorageDirectory()
					.toString() + "screenshot" + File.separator + "tempHead"
					+ File.separator);
			File[] files = filePath.listFiles();
			if (files != null && files.length > 0) {
				List<File> list = new ArrayList<File>();
				for (File file : files) {
					if (!file.isDirectory()) {
						list.add(file);
					}
				}
			}
		}
	}

	/**
	 * Returns the cached contact. When none is cached, it starts a secure data request whose
	 * callback does nothing and returns null at once without waiting.
	 */
	private Contact getContact() {
		YooseeIPC ipcDev = (YooseeIPC) mDeviceItem.device;
		Contact contact = ipcDev.ipcContact;
		if (contact == null) {
			ipcDev.reqSecureData(null, new OnCallback<SecureData>() {

				@Override
				public void onResultCallback(int status, SecureData data) {
				}
			});
		}
		return contact;
	}
}
