/*
 * Drives an SPMediaPlayer view by hand from two tap targets and logs the player's listener
 * callbacks. onCreate takes the player from the layout, registers this activity as both click
 * listener and player listener, and sets one fixed local file as the source. The start/stop block
 * toggles playback, and the pause block toggles pause only while playback is started. Two flags
 * mirror the commands sent to the player, and the player is released in onDestroy.
 */
package com.cydalin.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cydalin.common.util.Logger;
import com.cydalin.core.av.MediaInfo;
import com.cydalin.core.av.PlayerListener;
import com.cydalin.core.av.PlayerState;
import com.cydalin.core.av.SPMediaPlayer;
import com.cydalin.spotmau.R;

public class TestMyMediaPlayerActivity extends Activity implements
		View.OnClickListener, PlayerListener {

	/**
	 * Taken from the layout in onCreate, so it is null before then; every handler here relies on
	 * onCreate having run.
	 */
	SPMediaPlayer player;
	/**
	 * started and paused record what this activity last asked the player to do, not state reported
	 * back by the player; paused only means something while started is true.
	 */
	boolean started = false;
	boolean paused = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mediaplayer_test);

		player = (SPMediaPlayer) this.findViewById(R.id.player);

		this.findViewById(R.id.block_pause).setOnClickListener(this);
		this.findViewById(R.id.block_start_or_stop).setOnClickListener(this);
		player.setOnSPMediaPlayerListener(this);

		player.setMediaSource("/mnt/sdcard/com.cydalin.spotmau/ipc/record/28fe323a9351f6a75842563148a3474b/2016-05-19-17-21-07.flv");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.block_pause:
			togglePause();
			break;
		case R.id.block_start_or_stop:
			toggleStartStop();
			break;
		}
	}

	/**
	 * Stopping also clears paused, so after a restart the first pause tap pauses instead of
	 * resuming.
	 */
	private void toggleStartStop() {
		if (started) {
			player.stop();
			started = false;
			paused = false;
		} else {
			player.play();
			started = true;
		}
	}

	/**
	 * Does nothing while not started, so pause taps before play are ignored.
	 */
	private void togglePause() {
		if (started) {
			if (paused) {
				paused = false;
				player.resume();
			} else {
				paused = true;
				player.pause();
			}
		}

	}

	@Override
	public void onVideoInfo(MediaInfo info) {

	}

	@Override
	public void onTimeChanged(long currentTime) {
		Logger.info("WsIPCSPTest", "current time----" + currentTime);
		TextView secondTv = ((TextView) findViewById(R.id.block_second));
		// Integer division shows whole seconds and drops the remainder, e.g. 12345 ms displays as
		// 12.
		secondTv.setText("" + currentTime / 1000);
	}

	public void onPlayFinished() {
		Logger.info("WsIPCSPTest", "media play finished----");
	}

	@Override
	protected void onResume() {
		super.onResume();
		findViewById(R.id.block).postDelayed(new Runnable() {

			@Override
			public void run() {
			}
		}, 500);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Releases the player obtained in onCreate; nothing else in this activity releases it.
		player.release();
		super.onDestroy();
	}

	public void onError(int errCode) {
		Logger.info("WsIPCSPTest", "MediaPlayer err!!!!----" + errCode);
	}

	@Override
	public void onStateChanged(PlayerState state) {
		Logger.info("WsIPCSPTest", "state----" + state);
	}

	@Override
	public void onReady() {
		Logger.info("WsIPCSPTest", "ready----");
	}

	@Override
	public void onPlayButtonChanged(boolean isPlaying) {
		Logger.info("WsIPCSPTest", "playing----" + isPlaying);
	}

}
