/*
 * Shows a CBox firmware upgrade prompt and drives the upgrade. The intent supplies a device id,
 * new-version info and a force flag. Without version info the screen offers only a force button,
 * and the back key cannot dismiss it. A button press sends an upgrade notice. On success the
 * activity polls firmware status up to three times per run, four seconds apart, and upgrade_state
 * 10 reboots the box and opens CBoxUpdateActivity. An online broadcast for the same box restarts
 * polling while an upgrade mode is selected. upgradeState, upgrading and the handler are shared
 * between the activity and its callbacks, and a timeout, a rejected notice or a lost connection
 * restores the buttons and resets upgradeState to NONE.
 */
package com.cydalin.ui.device.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.product.bean.ProductType;
import com.cydalin.business.settings.bean.CBox;
import com.cydalin.business.device.cbox.bean.ResFirmwareVerPayload;
import com.cydalin.spotmau.coredev.ota.bean.DevNewVerInfo;
import com.cydalin.business.upgrade.bean.DevSaveInfo;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.List;
import com.cydalin.spotmau.R;

public class CBoxForceUpActivity extends Activity implements View.OnClickListener {
	/**
	 * Target box. It stays null when neither the intent id nor the CBox product list yields a
	 * device, and then both upgrade buttons send nothing.
	 */
	CBox cboxDevice = null;

	/**
	 * Version info read from the intent. Null selects the force-only layout in updateTexts and
	 * makes onKeyDown swallow the back key.
	 */
	DevNewVerInfo upgradeInfo = null;

	// 是否是强制升级，默认为否
	private boolean forceUpgrade = false;

	private TextView titleView;

	private TextView descriptionView;

	private Button forceUpButton;

	private LinearLayout buttonLayout;

	private Button laterButton;

	private Button normalUpButton;

	private CustomTitlebar titlebar;

	// 当前升级方式
	UpgradeState upgradeState = UpgradeState.NONE;

	private RelativeLayout progressLayout;

	private ImageView statusImage;

	private Animation rotateAnimation;

	// 监听升级过程中 CBox 重新上线的广播
	private CboxStateChangedReceiver stateReceiver;

	// 重试次数
	final static int RETRY_COUNT = 3;

	/**
	 * Built while the activity is constructed, so it uses the main thread's looper and tasks
	 * posted from device callbacks touch views there. onDestroy clears it so delayed polling
	 * stops.
	 */
	Handler handler = new Handler(new UpgradeHandlerCallback(this));

	/**
	 * True while a polling run is active. startPolling sets it; startUpgrade, a timeout, a
	 * disconnect, state 4 and state 10 clear it.
	 */
	boolean upgrading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cbox_forceup);
		// Registered before parseIntent. parseCboxBroadcast needs cboxDevice and an upgrade mode,
		// so a broadcast that arrives this early changes nothing.
		registerStateReceiver();
		parseIntent();
		// Must run after parseIntent, because updateTexts picks the layout from upgradeInfo.
		initViews();

	}

	@Override
	protected void onDestroy() {
		unregisterStateReceiver();
		// Removes pending polling runnables and toast tasks so checkUpgradeProgress is not
		// scheduled again after destruction.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void registerStateReceiver() {
		stateReceiver = new CboxStateChangedReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(CboxStateChangedReceiver.ACTION_CBOX_ONLINE);
		registerReceiver(stateReceiver, filter);
	}

	private void unregisterStateReceiver() {
		// The null check makes a second call harmless, since unregisterReceiver throws for a
		// receiver that is not registered.
		if (stateReceiver != null) {
			unregisterReceiver(stateReceiver);
			stateReceiver = null;
		}
	}

	private void initViews() {
		titlebar = (CustomTitlebar) findViewById(R.id.cbox_forceup_titlebar);
		titlebar.setTitle(ResourceUtils.getString(R.string.forceup_title));

		titleView = (TextView) findViewById(R.id.cbox_forceup_title);
		descriptionView = (TextView) findViewById(R.id.cbox_forceup_description);
		forceUpButton = (Button) findViewById(R.id.cbox_forceup_button);
		buttonLayout = (LinearLayout) findViewById(R.id.button_layout);
		laterButton = (Button) findViewById(R.id.forceup_later);
		normalUpButton = (Button) findViewById(R.id.forceup_nomal_update);

		laterButton.setOnClickListener(this);
		normalUpButton.setOnClickListener(this);
		forceUpButton.setOnClickListener(this);

		progressLayout = (RelativeLayout) findViewById(R.id.forceup_progress_layout);
		statusImage = (ImageView) findViewById(R.id.forceup_status_iv);
		rotateAnimation = AnimationUtils.loadAnimation(this,
				R.anim.rotate_update);

		updateTexts();
	}

	private void updateTexts() {
		// With no version info only the single force button shows. Otherwise the later/normal pair
		// shows, with the description text built from the version and the title text from the
		// description.
		if (upgradeInfo == null) {
			titleView.setText(ResourceUtils.getString(R.string.forceup_force_tip));
			descriptionView.setText("");
			forceUpButton.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.GONE);
		} else {
			descriptionView.setText(ResourceUtils.formatString(
					R.string.forceup_description_tip,
					new Object[]{upgradeInfo.version}));

			titleView.setText(ResourceUtils.formatString(R.string.forceup_title_tip,
					new Object[]{upgradeInfo.description}));

			forceUpButton.setVisibility(View.GONE);
			buttonLayout.setVisibility(View.VISIBLE);
		}
	}

	private void parseIntent() {
		Intent intent = getIntent();
		// With no intent, the first CBox the device center knows becomes the target.
		if (intent == null) {
			loadFirstCboxDevice();
			return;
		}

		String deviceId = intent.getStringExtra(CboxStateChangedReceiver.CBOX_DEVICEID);
		upgradeInfo = (DevNewVerInfo) intent
				.getSerializableExtra(CboxStateChangedReceiver.CBOX_NEWVERINFO);
		forceUpgrade = intent.getBooleanExtra(CboxStateChangedReceiver.CBOX_UPISFORCE,
				false);
		Device device = DeviceCenter.getInstance().getDeviceById(deviceId);
		// An id the device center does not find also falls back to the first CBox.
		if (device == null) {
			loadFirstCboxDevice();
		} else {
			// Precondition: the id in the intent must belong to a CBox, because the cast is
			// unchecked.
			cboxDevice = (CBox) device;
			Logger.info("CBoxForceUpActivity", "device:" + cboxDevice);
		}
	}

	private void loadFirstCboxDevice() {
		// Takes element 0 of the CBox product list. On a null or empty list cboxDevice keeps its
		// current value.
		List<Device> list = DeviceCenter.getInstance().getDevicesByProductId(ProductType.CBox.id);
		if (list != null && !list.isEmpty()) {
			cboxDevice = (CBox) list.get(0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cbox_forceup_button:
			upgradeState = UpgradeState.FORCE;
			startUpgrade();
			break;

		case R.id.forceup_later:
			// "Later" sends nothing to the box; the state is recorded and the screen closes.
			upgradeState = UpgradeState.LATER;
			// 点“稍后”按钮直接关闭
			finish();
			break;

		case R.id.forceup_nomal_update:
			upgradeState = UpgradeState.NOMARL;
			startUpgrade();
			break;

		default:
			break;
		}
	}

	/**
	 * Swaps the chosen button set for the spinning progress, then asks the box to upgrade its
	 * firmware. The reply arrives in UpgradeCallback.
	 */
	private void startUpgrade() {
		// Because forceUpgrade is set true here, notifyDevUpgrade receives 1 in both force and
		// normal mode.
		forceUpgrade = true;
		upgrading = false;
		// Without a device nothing is sent and the buttons stay visible.
		if (cboxDevice != null) {
			if (upgradeState == UpgradeState.FORCE) {
				showForceUpProgress(false);
			} else if (upgradeState == UpgradeState.NOMARL) {
				showUpgradeButtons(false);
			}
			cboxDevice.notifyDevUpgrade("firmware", forceUpgrade ? 1 : 0,
					new UpgradeCallback(this));
		}
	}

	// resultCode 为 604 时提示单独的错误信息
	static class UpgradeCallback implements ResultCallback {
		final CBoxForceUpActivity activity;

		UpgradeCallback(CBoxForceUpActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onResultCallback(int resultCode, Object deviceData) {
			// 0 means the upgrade notice was accepted and polling starts. Any other code shows a
			// toast and brings the buttons back.
			if (resultCode == 0) {
				// 发送升级通知成功
				activity.startPolling();
			} else {
				// 发送升级通知失败
				activity.handler.post(new UpgradeResultTask(this, resultCode));
				// Both tasks go through the handler, so the toast task runs first and then this UI
				// restore, on the main thread. Resetting upgradeState to NONE makes later online
				// broadcasts leave polling alone.
				activity.handler.post(new Runnable() {

					@Override
					public void run() {
						if (activity.upgradeState == UpgradeState.FORCE) {
							activity.showForceUpProgress(true);
						} else if (activity.upgradeState == UpgradeState.NOMARL) {
							activity.showUpgradeButtons(true);
						}
						activity.upgradeState = UpgradeState.NONE;
					}
				});
			}
		}
	};

	/**
	 * 开始轮询升级进度
	 */
	void startPolling() {
		// Each call starts the count again at 0, so a run started from a broadcast allows three
		// more status requests.
		upgrading = true;
		checkUpgradeProgress(0);
	}

	private void checkUpgradeProgress(final int count) {
		// Worked trace: requests go out at counts 0, 1 and 2, and each in-range reply schedules
		// the next count 4 s later. The call with count 3 arrives here about 12 s plus reply times
		// after the first request, restores the buttons and posts the failure toast.
		if (count >= RETRY_COUNT) {
			// 轮询超时，升级中止
			upgrading = false;
			if (upgradeState == UpgradeState.FORCE) {
				showForceUpProgress(true);
			} else if (upgradeState == UpgradeState.NOMARL) {
				showUpgradeButtons(true);
			}
			handler.post(new UpgradeFailedTask(this));
			upgradeState = UpgradeState.NONE;
			return;
		}

		if (cboxDevice != null) {
			// A box that has lost its remote connection ends polling at once with a prompt,
			// instead of using up the retries.
			if (!cboxDevice.isRemoteConnected()) {
				upgrading = false;
				if (upgradeState == UpgradeState.FORCE) {
					showForceUpProgress(true);
				} else if (upgradeState == UpgradeState.NOMARL) {
					showUpgradeButtons(true);
				}
				upgradeState = UpgradeState.NONE;
				showToast(ResourceUtils.getString(R.string.finish_operation_prompt));
				return;
			}
			// The count travels inside the callback so that the reply can schedule count + 1.
			cboxDevice.reqFirmwareVer("firmware", new ProgressCallback(this,
					count));
		}
	}

	/**
	 * 请求固件版本，进度回调
	 */
	static class ProgressCallback implements ResultCallback {
		final CBoxForceUpActivity activity;
		private final int count;

		ProgressCallback(CBoxForceUpActivity activity, int count) {
			this.activity = activity;
			this.count = count;
		}

		@Override
		public void onResultCallback(int resultCode, Object data) {
			// Replies that arrive after finish() are dropped, so no further check is scheduled and
			// no new screen opens.
			if (activity.isFinishing()) {
				return;
			}
			// A reply that is not a firmware-version payload schedules nothing, which ends this
			// polling run.
			if (data instanceof ResFirmwareVerPayload) {
				ResFirmwareVerPayload payload = (ResFirmwareVerPayload) data;
				DevSaveInfo devSaveInfo = payload.devSaveInfo;
				int progress = devSaveInfo.download_progress;
				int state = devSaveInfo.upgrade_state;
				Logger.info("CBoxForceUpActivity", "progress:" + progress
						+ " state:" + state);
				// State 10 resets the state, sends a reboot with no callback, opens
				// CBoxUpdateActivity and closes this screen.
				if (10 == state) {
					activity.upgradeState = UpgradeState.NONE;
					activity.upgrading = false;
					// 发送重启指令
					activity.cboxDevice.reBoot(null);
					Intent intent = new Intent(activity,
							CBoxUpdateActivity.class);
					activity.startActivity(intent);
					activity.finish();
				} else if (4 == state) {
					// State 4 stops polling and posts a toast. The progress view stays shown and
					// upgradeState keeps its mode, so an online broadcast can still restart
					// polling.
					activity.upgrading = false;
					activity.handler.post(new ProgressFailedTask(this));
				} else if (progress >= 0 && progress <= 100) {
					if (!activity.upgrading) {
						activity.upgrading = true;
					}
					activity.handler
							.postDelayed(new Runnable() {

								@Override
								public void run() {
									activity.checkUpgradeProgress(count + 1);
								}
							}, 4 * 1000);
				}
			}
		}

	};

	/**
	 * 接收CBox上线广播
	 */
	private static class CboxStateChangedReceiver extends BroadcastReceiver {
		/**
		 * Extra keys shared by the intent that starts this screen and the online broadcast.
		 */
		public static final String CBOX_DEVICEID = "device_id";
		public static final String CBOX_NEWVERINFO = "cbox_newverinfo";
		public static final String CBOX_ISONLINE = "cbox_isonline";
		public static final String CBOX_UPISFORCE = "cbox_upisforce";

		public static final String ACTION_CBOX_ONLINE = "com.cydalin.com.cbox.upgrade.connected";
		private final CBoxForceUpActivity activity;

		CboxStateChangedReceiver(CBoxForceUpActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			activity.parseCboxBroadcast(intent);
		}
	};

	private void parseCboxBroadcast(Intent intent) {
		String deviceId = intent
				.getStringExtra(CboxStateChangedReceiver.CBOX_DEVICEID);
		Device device = DeviceCenter.getInstance().getDeviceById(deviceId);
		CBox newCboxDevice = null;
		// instanceof guards this cast, unlike the cast in parseIntent, so an id that is not a CBox
		// leaves newCboxDevice null and the broadcast is ignored.
		if (device instanceof CBox) {
			newCboxDevice = (CBox) device;
		}
		boolean isOnline = intent.getBooleanExtra(
				CboxStateChangedReceiver.CBOX_ISONLINE, false);
		Logger.info("CBoxForceUpActivity", "parseCboxBroadcaset:" + newCboxDevice
				+ " isOnline:" + isOnline);
		// 如果当前正在进行升级操作，或正在进行强制更新
		if (newCboxDevice != null && cboxDevice != null
				&& cboxDevice.id.equals(newCboxDevice.id)) {
			// Only the same box coming back online while force or normal mode is selected restarts
			// polling. After a timeout, a disconnect or a rejected notice the state is NONE, so
			// those runs are not resumed.
			if ((upgradeState == UpgradeState.FORCE || upgradeState == UpgradeState.NOMARL)
					&& isOnline) {
				handler.removeMessages(0);
				startPolling();
			}
		}

	}

	void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示或隐藏升级按钮
	 * 
	 * @param show
	 *            true显示按钮，false隐藏按钮
	 */
	final void showUpgradeButtons(boolean show) {
		// The force button is hidden whichever way this runs, so the normal layout never shows it.
		forceUpButton.setVisibility(View.GONE);
		if (show) {
			buttonLayout.setVisibility(View.VISIBLE);
			statusImage.clearAnimation();
			statusImage.setVisibility(View.GONE);
			progressLayout.setVisibility(View.GONE);
		} else {
			statusImage.setVisibility(View.VISIBLE);
			statusImage.startAnimation(rotateAnimation);
			progressLayout.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示或隐藏强制升级按钮
	 * 
	 * @param show
	 *            true显示按钮，false隐藏按钮
	 */
	private void showForceUpProgress(boolean show) {
		// Mirror of showUpgradeButtons for the force layout: the later/normal pair is hidden
		// whichever way this runs.
		buttonLayout.setVisibility(View.GONE);
		if (show) {
			forceUpButton.setVisibility(View.VISIBLE);
			statusImage.clearAnimation();
			statusImage.setVisibility(View.GONE);
			progressLayout.setVisibility(View.GONE);
		} else {
			forceUpButton.setVisibility(View.GONE);
			statusImage.setVisibility(View.VISIBLE);
			statusImage.startAnimation(rotateAnimation);
			progressLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Without version info the back key is consumed, so the force screen cannot be left
			// with back.
			if (upgradeInfo == null) {
				return true;
			}

		}
		return super.onKeyDown(keyCode, event);
	}

}
