/*
 * Plays a list of recorded clips from one IPC device, passed in through the intent, with a
 * thumbnail strip for choosing a clip and overlay controls that hide themselves. bindViews reads
 * the device id and path list and finishes the activity if either is unusable. It then builds the
 * player view, a PlaybackController and the strip. The controller drives the screen back through
 * the PlaybackListener callbacks: onProgress moves the seek bar and time labels, the state
 * callbacks swap the play icons, cover and spinner, and onPlayFinished advances to the next clip.
 * Touches, clicks and list scrolling restart a three-second timer that hides the controls.
 */
package com.cydalin.ui.message.video;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BasePresenter;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.common.view.ViewAnimations;
import com.cydalin.core.av.interfaces.IMediaPlayer;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.options.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.IpcManager;
import com.cydalin.spotmau.dev.ipc.device.IPCPlayer;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.ipc.monitor2.PlaybackController;
import com.cydalin.ui.ipc.monitor2.PlaybackListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class IPCMsgPlaybackActivity extends BaseActivity implements PlaybackListener, View.OnClickListener{
    public static final String TAG = "playback$" + IPCMsgPlaybackActivity.class.getSimpleName();

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_playback_msg;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    private ViewGroup playerContainer;
    private com.cydalin.spotmau.dev.ipc.listener.IPCPlayer playerView;
    private ImageView loadingImage;
    private ImageView coverImage;
    private ImageButton playButton;
    private ImageButton bigPlayButton;
    private ImageButton snapshotButton;
    private TextView positionText;
    private TextView durationText;
    private SeekBar progressSeekBar;
    private RecyclerView playbackList;
    private ImageButton backButton;
    private View controlLayout;

    /**
     * Captured once in setupScreen. applyOrientation uses only their min and max, so the
     * orientation at the time they were read does not matter.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;

    private Handler handler = new Handler();
    private ImageOptions imageOptions = new ImageOptions.Builder().placeholder(R.drawable.video_background_no).fallback(R.drawable.video_background_no).error(R.drawable.video_background_no).build();

    private LinearLayoutManager layoutManager;
    private PlaybackListAdapter playbackAdapter;

    /**
     * Index into playbackPaths of the current clip. It starts at 0, so the first path is loaded
     * when the screen opens.
     */
    private int currentIndex;
    /**
     * True while the user drags the seek bar. onIdle then keeps the big play button and cover
     * hidden, since the controller was paused only for the drag.
     */
    private boolean seeking;
    private String deviceId;
    private List<String> playbackPaths;
    private IPCPlayer device;
    private PlaybackController playbackController;
    /**
     * Guards showLoading and hideLoading so the spinner animation is started or cancelled only
     * once per change.
     */
    private boolean loading = false;
    /**
     * Tracks what toggleControls last showed. hideControlsRunnable resets it to false, so the next
     * toggle shows the controls again.
     */
    private boolean controlsVisible = false;
    /**
     * Posted by scheduleHideControls. It only hides the views, and the next touch shows them again
     * through toggleControls.
     */
    private Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            if (controlLayout.isShown()) {
                controlLayout.setVisibility(View.GONE);
            }

            if (backButton.isShown()) {
                backButton.setVisibility(View.GONE);
            }

            controlsVisible = false;
        }
    };

    private void hideLoading() {
        if (loading == false) {
            return;
        }

        ViewAnimations.cancelAnimation(loadingImage);
        loadingImage.setVisibility(View.GONE);
        loading = false;
    }

    private void showLoading() {
        if (loading) {
            return;
        }

        loadingImage.setVisibility(View.VISIBLE);
        ViewAnimations.playAnimation(loadingImage, R.anim.anim_loading);
        loading = true;
    }

    /**
     * Landscape makes the strip a vertical column on the right (LinearLayoutManager's VERTICAL is
     * 1, HORIZONTAL 0), padded at the bottom by the controller height, and lets the player fill
     * the screen. Portrait makes the strip horizontal and full width. The player is then as wide
     * as the short side and short*short/long high; a 1080 by 1920 display gives 1080 by 607
     * (1166400 / 1920, truncated). Needs layoutManager and the screen size, so it runs only after
     * setupScreen and setupPlaybackList.
     */
    private void applyOrientation(int orientation) {
        boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        layoutManager.setOrientation(isLandscape ? 1 : 0);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playbackList.getLayoutParams();
        params.width = isLandscape ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = isLandscape ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        params.addRule(isLandscape ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.CENTER_IN_PARENT);
        playbackList.setLayoutParams(params);
        playbackList.setPadding(isLandscape ? 20 : 0, 0, 0, isLandscape ? (int) getResources().getDimension(R.dimen.playback_controller_height) : 0);

        params = (RelativeLayout.LayoutParams) playerContainer.getLayoutParams();
        params.width = isLandscape ? ViewGroup.LayoutParams.MATCH_PARENT : Math.min(screenWidth, screenHeight);
        params.height = isLandscape ? ViewGroup.LayoutParams.MATCH_PARENT : Math.min(screenWidth, screenHeight) * Math.min(screenWidth, screenHeight) / Math.max(screenWidth, screenHeight);
        playerContainer.setLayoutParams(params);

        backButton.setImageResource(isLandscape ? R.drawable.btn_ipc_return : R.drawable.btn_titlebar_back_white);
    }

    private void setupScreen() {
        setFullscreenFlags();
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
    }

    /**
     * cancelHideControls removes every pending post of this runnable, so cancelling before posting
     * keeps a single timer running from the latest interaction.
     */
    private void scheduleHideControls() {
        handler.postDelayed(hideControlsRunnable, 3000);
    }

    private void cancelHideControls() {
        handler.removeCallbacks(hideControlsRunnable);
    }

    /**
     * Dragging the strip cancels the hide timer and coming to rest restarts it, so the controls
     * stay up while the user browses. A tapped item is played only if it differs from
     * currentIndex; the adapter has already marked it selected.
     */
    private void setupPlaybackList() {
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        playbackList.setLayoutManager(layoutManager);

        List<PlaybackListAdapter.PlaybackItem> items = buildPlaybackItems();
        playbackAdapter = new PlaybackListAdapter(this, items);
        playbackList.setAdapter(playbackAdapter);
        playbackAdapter.setOnItemClickListener(new PlaybackListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PlaybackListAdapter adapter, int position) {
                if (currentIndex != position) {
                    playIndex(position);
                }
            }
        });

        playbackList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                if (state == RecyclerView.SCROLL_STATE_IDLE) {
                    scheduleHideControls();
                } else if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
                    cancelHideControls();
                }
            }
        });
    }

    /**
     * Items start with an empty path, which the adapter shows as the default background. Each
     * thumbnail is then fetched asynchronously from the device for IPCPlayer.getThumbFile of the
     * clip path. A callback can arrive before playbackAdapter is assigned, because this runs
     * before the adapter is built; the null check covers that, and the item still shows its path
     * at first bind.
     */
    private List<PlaybackListAdapter.PlaybackItem> buildPlaybackItems() {
        List<PlaybackListAdapter.PlaybackItem> items = new ArrayList<>();

        for (String path : playbackPaths) {
            final PlaybackListAdapter.PlaybackItem item = new PlaybackListAdapter.PlaybackItem();
            item.onPathSelected(path);
            item.setPath("");
            items.add(item);

            path = IPCPlayer.getThumbFile(path);
            device.loadImage(path, new ResultCallback<String>() {
                @Override
                public void onResultCallback(int i, String s) {
                    item.setPath(s);
                    if (playbackAdapter != null) {
                        playbackAdapter.notifyDataSetChanged();
                    }
                }
            });
        }

        return items;
    }

    /**
     * Advances only while a later clip exists; with three paths and currentIndex 2 it does
     * nothing. Unlike a strip tap, the adapter's selection and scroll position must be updated
     * here.
     */
    private void playNext() {
        if (currentIndex < playbackPaths.size() - 1) {
            currentIndex++;
            playIndex(currentIndex);
            playbackAdapter.setSelectedIndex(currentIndex);
            playbackList.scrollToPosition(currentIndex);
        }
    }

    /**
     * currentIndex is set before starting, so onPlayFinished continues from this clip.
     */
    private void playIndex(int index) {
        if (index < playbackPaths.size()) {
            currentIndex = index;
            playbackController.loadImage(playbackPaths.get(index));
            playbackController.start();
        }
    }

    /**
     * Loads the clip at currentIndex but, unlike playIndex, does not call start. It then builds
     * the strip.
     */
    private void playCurrent() {
        playbackController.loadImage(playbackPaths.get(currentIndex));
        setupPlaybackList();
    }

    private void setFullscreenFlags() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    /**
     * device stays null when the id is missing or names a device that is not an IPCPlayer;
     * bindViews checks it and the path list afterwards.
     */
    private void readIntentExtras() {
        deviceId = getIntent().getStringExtra("device_id");

        DeviceBase deviceBase = DeviceCenter.getInstance().getDevice(deviceId);
        if (deviceBase != null && deviceBase instanceof IPCPlayer) {
            device = (IPCPlayer) deviceBase;
        }

        playbackPaths = getIntent().getStringArrayListExtra("playback_path");
        SpLogger.logDebug(TAG, "paths=" + playbackPaths);
    }

    /**
     * Formats whole seconds as minutes and seconds without wrapping into hours: 3725 gives
     * "62:05", and zero or negative gives "00:00".
     */
    private String formatTime(long time) {
        if (time > 0) {
            return String.format(Locale.getDefault(), "%02d:%02d", time / 60, time % 60);
        } else {
            return "00:00";
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientation(newConfig.orientation);
    }

    /**
     * Order matters: screen size and extras come first, the early returns finish before any view
     * is touched, and applyOrientation runs last because it needs the layoutManager created inside
     * playCurrent.
     */
    @Override
    public void bindViews() {
        setupScreen();
        readIntentExtras();
        if (device == null) {
            SpLogger.logError("BaseSpotmauCoreActivity", "params is error!!!");
            ToastUtil.showShort(this, R.string.no_device_error_hint);
            finish();
            return;
        }

        if (playbackPaths == null || playbackPaths.size() == 0) {
            SpLogger.logError("BaseSpotmauCoreActivity", "params is error!!!");
            ToastUtil.showShort(this, R.string.no_video_error_hint);
            finish();
            return;
        }

        backButton = (ImageButton) findViewById(R.id.btn_back);
        controlLayout = findViewById(R.id.ll_control_video);
        playerContainer = (ViewGroup) findViewById(R.id.layout_video_play);
        bigPlayButton = (ImageButton) findViewById(R.id.btn_video_play_big);
        loadingImage = (ImageView) findViewById(R.id.iv_ipc_loading);
        coverImage = (ImageView) findViewById(R.id.iv_video_img);
        playButton = (ImageButton) findViewById(R.id.btn_play);
        snapshotButton = (ImageButton) findViewById(R.id.btn_snapshot);
        positionText = (TextView) findViewById(R.id.tvPosition);
        durationText = (TextView) findViewById(R.id.tvDuration);
        progressSeekBar = (SeekBar) findViewById(R.id.horiSeekBar);
        playbackList = (RecyclerView) findViewById(R.id.rcv_playback_list);

        playerView = IpcManager.createPlayer(device, this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        // Index 0 places the player beneath the container's other children.
        playerContainer.addView((View) playerView, 0, params);

        backButton.setOnClickListener(this);
        bigPlayButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        snapshotButton.setOnClickListener(this);

        playerView.setOnViewClickListener(new IMediaPlayer.ViewClickListener() {
            @Override
            public void onClick(View v) {

            }

            @Override
            public void onLongClick(View v) {
                cancelHideControls();
                toggleControls();
                scheduleHideControls();
            }
        });

        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pausing and cancelling the hide keep playback and the controls still until the
                // thumb is released.
                seeking = true;
                playbackController.pause();
                cancelHideControls();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
                // Resumes, then seeks to the bar's value, which onProgress keeps as a percentage
                // of the duration.
                playbackController.resumeOrStart();
                playbackController.seek(seekBar.getProgress());
                scheduleHideControls();
            }
        });

        playbackController = new PlaybackController(this, playerView, device);
        playCurrent();
        applyOrientation(getResources().getConfiguration().orientation);
    }

    public static Intent createIntent(Context context, String deviceId, ArrayList<String> playbackPaths) {
        Intent intent = new Intent(context, IPCMsgPlaybackActivity.class);
        intent.putExtra("device_id", deviceId);
        intent.putStringArrayListExtra("playback_path", playbackPaths);
        return intent;
    }

    /**
     * Every click cancels and re-posts the hide timer, so the controls stay for three seconds
     * after the last press.
     */
    @Override
    public void onClick(View v) {
        cancelHideControls();
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_play:
            case R.id.btn_video_play_big:
                playbackController.togglePlay();
                break;
            case R.id.btn_snapshot:
                playbackController.mute();
                break;
            case R.id.layout_video_play:
                toggleControls();
                break;
        }
        scheduleHideControls();
    }

    /**
     * Values arrive in milliseconds and are reduced to whole seconds before the percentage.
     * Progress 45000 and duration 180000 give 45 and 180, bar position 25, and labels "00:45" and
     * "03:00". A zero duration leaves the bar at 0 instead of dividing by zero.
     */
    @Override
    public void onProgress(long progress, long duration) {
        progress /= 1000;
        duration /= 1000;
        int position = 0;
        if (duration > 0) {
            position = (int) (progress * 100 / duration);
        }
        progressSeekBar.setProgress(position);
        durationText.setText(formatTime(duration));
        positionText.setText(formatTime(progress));
    }

    @Override
    public void onImageReceived(String path) {
        if (!TextUtils.isEmpty(path)) {
            ImageLoader.load(this, path, coverImage, imageOptions);
        } else {
            coverImage.setImageResource(R.drawable.video_background_no);
        }
    }

    /**
     * The cover and big play button return only when not seeking, so the pause during a drag does
     * not flash them.
     */
    @Override
    public void onIdle() {
        if (!seeking) {
            bigPlayButton.setVisibility(View.VISIBLE);
            coverImage.setVisibility(View.VISIBLE);
        }
        playButton.setImageResource(R.drawable.video_status_smallplay);
        hideLoading();
    }

    @Override
    public void onConnecting() {
        showLoading();
        bigPlayButton.setVisibility(View.GONE);
        playButton.setImageResource(R.drawable.video_status_smallpause);
    }

    @Override
    public void onPlaying() {
        bigPlayButton.setVisibility(View.GONE);
        playButton.setImageResource(R.drawable.video_status_smallpause);
        coverImage.setVisibility(View.GONE);
        hideLoading();
    }

    @Override
    public void onPlayFinished(String taskId) {
        playNext();
    }

    @Override
    public void onStartFailed() {
        showMessage(getString(R.string.playback_play_error));
    }

    @Override
    public void onErrorMessage(String msg) {
        // PlaybackController passes the path of a snapshot just saved (onFileStatusChanged).
        showMessage(getString(R.string.ipc_tip_snapshot_success));
    }

    /**
     * The pending hide is removed so it cannot run after the views are gone. playbackController is
     * null when bindViews finished early, hence the check.
     */
    @Override
    protected void onDestroy() {
        cancelHideControls();
        if (playbackController != null) {
            playbackController.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        playbackController.pause();
        super.onPause();
    }

    protected void toggleControls() {
        controlsVisible = !controlsVisible;
        controlLayout.setVisibility(controlsVisible ? View.VISIBLE : View.GONE);
        backButton.setVisibility(controlsVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Only ACTION_DOWN is consumed: it toggles the controls and restarts the timer. Other actions
     * go to the default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            cancelHideControls();
            toggleControls();
            scheduleHideControls();
            return true;
        }

        return super.onTouchEvent(event);
    }
}
