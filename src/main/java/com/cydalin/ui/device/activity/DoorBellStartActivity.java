/*
 * Full-screen incoming door bell alert that rings and vibrates according to the phone's ringer
 * mode until the user answers or rejects. onCreate registers a receiver for ringer mode changes,
 * starts the alert through startTimeout and shows messageText as the device name. The looping
 * ringtone MediaPlayer is created lazily, paused when the mode no longer allows sound, and
 * released on answer, reject or destroy. onDestroy also cancels vibration and unregisters the
 * receiver, and Back presses are ignored.
 */
package com.cydalin.ui.device.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import app.base.BasePresenter;
import com.cydalin.common.util.Logger;

import java.io.IOException;
import com.cydalin.spotmau.R;

public class DoorBellStartActivity extends BaseDoorBellNoticeActivity
		implements View.OnClickListener {

	private ImageView avatarView;
	private TextView answerButton;
	private TextView rejectButton;
	private TextView actionView1;
	private TextView actionView2;
	private TextView deviceNameView;
	private RingerModeReceiver ringerReceiver;
	private AudioManager audioManager;
	private Vibrator vibrator;
	private MediaPlayer ringtonePlayer;
	private DisplayImageOptions imageOptions;

	/**
	 * Avatar load options: the default head image is shown while loading and on failure, images
	 * are cached in memory and on disk, and they fade in over 5000 ms.
	 */
	public DoorBellStartActivity() {
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.default_head)
				.showImageOnLoading(R.drawable.default_head)
				.cacheOnDisk(true).cacheInMemory(true)
				.displayer(new FadeInBitmapDisplayer(5000)).build();
	}

	private void parseIntent() {
		deviceNameView.setText(messageText);
	}

	/**
	 * Normal mode plays sound and vibrates; vibrate mode vibrates and pauses any sound; silent or
	 * any other mode pauses sound and cancels vibration. Pausing instead of releasing keeps the
	 * prepared player, so a later switch back to normal resumes it.
	 */
	final void startTimeout() {

		if (audioManager == null) {
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		}

		int ringerMode = audioManager.getRingerMode();

		if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {

			playRingtone();
			startVibration();

		} else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {

			startVibration();
			pauseRingtone();

		} else {

			pauseRingtone();
			stopVibration();
		}
	}

	/**
	 * A new player is prepared synchronously with looping on. On any setup exception it is
	 * released and nulled, so the next call starts over. When a player already exists, start
	 * resumes it without re-reading the ringtone. With no player and no default ringtone URI,
	 * nothing plays.
	 */
	private void playRingtone() {

		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(this,
				RingtoneManager.TYPE_RINGTONE);

		if (ringtonePlayer == null) {

			if (uri == null) {
				return;
			}

			ringtonePlayer = new MediaPlayer();

			try {

				ringtonePlayer.setDataSource(this, uri);
				ringtonePlayer.setLooping(true);
				ringtonePlayer.prepare();

			} catch (IllegalArgumentException e) {

				e.printStackTrace();
				stopRingtone();
				return;

			} catch (SecurityException e) {

				e.printStackTrace();
				stopRingtone();
				return;

			} catch (IllegalStateException e) {

				e.printStackTrace();
				stopRingtone();
				return;

			} catch (IOException e) {

				e.printStackTrace();
				stopRingtone();
				return;
			}
		}

		ringtonePlayer.start();
	}

	/**
	 * Release frees the native player, and nulling the field is what makes playRingtone build a
	 * fresh one next time.
	 */
	private void stopRingtone() {

		if (ringtonePlayer != null) {

			ringtonePlayer.release();
			ringtonePlayer = null;
			Logger.debug("DoorBellStartActivity", "player release");
		}
	}

	private void pauseRingtone() {

		if (ringtonePlayer != null && ringtonePlayer.isPlaying()) {

			ringtonePlayer.pause();

			Logger.debug("DoorBellStartActivity", "player pause");
		}
	}

	/**
	 * The receiver is created with this activity and unregistered in onDestroy, one registration
	 * per onCreate to match the single unregister.
	 */
	private void registerRingerReceiver() {

		ringerReceiver = new RingerModeReceiver(DoorBellStartActivity.this);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);

		registerReceiver(ringerReceiver, intentFilter);
	}

	private void unregisterRingerReceiver() {

		if (ringerReceiver != null) {
			unregisterReceiver(ringerReceiver);
			ringerReceiver = null;
		}
	}

	private void startVibration() {

		if (vibrator == null) {

			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		}

		if (vibrator.hasVibrator()) {

			// The pattern waits 1000 ms, vibrates 800, waits 1000, vibrates 800; repeat index 0
			// loops it from the start until cancel is called.
			long[] pattern = { 1000, 800, 1000, 800 };
			vibrator.vibrate(pattern, 0);
		}
	}

	private void stopVibration() {

		if (vibrator != null) {
			vibrator.cancel();
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.doorbell_layout_start_activity;
	}

	@Override
	public void initView() {

		avatarView = (ImageView) findViewById(R.id.doorbell_start_avatar);
		answerButton = (TextView) findViewById(R.id.doorbell_start_answer);
		rejectButton = (TextView) findViewById(R.id.doorbell_start_reject);
		actionView1 = (TextView) findViewById(R.id.doorbell_start_action_1);
		actionView2 = (TextView) findViewById(R.id.doorbell_start_action_2);
		deviceNameView = (TextView) findViewById(R.id.doorbell_start_deivce_name);
		answerButton.setOnClickListener(this);
		rejectButton.setOnClickListener(this);
	}

	@Override
	public BasePresenter getPresenter() {
		return null;
	}

	@Override
	protected void answerAndClose() {
		stopRingtone();
		super.answerAndClose();
	}

	@Override
	protected void closeDialog() {
		// Same order as answerAndClose: sound stops first, then the base class closes.
		stopRingtone();
		super.closeDialog();
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.doorbell_start_reject:
			closeDialog();
			break;
		case R.id.doorbell_start_answer:
			answerAndClose();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		registerRingerReceiver();
		// Alerting starts before the name is shown. parseIntent needs deviceNameView bound by
		// initView and messageText set by this point.
		startTimeout();
		parseIntent();
	}

	@Override
	protected void onDestroy() {
		Logger.debug("DoorBellStartActivity", "onDestroy");
		// Cleanup mirrors onCreate: sound and vibration stop and the receiver is unregistered
		// before the base class finishes destruction.
		stopRingtone();
		stopVibration();
		unregisterRingerReceiver();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger.debug("DoorBellStartActivity", "onNewIntent");
	}

	@Override
	protected void onPause() {
		Logger.debug("DoorBellStartActivity", "onPause");
		super.onPause();
	}
}
