/*
 * Plays one recorded clip from a remote camera, named by the "device_id" and "playback_path"
 * extras. onCreate lets the page show over the lock screen and keep the screen on, then checks the
 * device with IpcManager. An invalid device gets a toast and the page finishes after 500 ms; a
 * valid one gets this activity registered as its status and playback listener, a zoomable
 * PlayerView, and playback started 500 ms later. The playing flag tracks what this page last asked
 * for, while PlayStatus callbacks from the device switch the icons. Close, back and onDestroy all
 * go through releaseDevice.
 */
package com.cydalin.ui.ipc.activity;

import com.cydalin.spotmau.R;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import app.base.BasePresenter;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.center.device.listener.ConnectionInfo;
import com.cydalin.business.center.device.listener.DeviceConnectionListener;
import com.cydalin.business.center.device.listener.DeviceStateInfo;
import com.cydalin.business.device.ipc.ConnectMode;
import com.cydalin.business.device.ipc.IpcManager;
import com.cydalin.spotmau.dev.ipc.PlayStatus;
import com.cydalin.business.device.ipc.listener.IpcStatusListener;
import com.cydalin.common.util.Logger;
import com.cydalin.common.view.AnimationHelper;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.core.av.player.PlaybackListener;
import com.cydalin.core.av.player.PlayerView;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.ui.BaseSpotmauActivity;

public class PlaybackRemoteActivity extends BaseSpotmauActivity implements View.OnClickListener, DeviceConnectionListener, IpcStatusListener, PlaybackListener {
	private ViewGroup playerContainer;
	private Button playButton;
	private Button closeButton;
	private ImageView loadingIcon;
	private PlayerView player;
	private ConnectMode device;

	private String playbackPath;
	/**
	 * True after a start or resume request and false after a pause or stop; the guards in
	 * startPlayback, pausePlayback and resumePlayback rely on it to skip repeated calls.
	 */
	private boolean playing;
	/**
	 * Set only when onPause pauses an active clip, so onResume resumes just that case and not a
	 * clip the user paused.
	 */
	private boolean wasPlayingBeforePause;

	private Handler handler = new Handler();

	/**
	 * 结束页面
	 * @param delay 延时（毫秒）
	 */
	private void finishAfter(long delay) {

		// Runs through handler, so the removeCallbacksAndMessages call in releaseDevice also
		// cancels a finish that is still waiting.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				finish();
			}
		}, delay);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		super.onCreate(savedInstanceState);

		String deviceId = null;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			deviceId = bundle.getString("device_id");
			playbackPath = bundle.getString("playback_path");
		}

		Device t = DeviceCenter.getInstance().getDevice(deviceId);
		if (! IpcManager.isIpcDevice(t)) {
			Toast.makeText(this, "无效的设备", Toast.LENGTH_SHORT).show();
			finishAfter(500);
		} else {
			device = (ConnectMode) t;
			// 注册设备状态监听器
			device.setStatusListener((IpcStatusListener) this);

			attachPlayer(device);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					startPlayback();

				}
			}, 500);
		}
	}

	private void attachPlayer(ConnectMode device) {
		player = IpcManager.createPlayerView(device, this);
		player.setZoomable(true);
		// A max scale of 3.0 lets the user zoom the picture up to three times.
		player.setMaxScale(3.0f);

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Index 0 puts the player beneath the container's existing children, so those views draw
		// over the video.
		playerContainer.addView((View) player, 0, lp);

		// 注册IPC状态监听器
		device.addPlaybackListener((PlaybackListener) this);
	}

	/**
	 * 处理播放状态改变
	 */
	private void handleStatus(PlayStatus status) {
		// Ready shows the play icon, Playing the pause icon, and every other status the loading
		// spinner.
		switch(status) {
		case Ready:
			showPlayIcon();
			break;
		case Playing:
			showPauseIcon();
			break;
		default:
			showLoading();
			break;
		}
	}

	private void releaseDevice() {
		// Clearing the handler first drops the delayed startPlayback so it cannot run after the
		// listeners are gone.
		handler.removeCallbacksAndMessages(null);
		if (device != null) {
			device.removePlaybackListener(this);
			device.setStatusListener((IpcStatusListener) null);
			stopPlayback();
		}
	}

	/**
	 * 开始播放
	 */
	final void startPlayback() {
		// The guard keeps a second call from restarting the clip; the icon stays on loading until
		// a Playing status arrives.
		if (! playing) {
			device.startPlayback(player, 0, playbackPath);
			showLoading();
			playing = true;
			Logger.info("WsIPCPlayback", "#playback# start play :" + playbackPath);
		}
	}

	/**
	 * 停止播放
	 */
	private void stopPlayback() {
		// Unlike pause and resume, stop is not guarded by playing, so it always reaches the
		// device.
		device.stopPlayback(player);
		showPlayIcon();

		playing = false;
		Logger.info("WsIPCPlayback", "#playback# stop play :" + playbackPath);
	}

	/**
	 * 暂停播放
	 */
	private void pausePlayback() {
		if (playing) {
			device.pausePlayback(player);
			showPlayIcon();

			playing = false;
			Logger.info("WsIPCPlayback", "#playback# pause play :" + playbackPath);
		}
	}

	/**
	 * 继续播放
	 */
	private void resumePlayback() {
		if (! playing) {
			device.resumePlayback(player);
			showLoading();

			playing = true;
			Logger.info("WsIPCPlayback", "#playback# resume play :" + playbackPath);
		}
	}

	/**
	 * 播放、暂停切换
	 */
	private void togglePlayback() {
		if (device != null && device.isRemoteConnected()) {
			// The branch follows device.isPlaying(), and the local playing flag is synced to it
			// first so the pause and resume calls below are not blocked by a stale value.
			playing = device.isPlaying();
			if (device.isPlaying()) {
				pausePlayback();
			} else {
				resumePlayback();
			}
		} else {
			Toast.makeText(this, R.string.tips_disconnected, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 显示播放图标
	 */
	private void showPlayIcon() {
		AnimationHelper.stopAnimation(loadingIcon);
		loadingIcon.setVisibility(View.INVISIBLE);
		playButton.setBackgroundResource(R.drawable.icon_play_medium);
		playButton.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示暂停图标
	 */
	private void showPauseIcon() {
		AnimationHelper.stopAnimation(loadingIcon);
		loadingIcon.setVisibility(View.INVISIBLE);
		playButton.setBackgroundResource(R.drawable.icon_pause_medium);
		playButton.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示加载中图标
	 */
	private void showLoading() {
		// Acting only when the icon is hidden keeps repeated loading statuses from restarting the
		// animation.
		if (loadingIcon.getVisibility() != View.VISIBLE) {
			loadingIcon.setVisibility(View.VISIBLE);
			AnimationHelper.startAnimation(loadingIcon, R.anim.loading_animation);
			playButton.setVisibility(View.GONE);
		}
	}

	@Override
	public int getLayoutResId() {
		return R.layout.activity_playback_remote;
	}

	@Override
	public void onDeviceConnectionChanged(DeviceStateInfo state, DeviceConnectState connState, String deviceUid, ConnectionInfo ext) {
		// Reacts only when the event names this device and the device has lost its remote link;
		// the page then closes after 500 ms.
		if (device != null && device.equals(state.device) && (!device.isRemoteConnected())) {
			Toast.makeText(this, R.string.tips_device_disconnected, Toast.LENGTH_SHORT).show();
			finishAfter(500);
		}
	}

	@Override
	public void initView() {
		playButton = (Button) findViewById(R.id.activity_playback_remote_play);
		playButton.setOnClickListener(this);

		loadingIcon = (ImageView)findViewById(R.id.loading_icon);
		// Starting INVISIBLE lets the first showLoading pass its visibility check and start the
		// animation.
		loadingIcon.setVisibility(View.INVISIBLE);

		closeButton = (Button) findViewById(R.id.activity_playback_remote_close);
		closeButton.setOnClickListener(this);

		playerContainer = (ViewGroup) findViewById(R.id.activity_playback_remote_container);
	}

	@Override
	public BasePresenter createPresenter() {
		return null;
	}

	@Override
	public void onBackPressed() {
		releaseDevice();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.activity_playback_remote_close:
			releaseDevice();
			finish();
			break;
		case R.id.activity_playback_remote_play:
			togglePlayback();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPlayStatusChanged(ConnectMode device, PlayStatus status) {
		// Statuses for other devices are ignored.
		if (device.equals(this.device)) {
			Logger.info("WsIPCPlayback", "ipc status changed:" + status);
			handleStatus(status);
		}
	}

	@Override
	public void onPlaybackProgress(ConnectMode ipc, PlayerView player, int percent) {
		Logger.info("WsIPCPlayback", "playback update:" + percent);
		// At 100 percent the clip is done; the page closes 800 ms later, leaving time for the
		// toast.
		if (percent >= 100) {
			ToastUtil.show(this, R.string.tips_playback_complete);
			finishAfter(300 + 500);
		}
	}

	@Override
	public void onStateChanged(ConnectMode device, String a1, boolean state) {
	}

	@Override
	protected void onDestroy() {
		releaseDevice();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (playing) {
			wasPlayingBeforePause = true;
			pausePlayback();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resuming happens after super.onResume, and the flag is cleared so a later resume does
		// nothing unless onPause sets it again.
		if (wasPlayingBeforePause) {
			resumePlayback();
			wasPlayingBeforePause = false;
		}
	}

}
