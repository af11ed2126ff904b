/*
 * Shows a full-screen live video feed from a TUTK camera device and relays the camera library's
 * callbacks to the UI. onCreate looks up the IPCTutk by the "device_id" extra and wires the
 * control view to the Monitor that initData finds. startLive then registers this activity as a
 * listener and starts the monitor with the quality and audio mode taken from the device's setting
 * data. Session, channel and IO-control callbacks become Messages for the handler, and frame
 * callbacks track the frame size and the last bitmap. onPause and onResume unregister and
 * re-register listeners around stopping and restarting the monitor.
 */
package com.cydalin.ehouse.ui.ipc.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.MediaCodecListener;
import com.tutk.IOTC.Monitor;
import com.tutk.IOTC.MonitorClickListener;
import com.tutk.IOTC.TutkCamera;
import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.device.ipc.listener.IPCListener;
import com.cydalin.business.device.ipc.bean.IPCTutk;
import com.cydalin.business.device.ipc.bean.IPCTutk.PlayStatus;
import com.cydalin.business.device.ipc.bean.IPCTutk.QualityLevel;
import com.cydalin.common.util.Logger;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.ehouse.R;
import com.cydalin.ehouse.ui.ipc.view.IPCCtrlListener;
import com.cydalin.ehouse.ui.ipc.view.IPCCtrlView;
import com.cydalin.main.Navigator;

public class IPCLiveViewActivity extends BaseActivity implements IRegisterIOTCListener, MediaCodecListener, MonitorClickListener, IPCListener, IPCCtrlListener {
	IPCTutk ipcTutk;
	IPCCtrlView ctrlView;
	private Monitor monitor = null;
	/**
	 * Only callbacks for this AV channel are acted on for frames and channel info; other channels
	 * are dropped.
	 */
	int avChannel = 0;
	/**
	 * Size of the last bitmap received; both stay 0 until the first frame, which makes
	 * updateSurfaceSize return early.
	 */
	int frameWidth, frameHeight;
	boolean monitorVisible = true;
	/**
	 * Set on the first Unavailable call so the camera is attached to the Monitor at most once per
	 * activity instance.
	 */
	private boolean cameraAttached = false;
	/**
	 * Audio mode flags: the toggles never leave both true, and applyAudioMode maps them to listen,
	 * speak or mute.
	 */
	private boolean listening = true;
	private boolean speaking = false;
	boolean isPlaying = false;
	/**
	 * Most recent non-null frame, passed to saveHeaderSnapShot in stopLive; it stays null if no
	 * frame arrived.
	 */
	private Bitmap lastFrame;

	@Override
	public void onBackPressed() {
		// Stops the stream and hands over the snapshot before finishing, so going back does not
		// leave the monitor running.
		stopLive();
		finish();
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Keeps the display awake while the video plays and hides the status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();

		String deviceId = bundle.getString("device_id");
		Device device = DeviceCenter.getInstance().getDevice(deviceId);
		// Unknown or non-TUTK ids end the activity before the cast below; ipcTutk then stays null,
		// which onPause and onResume check.
		if (!IPCTutk.isValidIPC(device)) {
			Logger.error("IPCTutk", "illegal tutk ipc dev!!" + deviceId);
			finish();
			return;
		}
		ipcTutk = (IPCTutk) device;

		ctrlView.setup(ipcTutk, monitor);
		ctrlView.listener = this;
		// Preparing is shown first and then the device's current status, so the controls start
		// from a known state.
		ctrlView.updatePlayStatus(IPCTutk.PlayStatus.Preparing);
		ctrlView.updatePlayStatus(ipcTutk.getPlayStatus());

		startLive();
		// Runs after startLive because startLive may overwrite listening and speaking from the
		// device settings.
		ctrlView.setAudioButtons(listening, speaking);
	}

	@Override
	protected void onPause() {
		if (ipcTutk != null) {
			unregisterListeners();
			ipcTutk.stopIPCMonitor(monitor);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (ipcTutk != null) {
			registerListeners();
			ipcTutk.startIPCMonitor(monitor, true);
		}
	}

	private void startLive() {
		registerListeners();
		// With no setting data the stream uses middle quality and keeps the field defaults:
		// listening on, speaking off.
		QualityLevel quality = QualityLevel.AVIOCTRL_QUALITY_MIDDLE;
		if (ipcTutk.settingData != null) {
			quality = QualityLevel.valueOf(ipcTutk.settingData.qualityLevel);
			// Both silent gives mute; only the camera silent gives speaking; every other case,
			// including only the phone silent, gives listening. For example, isIpcSilent=true and
			// isPhoneSilent=false give listening=false and speaking=true.
			if (ipcTutk.settingData.isIpcSilent && ipcTutk.settingData.isPhoneSilent) {
				listening = false;
				speaking = false;
			} else if (ipcTutk.settingData.isIpcSilent) {
				listening = false;
				speaking = true;
			} else {
				listening = true;
				speaking = false;
			}
		}
		ipcTutk.startIPCMonitor(monitor, quality, true);
		// Audio is applied here only when the device already reports Playing; otherwise nothing is
		// sent until a toggle calls applyAudioMode.
		if (ipcTutk.getPlayStatus().equals(IPCTutk.PlayStatus.Playing)) {
			isPlaying = true;
			applyAudioMode();
		}
	}

	/**
	 * Listening takes priority if both flags were set. Each branch stops the other direction
	 * before starting one, and with both flags false both directions are stopped on avChannel.
	 */
	final void applyAudioMode() {
		Logger.debug("IPCTutk", "config listen:" + listening + ", speak:" + speaking);
		if (listening) {
			ipcTutk.stopSpeaking(avChannel);
			ipcTutk.startListenning(avChannel, false);
		} else if (speaking) {
			ipcTutk.stopListenning(avChannel);
			ipcTutk.startSpeaking(avChannel);
		} else {
			ipcTutk.stopListenning(avChannel);
			ipcTutk.stopSpeaking(avChannel);
		}
	}

	/**
	 * Stretches the Monitor to the full display size. The frame size only acts as a gate: the
	 * method returns early before the first frame, when the monitor is hidden, or when it is null.
	 * The parent must use RelativeLayout params for the cast, and the edited params are applied
	 * through runOnUiThread so the view is touched only on the UI thread.
	 */
	private void updateSurfaceSize() {
		if (frameHeight == 0 || frameWidth == 0)
			return;

		final DisplayMetrics dm = getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;

		final Monitor v = monitorVisible ? monitor : null;

		if (v == null)
			return;

		final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
		lp.width = width;
		lp.height = height;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				v.setLayoutParams(lp);
			}
		});
	}

	/**
	 * Listeners are removed before the monitor stops, so no further callbacks reach this activity;
	 * lastFrame, possibly null, becomes the device's header snapshot.
	 */
	final void stopLive() {
		unregisterListeners();
		ipcTutk.saveHeaderSnapShot(lastFrame);
		if (ipcTutk != null) {
			ipcTutk.stopIPCMonitor(monitor);
		}
	}

	final void scheduleDelayedTask() {
		// Runs DelayedTaskRunnable on the handler 550 ms later.
		handler.postDelayed(new DelayedTaskRunnable(this), 550L);
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		// Only session events for this device's camera are forwarded. The result code travels as
		// Message.what with an empty bundle, and the handler, created with the activity, runs
		// LiveViewHandlerCallback on that thread's looper.
		if (ipcTutk.camera == camera) {
			Logger.debug("IPCTutk", "session camera#" + ((TutkCamera) camera).mUID + ", rescode:" + resultCode);
			Bundle bundle = new Bundle();
			Message msg = handler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNum, int frameCount,
			int incompleteFrameCount) {
		// Frame statistics are dropped for other cameras, other channels, or when frameCount is
		// zero or less; the rest is posted to the UI thread.
		if (ipcTutk.camera != camera || avChannel != this.avChannel || frameCount <= 0)
			return;

		runOnUiThread(new FrameInfoRunnable(this, onlineNum, frameRate, bitRate));
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int channelId) {
		// The channel id goes in Message.what and the AV channel goes in the bundle under
		// "avChannel".
		if (ipcTutk.camera == camera && avChannel == this.avChannel) {
			Logger.debug("IPCTutk", "channel camera#" + ((TutkCamera) camera).mUID + ", av:" + avChannel + ", rescode:" + channelId);
			Bundle bundle = new Bundle();
			bundle.putInt("avChannel", avChannel);
			Message msg = handler.obtainMessage();
			msg.what = channelId;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		// Unlike the channel callback, this one is not filtered by AV channel; the message type
		// becomes Message.what and the raw payload is stored under "data".
		if (ipcTutk.camera == camera) {
			Logger.debug("IPCTutk", "io ctrl camera#" + ((TutkCamera) camera).mUID + ", av:" + avChannel + ", type:" + avIOCtrlMsgType);
			Bundle bundle = new Bundle();
			bundle.putInt("avChannel", avChannel);
			bundle.putByteArray("data", data);
			Message msg = handler.obtainMessage();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		if (ipcTutk.camera != camera || avChannel != this.avChannel || bmp == null)
			return;

		// A change in frame size, e.g. from 640x360 to 1280x720, posts FrameSizeChangedRunnable
		// and resizes the surface. A frame of the same size only replaces lastFrame.
		lastFrame = bmp;
		if (bmp.getWidth() != frameWidth || bmp.getHeight() != frameHeight) {
			frameWidth = bmp.getWidth();
			frameHeight = bmp.getHeight();

			runOnUiThread(new FrameSizeChangedRunnable(this));

			updateSurfaceSize();
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf, boolean isIframe,
			int codecId) {
	}

	@Override
	public void zoomSurface(float k) {
	}

	/**
	 * The first call enables the camera's dither setting on the Monitor and attaches the camera on
	 * avChannel; later calls do nothing because cameraAttached stays true.
	 */
	@Override
	public void Unavailable() {
		if (!cameraAttached) {
			cameraAttached = true;
			if (monitor != null) {
				monitor.enableDither(ipcTutk.camera.mEnableDither);
				monitor.attachCamera(ipcTutk.camera, avChannel);
			}
		}
	}

	@Override
	public void OnClick() {
		ctrlView.toggleControls();
	}

	@Override
	public int getLayoutId() {
		return 2130903077;
	}

	@Override
	public void initData() {
		// The Monitor uses fixed XY scaling, zooms up to 3x, and sends taps to OnClick. The
		// updateSurfaceSize call returns at once while frameWidth and frameHeight are still 0.
		monitor = (Monitor) findViewById(R.id.monitor);
		monitor.setFixXY(true);
		monitor.setMaxZoom(3f);
		monitor.SetOnMonitorClickListener(this);
		updateSurfaceSize();

		ctrlView = (IPCCtrlView) findViewById(R.id.ctrlView);
	}

	@Override
	public BasePresenter getPresenter() {
		return null;
	}

	@Override
	public void onPlayStatusChanged(PlayStatus status) {
		// Any status other than Playing clears isPlaying. Playing itself does not set it; only
		// startLive and the audio toggles do.
		if (!PlayStatus.Playing.equals(status)) {
			isPlaying = false;
		}
		if (ctrlView != null) {
			ctrlView.updatePlayStatus(status);
		}
	}

	@Override
	public void onScreenshotSaved(Device dev, String filepath) {
		if (!isFinishing()) {
			Toast.makeText(this, "截屏成功", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Adds this activity both as the IOTC callback receiver and as the IPC status listener;
	 * unregisterListeners removes the two in reverse order.
	 */
	public void registerListeners() {
		if (ipcTutk != null) {
			ipcTutk.registerIOTCListener(this);
			ipcTutk.addOnIPCTutkListener(this);
		}
	}

	public void unregisterListeners() {
		if (ipcTutk != null) {
			ipcTutk.removeOnIPCTutkListener(this);
			ipcTutk.unregisterIOTCListener(this);
		}
	}

	@Override
	public void exitToMain() {
		// Stops the stream, then opens the device page for this camera before finishing.
		stopLive();
		Navigator.openDevice(this, ipcTutk);
		finish();
	}

	@Override
	public void exitLive() {
		stopLive();
		finish();
	}

	/**
	 * Built when the activity is constructed, so messages from the camera callbacks are handled by
	 * LiveViewHandlerCallback on that thread's looper.
	 */
	Handler handler = new Handler(new LiveViewHandlerCallback(this));

	/**
	 * Turning speaking on turns listening off; turning it off leaves both off, which is mute.
	 * isPlaying is set in either case, then the mode is sent and the buttons are refreshed.
	 */
	@Override
	public void toggleSpeak() {
		if (speaking) {
			speaking = false;
		} else {
			speaking = true;
			listening = false;
		}
		isPlaying = true;
		applyAudioMode();
		ctrlView.setAudioButtons(listening, speaking);
	}

	/**
	 * Mirror of toggleSpeak: turning listening on turns speaking off, and turning it off mutes
	 * both.
	 */
	@Override
	public void toggleListen() {
		if (listening) {
			listening = false;
		} else {
			listening = true;
			speaking = false;
		}
		isPlaying = true;
		applyAudioMode();
		ctrlView.setAudioButtons(listening, speaking);
	}
}
