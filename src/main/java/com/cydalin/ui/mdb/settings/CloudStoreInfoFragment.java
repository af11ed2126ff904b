/*
 * Shows a device's storage page: the current cloud package with title, icon and validity, a
 * device-storage usage bar and an SD-card usage bar with a format button. initViews creates a
 * StoragePresenter bound to this fragment, wires the clicks and calls start. The public update
 * methods redraw the page from the figures they are given. Tapping the SD-card button calls the
 * presenter's showFormatConfirm, and confirming the format dialog calls formatSdCard. onDestroy
 * detaches the presenter, so it relies on initViews having created it.
 */
package com.cydalin.ui.mdb.settings;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.business.cloudstore.model.DeviceCloudStoreInfo;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.mdb.capability.ProductCapability;
import com.cydalin.ui.mdb.presenter.StoragePresenter;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.SettingItemView;

public class CloudStoreInfoFragment extends BaseMdbConfigFragment implements View.OnClickListener {
	/**
	 * Created on first use by showFormatDialog and reused for later calls.
	 */
	private CustomDialog formatDialog;

	private ImageView coverIcon;
	private TextView titleView;
	private TextView dayView;
	private TextView timeView;
	private TextView storeTitleView;
	private SettingItemView externalStorageItem;
	private SettingItemView externalSdcardItem;
	private RelativeLayout cloudLayout;
	/**
	 * Stays null until initViews and is reused if initViews runs again.
	 */
	StoragePresenter storagePresenter;

	/**
	 * Puts the id into the fragment arguments under the key "deviceId".
	 */
	public static CloudStoreInfoFragment newInstance(String deviceID) {
		CloudStoreInfoFragment f = new CloudStoreInfoFragment();
		Bundle args = new Bundle();
		args.putString("deviceId", deviceID);
		f.setArguments(args);
		return f;
	}

	public void showFormatDialog() {
		// Built once and reused. The callback reads storagePresenter when clicked, not when the dialog
		// is built.
		if (null == formatDialog) {
			formatDialog = new CustomDialog(getContext());
			formatDialog.setMessage(getString(R.string.ipc_setting_format_tips));
			formatDialog.setButtonTexts(getString(R.string.common_cancel), getString(R.string.common_ok));
			formatDialog.setDialogCallback(new CustomDialog.DialogCallback() {
				@Override
				public void DialogsCallBack(CustomDialog.ButtonType type, CustomDialog dialog) {
					switch (type) {
					case leftButton:
						dialog.dismiss();
						break;
					case rightButton:
						// Only the right, confirming button formats the card; the left one only
						// closes the dialog.
						storagePresenter.formatSdCard();
						dialog.dismiss();
						break;
					}
				}
			});
		}

		formatDialog.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs after the parent's teardown, and storagePresenter must have been set by initViews
		// or this throws.
		storagePresenter.detachView();
	}

	/**
	 * 更新SD卡信息
	 *
	 * @param percentage
	 * @param tips
	 * @param isShow
	 * @param isOnline
	 */
	public void updateSdcardState(int percentage, String tips, boolean isShow, boolean isOnline) {
		// When shown, the progress row replaces the content text, and the button drops to 40%
		// opacity while offline. A percentage of 0 or more moves the bar. A negative one shows
		// tips instead, or changes nothing if tips is null. Example: (-1, "x", true, false) leaves
		// the bar as it was, shows "x" and dims the button.
		if (isShow) {
			externalSdcardItem.setVisibility(View.VISIBLE);
			storeTitleView.setVisibility(View.VISIBLE);
			externalSdcardItem.getProgressButton().setVisibility(View.VISIBLE);
			externalSdcardItem.getProgressView().setVisibility(View.VISIBLE);
			externalSdcardItem.getContentTextView().setVisibility(View.GONE);
			externalSdcardItem.getProgressButton().setAlpha(isOnline ? 1F : 0.4F);
			if (percentage >= 0) {
				externalSdcardItem.getProgressBar().setProgress(percentage);
			} else if (null != tips) {
				externalSdcardItem.getProgressTextView().setText(tips);
			}
		} else {
			externalSdcardItem.setVisibility(View.GONE);
			// The section title is hidden only when the device reports no SD card.
			if(!device.hasSdCard()){
				storeTitleView.setVisibility(View.GONE);
			}
		}
	}

	public boolean isCloudEnabled() {
		// Gives false when there is no activity, otherwise the activity's isLoadingShown result;
		// no cloud data is checked.
		return activity != null && activity.isLoadingShown();
	}

	@Override
	public void initViews(View v) {
		if (null == storagePresenter) {
			// The looked-up device is cast to MdbIpcDevice, so a device of another type here
			// throws ClassCastException.
			storagePresenter = new StoragePresenter(this, new ProductCapability((MdbIpcDevice) DeviceCenter.getInstance().getDevice(deviceId)));
		}
		setPresenter(storagePresenter);
		coverIcon = (ImageView) v.findViewById(R.id.iv_cloudssel_now_icon);
		titleView = (TextView) v.findViewById(R.id.tv_cloudssel_now_title);
		dayView = (TextView) v.findViewById(R.id.tv_cloudssel_now_day);
		timeView = (TextView) v.findViewById(R.id.tv_cloudssel_now_time);
		storeTitleView = (TextView) v.findViewById(R.id.tv_store_title);
		externalStorageItem = (SettingItemView) v.findViewById(R.id.mdb_siv_setting_external_storage);
		externalSdcardItem = (SettingItemView) v.findViewById(R.id.mdb_siv_setting_external_sdcard);

		// The format button appears only for devices that report an SD card.
		externalSdcardItem.getProgressButton().setVisibility(device.hasSdCard() ? View.VISIBLE : View.GONE);
		externalSdcardItem.getProgressButton().setClickable(true);
		externalSdcardItem.getProgressButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				storagePresenter.showFormatConfirm();
			}
		});
		cloudLayout = (RelativeLayout) v.findViewById(R.id.cloudssel_layout);
		cloudLayout.setOnClickListener(this);

		// 有外部存储时显示
		externalStorageItem.getProgressButton().setVisibility(View.GONE);
		if (!device.hasSdCard()) {
			externalStorageItem.setVisibility(View.GONE);
		}

		// 设置进度条margin
		View progress_view1 = externalStorageItem.getProgressView();
		View progress_view2 = externalSdcardItem.getProgressView();
		// One params object, copied from the first view's params, gets 30-pixel side margins and
		// is set on both progress views, so they share the same instance.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(progress_view1.getLayoutParams());
		params.setMargins(30, 0, 30, 0);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		progress_view1.setLayoutParams(params);
		progress_view2.setLayoutParams(params);

		View tipsLayout = v.findViewById(R.id.layout_tips);
		// The tips block follows the same SD-card rule as the format button.
		tipsLayout.setVisibility(device.hasSdCard() ? View.VISIBLE : View.GONE);

		// 检查外部存储
		storagePresenter.start();

	}

	/**
	 * 更新储存状态
	 * 
	 * @param percentage
	 */
	public void updateStorageProgress(int percentage, String tips) {
		// Here the bar moves only for a percentage above 0, unlike the SD-card row's >= 0. So (0,
		// "t") shows "t", and (0, null) changes nothing.
		if (percentage > 0) {
			externalStorageItem.getProgressBar().setProgress(percentage);
		} else if (null != tips) {
			externalStorageItem.getProgressTextView().setText(tips);
		}
	}

	/**
	 * TargetApi only affects lint checks; the body calls no API that needs level 18.
	 */
	@TargetApi(18)
	@Override
	public void onClick(View v) {
		// Only the cloud package row is handled. It opens the cloud store page for this device and
		// reports one usage event tagged with the product id.
		if (v.getId() == R.id.cloudssel_layout) {
			AppNavigator.openCloudStoreDevice(getContext(), device.id);
			UsageReporter.reportAppBehavior("device-memory", "device-memory-free",
					String.valueOf(device.productId), 1, null);
		}
	}

	/**
	 * Swaps the progress row for the "empty" text, the reverse of the isShow branch in
	 * updateSdcardState.
	 */
	public void showSdcardEmpty() {
		externalSdcardItem.setVisibility(View.VISIBLE);
		externalSdcardItem.getProgressButton().setVisibility(View.GONE);
		externalSdcardItem.getContentTextView().setVisibility(View.VISIBLE);
		externalSdcardItem.getContentTextView().setText(R.string.ipc_setting_sdcard_empty);
		externalSdcardItem.getProgressView().setVisibility(View.GONE);
	}

	public void showCloudPackage(DeviceCloudStoreInfo deviceCloudStoreInfo) {

		// The period is formatted into the localized day title whatever the package type.
		dayView.setText(ResourceUtils.getFormattedString(R.string.clouds_select_period_title, deviceCloudStoreInfo.period));
		// 对比设置时间显示
		timeView.setVisibility(View.VISIBLE);
		// The type is compared by calling equals on it, so a null type throws here. "vip" and
		// "gift" get dated or "always" text, and any other type is treated as free.
		if (deviceCloudStoreInfo.type.equals("vip")) {
			if (deviceCloudStoreInfo.isForeverEffectPackage()) {
				timeView.setText("(" + ResourceUtils.getString(R.string.clouds_select_always_hint) + ")");
			} else {
				// Each timestamp keeps only the text before its first "T", so an ISO-style
				// date-time shows as its date, giving "(start/end)".
				timeView.setText("(" + deviceCloudStoreInfo.start_time.split("T")[0] + "/" + deviceCloudStoreInfo.end_time.split("T")[0] + ")");
			}
			titleView.setText(ResourceUtils.getString(R.string.clouds_select_cur_pay));
			coverIcon.setImageResource(R.drawable.personal_cloudstore_service_vip);
		} else if (deviceCloudStoreInfo.type.equals("gift")) {
			titleView.setText(ResourceUtils.getString(R.string.clouds_select_gift_package));
			if (deviceCloudStoreInfo.isForeverEffectPackage()) {
				timeView.setText("(" + ResourceUtils.getString(R.string.clouds_select_always_hint) + ")");
			} else {
				timeView.setText("(" + deviceCloudStoreInfo.start_time.split("T")[0] + "/" + deviceCloudStoreInfo.end_time.split("T")[0] + ")");
			}
			coverIcon.setImageResource(R.drawable.personal_cloudstore_service);
		} else {
			// 免费套餐
			titleView.setText(ResourceUtils.getString(R.string.clouds_select_cur_free));
			// The free package shows the "always" hint without the brackets used in the other two
			// branches.
			timeView.setText(ResourceUtils.getString(R.string.clouds_select_always_hint));
			coverIcon.setImageResource(R.drawable.personal_cloudstore_service);
		}
	}

	@Override
	public int getLayoutResId() {
		return R.layout.mdb_store_info_fragment;
	}
}
