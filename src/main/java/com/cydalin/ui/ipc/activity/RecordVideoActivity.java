/*
 * Plays back a recorded video file whose path comes in the launching intent, with play/pause, seek
 * and volume controls, and lets the user delete that file. initViews reads the path, binds the
 * views, loads the music-stream volume into a vertical seek bar, hands the path to SPMediaPlayer
 * and prepares it. onResume starts playback and onPause pauses it. Player callbacks drive the
 * progress bar and time labels in whole seconds, and a handler message with code 2 hides the
 * overlay controls after a delay. Orientation changes switch the player and cover image between
 * full screen and a centred portrait frame.
 */
package com.cydalin.ui.ipc.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BasePresenter;
import com.cydalin.common.util.Logger;
import com.cydalin.common.view.VerticalSeekBar;
import com.cydalin.core.av.MediaInfo;
import com.cydalin.core.av.PlayerListener;
import com.cydalin.core.av.PlayerState;
import com.cydalin.core.av.SPMediaPlayer;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseSpotmauActivity;

import java.io.File;
import java.util.Locale;

public class RecordVideoActivity extends BaseSpotmauActivity implements
        OnClickListener {
    public static final String TAG3 = RecordVideoActivity.class.getSimpleName();

    /**
     * Width captured in initViews and used only to size the portrait frame; stays zero until
     * initViews runs.
     */
    private int screenWidth = 0;

    /**
     * Height captured in initViews as the divisor of the portrait frame height, so
     * applyOrientation must not run before initViews sets it.
     */
    private int screenHeight = 0;

    private String videoPath;

    protected ImageView backButton;

    protected ImageView deleteButton;

    protected TextView titleText;

    protected LinearLayout playLayout;

    protected ImageView playButton;

    protected ImageView pauseButton;

    protected LinearLayout volumeLayout;

    protected ImageView volumeIcon;

    protected RelativeLayout videoContainer;

    protected SPMediaPlayer mediaPlayer;

    protected LinearLayout controlsLayout;

    protected ImageView coverView;

    protected LinearLayout bottomLayout;

    protected SeekBar progressSeekBar;

    protected TextView currentTimeText;

    protected TextView totalTimeText;

    protected VerticalSeekBar volumeSeekBar;

    /**
     * Delay before the controls auto-hide, used both at startup and after each volume key press.
     */
    private int hideDelayMillis = 5000;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 2:
                        controlsLayout.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.GONE);
                        break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    private OnSeekBarChangeListener volumeChangeListener = new OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Fires for user drags and also for programmatic setProgress calls such as the one in
            // onKeyDown, so volume keys reach AudioManager through this path too.
            currentVolume = progress;
            volumeSeekBar.setProgress(currentVolume);
            audioManager
                    .setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
            // The icon switches to the mute drawable only when the volume reaches 0.
            volumeIcon.setBackgroundResource(getVolumeIconRes(currentVolume != 0));
        }
    };

    /**
     * False while the user drags the progress bar, so time updates from the player do not move the
     * thumb mid-drag; resetPlayback also checks it.
     */
    boolean progressUpdateEnabled = true;

    private OnSeekBarChangeListener progressChangeListener = new OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            progressUpdateEnabled = true;
            // Progress is in whole seconds and seekTo takes milliseconds, so a thumb released at
            // 75 seeks to 75000.
            int progress = seekBar.getProgress();
            mediaPlayer.seekTo(progress * 1000);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            progressUpdateEnabled = false;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
        }
    };

    /**
     * Formats a time in seconds as mm:ss.
     */
    private String formateTime(long time) {

        // The input is in seconds, and zero or negative values give 00:00. For 125, min is 2 and
        // sec is 5, giving 02:05. Minutes never roll into hours, so 3700 gives 61:40.
        String formateTime = "00:00";
        if (time > 0) {
            long sec = time % 60;
            long min = time / 60;

            formateTime = String.format(Locale.getDefault(), "%02d:%02d", min, sec);
        }

        return formateTime;
    }

    /**
     * In the Playing state the pause overlay is hidden and the cover image removed; any other
     * state shows the overlay and swaps the play button drawable.
     */
    private void updatePlayState(PlayerState playerState) {
        if (PlayerState.Playing == playerState) {
            pauseButton.setVisibility(View.GONE);
            playButton.setBackgroundResource(R.drawable.selector_btn_play);

            // The cover is hidden on the first Playing state and shown again only by
            // resetPlayback.
            if (coverView.getVisibility() == View.VISIBLE) {
                coverView.setVisibility(View.GONE);
            }
        } else {
            pauseButton.setVisibility(View.VISIBLE);
            playButton.setBackgroundResource(R.drawable.selector_btn_pause);
        }
    }

    private PlayerListener playerListener = new PlayerListener() {

        @Override
        public void onStateChanged(PlayerState state) {
            Logger.info(TAG3, "onMediaStateChanged state=" + state);

            updatePlayState(state);

        }

        @Override
        public void onInitialized(MediaInfo mediaInfo) {
            Logger.info(TAG3, "onMediaPlayerInitialized state=" + mediaInfo);

            // The duration arrives in milliseconds and is truncated to seconds to match the seek
            // unit, so 90500 ms gives a maximum of 90.
            progressSeekBar.setMax((int) (mediaInfo.duration / 1000));
            totalTimeText.setText(formateTime(mediaInfo.duration / 1000));
        }

        @Override
        public void onCurrentTimeUpdated(long curTime) {
            Logger.info(TAG3, "onMediaPlayerCurrentTimeUpdated curTime=" + curTime);

            // Updates are skipped while the user is dragging, so the thumb stays where the finger
            // is.
            if (progressUpdateEnabled) {
                int progress = (int) (curTime / 1000);
                progressSeekBar.setProgress(progress);
                currentTimeText.setText(formateTime(curTime / 1000));
            }
        }

        @Override
        public void onError(int err) {
            Logger.info(TAG3, "onMediaPlayerError err=" + err);
            Toast.makeText(RecordVideoActivity.this, R.string.play_fail,
                    Toast.LENGTH_SHORT).show();
            // After the failure toast, the UI returns to its cover-and-zero state as on normal
            // completion.
            resetPlayback();
        }

        @Override
        public void onFinished() {
            Logger.info(TAG3, "onMediaPlayerFinished");
            resetPlayback();
        }
    };

    private void startPlayback() {
        mediaPlayer.play();
    }

    /**
     * Resets only the UI, not the player: it shows the cover and zeroes progress and time unless a
     * drag is in progress.
     */
    final void resetPlayback() {
        coverView.setVisibility(View.VISIBLE);
        if (progressUpdateEnabled) {
            progressSeekBar.setProgress(0);
            currentTimeText.setText(formateTime(0));
        }
    }

    private void togglePlayback() {
        // Any state other than Playing, including paused or finished, calls play.
        switch (mediaPlayer.getMediaState()) {
            case Playing:
                mediaPlayer.pause();
                break;
            default:
                mediaPlayer.play();
                break;
        }
    }

    private void resetHideTimer() {
        // Removing the pending message first makes each call restart the countdown instead of
        // queuing a second hide.
        handler.removeMessages(2);
        handler.sendMessageDelayed(handler.obtainMessage(2), hideDelayMillis);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_record_video;
    }

    public void applyOrientation(int orientation) {
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                // Landscape fills the parent with the player and cover, hides the container view
                // and switches the window to full screen.
                RelativeLayout.LayoutParams landparams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                mediaPlayer.setLayoutParams(landparams);
                videoContainer.setVisibility(View.GONE);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                coverView.setLayoutParams(landparams);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                // Portrait uses the full width and a height of width squared over height, with
                // integer math done left to right. For 1080x1920, 1166400 / 1920 gives 607, and
                // the frame is centred.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth,
                        screenWidth * screenWidth / screenHeight);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                mediaPlayer.setLayoutParams(params);
                videoContainer.setVisibility(View.VISIBLE);
                getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                coverView.setLayoutParams(params);
                break;
        }
    }

    private VolumeChangeReceiver volumeReceiver;
    AudioManager audioManager;
    private int maxVolume;
    int currentVolume;

    @Override
    public void initViews() {

        videoPath = getIntent().getStringExtra("video_record_path");
        // A missing or empty path shows the failure toast and closes the activity.
        if (TextUtils.isEmpty(videoPath)) {
            Toast.makeText(this, R.string.play_fail, Toast.LENGTH_SHORT).show();
            finish();
        }
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        // These dimensions are read once here, so later orientation changes reuse the values from
        // launch.
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();

        backButton = (ImageView) findViewById(R.id.img_back);
        deleteButton = (ImageView) findViewById(R.id.img_menu);
        titleText = (TextView) findViewById(R.id.tv_title);

        String title = getIntent().getStringExtra("deviceName");
        String deviceName = null;
        // With no deviceName extra, the title falls back to a fixed default string.
        if (title == null) {
            deviceName = "视频回放";
        } else {
            deviceName = title;
        }

        titleText.setText(deviceName);
        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        playLayout = (LinearLayout) findViewById(R.id.layout_play);

        playButton = (ImageView) findViewById(R.id.img_play);
        pauseButton = (ImageView) findViewById(R.id.img_pause);

        playLayout.setOnClickListener(this);
        pauseButton.setOnClickListener(this);

        volumeIcon = (ImageView) findViewById(R.id.img_volume);
        volumeLayout = (LinearLayout) findViewById(R.id.layout_volume);
        bottomLayout = (LinearLayout) findViewById(R.id.layout_bottom);
        videoContainer = (RelativeLayout) findViewById(R.id.layout_video_container);
        controlsLayout = (LinearLayout) findViewById(R.id.layout_controls);
        coverView = (ImageView) findViewById(R.id.img_live_cover);

        currentTimeText = (TextView) findViewById(R.id.tv_time_current);
        totalTimeText = (TextView) findViewById(R.id.tv_time_total);

        volumeSeekBar = (VerticalSeekBar) findViewById(R.id.seek_volume);

        volumeLayout.setOnClickListener(this);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The seek bar range matches the music stream's own scale, so progress values pass
        // straight to setStreamVolume.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC);

        volumeIcon.setBackgroundResource(getVolumeIconRes(currentVolume != 0));

        volumeSeekBar.setMax(maxVolume);
        volumeSeekBar.setProgress(currentVolume);
        volumeSeekBar.setOnSeekBarChangeListener(volumeChangeListener);

        // The player is a view from the layout, so click handling and layout params apply to it as
        // to any view.
        mediaPlayer = (SPMediaPlayer) findViewById(R.id.mediaplayer);
        mediaPlayer.setOnClickListener(this);
        mediaPlayer.setOnSPMediaPlayerListener(playerListener);
        // The source must be set before prepare; playback itself only begins when onResume calls
        // startPlayback.
        mediaPlayer.setMediaSource(videoPath);

        mediaPlayer.prepare();

        progressSeekBar = (SeekBar) findViewById(R.id.seek_progress);
        progressSeekBar.setOnSeekBarChangeListener(progressChangeListener);

        // The startup orientation is applied here because onConfigurationChanged only covers later
        // changes.
        applyOrientation(getResources().getConfiguration().orientation);
        // Starts the first auto-hide countdown; this is the same message that resetHideTimer
        // replaces.
        handler.sendMessageDelayed(handler.obtainMessage(2), hideDelayMillis);

        volumeReceiver = new VolumeChangeReceiver(this);
        IntentFilter mFilter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
        // Registered here and unregistered in onDestroy, so the two calls stay paired.
        registerReceiver(volumeReceiver, mFilter);
    }

    public int getVolumeIconRes(boolean hasVolume) {
        return hasVolume ? R.drawable.selector_btn_volume
                : R.drawable.selector_btn_mute;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /** 返回 **/
            case R.id.img_back:
                finish();
                break;

            /** 播放暂停 **/
            case R.id.layout_play:
            case R.id.img_pause:
                togglePlayback();

                break;

            /** 声音 **/
            case R.id.layout_volume:
                // The volume button only toggles the bottom bar; it does not change the volume.
                if (bottomLayout.getVisibility() == View.VISIBLE) {
                    bottomLayout.setVisibility(View.GONE);
                } else {
                    bottomLayout.setVisibility(View.VISIBLE);
                }

                break;

            case R.id.img_menu:
                // The player is released and the activity finished before the file is removed, and
                // only when the file still exists.
                if (!TextUtils.isEmpty(videoPath)) {
                    mediaPlayer.release();
                    finish();
                    File file = new File(videoPath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                break;

            case R.id.mediaplayer:
                // Tapping the video while controls are shown hides both bars; tapping again
                // restores only the top controls.
                if (controlsLayout.getVisibility() == View.VISIBLE) {
                    controlsLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                } else {
                    controlsLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resizes for the new orientation using the screen size captured in initViews.
        applyOrientation(newConfig.orientation);
    }

    @Override
    protected void onDestroy() {
        // Balances the registerReceiver call in initViews, then releases the player before the
        // base teardown.
        unregisterReceiver(volumeReceiver);
        mediaPlayer.release();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys return true, so the system does not change the volume itself. Instead the
        // seek bar steps by one and its listener applies the level.
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                resetHideTimer();
                if (bottomLayout.getVisibility() != View.VISIBLE) {
                    bottomLayout.setVisibility(View.VISIBLE);
                }

                if (controlsLayout.getVisibility() != View.VISIBLE) {
                    controlsLayout.setVisibility(View.VISIBLE);
                }

                // The step is clamped to the range 0 to the seek bar maximum, so pressing down at
                // 0 or up at the maximum leaves the volume unchanged.
                int volume = volumeSeekBar.getProgress();
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    if (volume > 0) {
                        volume--;
                    }
                } else {
                    if (volume < volumeSeekBar.getMax()) {
                        volume++;
                    }
                }
                volumeSeekBar.setProgress(volume);
                break;
            default:
                // Other keys, including back, go to the base class, whose return value is passed
                // on.
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    protected void onPause() {
        // Pauses whenever the activity leaves the foreground; onResume calls play again each time
        // it returns.
        mediaPlayer.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calls play on every resume, including the first one after prepare in initViews.
        startPlayback();

    }
}
