/*
 * Hosts one door lock settings page, chosen by the "type" extra. bindViews first reads the type,
 * the title and the lock from the intent, and finishes when "deviceId" does not name a DoorLock.
 * setupTitleAndContent then sets up the title bar and adds the matching fragment into the content
 * frame. When the lock is reachable over Bluetooth or remotely, it also refreshes the lock's
 * real-time status. Activity results are passed on to that fragment.
 */
package com.cydalin.ui.doorlock.setting;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import app.base.BaseFragment;
import app.base.BasePresenter;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.ui.cbox.check.DeviceSettingFragment;
import com.cydalin.ui.doorlock.bean.DoorlockSettingType;
import com.cydalin.ui.doorlock.setting.info.DoorlockSettingInfoFragment;
import com.cydalin.ui.doorlock.setting.temppwd.TempPwdFragment;
import com.cydalin.ui.base.DoorLockPresenterContract;
import com.cydalin.ui.base.PresenterActivity;
import com.cydalin.ui.doorlock.privilege2.UserListFragment;
import com.cydalin.ui.doorlock.userlist.DoorLockUserListFragment;
import com.cydalin.ui.view.CustomTitlebar;

/**
 * 门锁设置列表界面
 */
public class DoorlockInfoActivity extends PresenterActivity {

	/**
	 * 设置类型
	 */
	private DoorlockSettingType settingType;

	private String title;

	private DoorLock doorLock;

	/**
	 * The page fragment added during setup; kept so that onActivityResult can pass results to it.
	 */
	private BaseFragment contentFragment;

	private boolean readIntentArgs() {
		// A missing "type" extra is read as 0 and mapped through DoorlockSettingType.valueOf(int).
		settingType = DoorlockSettingType.valueOf(getIntent().getIntExtra("type", 0));
		title = getIntent().getStringExtra("title");
		String devId = getIntent().getStringExtra("deviceId");
		DeviceBase dev = DeviceCenter.getInstance().getDevice(devId);
		if (dev instanceof DoorLock) {
			doorLock = (DoorLock) dev;
		}
		// True only for a DoorLock; a missing device or a device of another kind makes bindViews
		// finish.
		return doorLock != null;
	}

	private void setupTitleAndContent() {
		CustomTitlebar titleBar = findViewById(R.id.tb_dlcok_info_titlebarview);
		titleBar.showBackAndTitle(title);
		titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
			@Override
			public void onButtonClick(CustomTitlebar.ButtonType type, View v) {
				switch (type) {
					case RightimgBtn:
						if (DoorlockInfoActivity.this.titleBar != null) {
							DoorlockInfoActivity.this.titleBar.onClick(v);
						}
						break;
					default:
						finish();
						break;
				}
			}
		});

		SpLogger.logDebug("name-->", "mFromType : " + settingType);
		switch (settingType) {
			case from_user:
				// Older-protocol locks get UserListFragment and the others get
				// DoorLockUserListFragment; both take the lock id.
				if (doorLock.isLegacyProtocol()) {
					contentFragment = UserListFragment.newInstance(doorLock.id);
				} else {
					contentFragment = DoorLockUserListFragment.newInstance(doorLock.id);
				}
				// Only the user list shows the add icon. Its taps go to the titleBar callback when
				// one is set.
				titleBar.showBackTitleAndRightIcon(title, R.drawable.btn_title_icon_add_selector);
				break;
			case from_info:
				contentFragment = DeviceSettingFragment.newInstance(doorLock.id);
				break;
			case from_config:
			case from_mode:
			case from_alarm:
			case from_wifi:
				// These four pages share one fragment, which tells them apart by the type's
				// ordinal.
				contentFragment = DoorlockSettingInfoFragment.newInstance(doorLock.id, settingType.ordinal());
				break;
			case from_pwd:
				contentFragment = TempPwdFragment.newInstance(doorLock.id);
				break;
			// Other types add no fragment and leave the content area empty.
			default:
				break;
		}
		if (contentFragment != null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.fl_dlock_info_content, contentFragment);
			transaction.commit();
		}
		if (doorLock.isBLEConnected() || doorLock.isRemoteConnected()) {
			// When no parsed status is cached yet, this queries without a callback and skips the
			// older-protocol step below.
			if (doorLock.transformRealTimeStatus(doorLock.getRealTimeStatus()) == null) {
				doorLock.queryRealTimeStatus(null);
				return;
			}
			if (doorLock.isLegacyProtocol() && ((settingType == DoorlockSettingType.from_config) || (settingType == DoorlockSettingType.from_alarm))) {
				// This query runs only when the lock is reachable remotely but not over Bluetooth.
				// It shows a loading indicator, and any reply other than 200 shows a failure
				// toast.
				if (!doorLock.isBLEConnected()) {
					showLoading(ResourceUtils.getString(R.string.global_loading), true);
					doorLock.queryRealTimeStatus(new ResultCallback<String>() {
						@Override
						public void onResultCallback(int rspCode, String rspData) {
							dismissLoading();
							if (rspCode != 200) {
								showToast(R.string.global_loading_status_fail);
							}
						}
					});
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (contentFragment != null) {
			// Passes each result on to the fragment after the activity's own handling.
			contentFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void bindViews() {
		if (!readIntentArgs()) {
			finish();
			return;
		}

		setupTitleAndContent();
	}

	@Override
	protected DoorLockPresenterContract createPresenter() {
		return null;
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_doorlock_info;
	}

	@Override
	public BasePresenter getPresenter() {
		return null;
	}

}
