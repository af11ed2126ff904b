/*
 * Shows one album video item: a cover image, a control bar with play button, seek bar and time
 * labels, a loading indicator and a status panel. createPresenter picks the presenter by media
 * type, and bindViews then builds the matching video view and gives it to that presenter, so
 * presenter10 must already be set when bindViews runs. The presenter reports back through the
 * MediaPlaybackView methods, which switch the start icon, cover, loading views and status panel
 * between loading, playing, paused, stopped and error states. A shared Handler hides the control
 * bar 3000 ms after the last interaction.
 */
package com.cydalin.ui.albummedia;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cydalin.business.albumplayer.bean.MediaData;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.view.ViewAnimations;
import com.cydalin.core.av.interfaces.IMediaPlayer;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.callback.ImageResultListener;
import com.cydalin.core.images.options.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.dev.ipc.IpcManager;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;
import com.cydalin.spotmau.dev.ipc.listener.IPCPlayer;
import com.cydalin.ui.ipc.visitor.VisitorVideoView;
import com.cydalin.ui.media.presenter.IpcVideoMediaPresenter;
import com.cydalin.ui.media.presenter.MediaBasePresenter;
import com.cydalin.ui.media.presenter.MediaPresenter;
import com.cydalin.ui.media.view.MediaPlaybackView;
import com.cydalin.ui.media.view.PlaybackController;

import java.io.FileNotFoundException;
import java.util.Locale;

/**
 * Videofragment公共类
 */
public class VideoMediaFragment extends BaseMediaFragment implements MediaPlaybackView, View.OnClickListener {

    /**
     * Same object returned by createPresenter, seen through its playback interface; every play,
     * pause and seek in this fragment goes through it.
     */
    private PlaybackController presenter10;

    /**
     * 视频总进度时长
     */
    private long duration;

    /**
     * 上一次视频播放进度
     */
    private long lastProgress;

    /**
     * Treated as a percentage of duration: updateProgress writes 0..100 and onStopTrackingTouch
     * converts the thumb position back to a time.
     */
    private SeekBar progressBar;

    private TextView durationText;

    private TextView positionText;

    private ImageButton playButton;

    /**
     * Used only to post and remove hideControlsTask, so all hide scheduling runs on the thread
     * that created the fragment.
     */
    private Handler handler = new Handler();

    /**
     * 控制区域布局
     */
    private LinearLayout controlLayout;

    protected ImageView coverImage;

    private ViewGroup playLayout;

    /**
     * The same drawable serves as placeholder, error and fallback, so the cover shows the no-video
     * background both while loading and when no image can be loaded.
     */
    private ImageOptions imageOptions = new ImageOptions.Builder()
            .fallback(R.drawable.video_background_no)
            .error(R.drawable.video_background_no)
            .placeholder(R.drawable.video_background_no)
            .build();

    /**
     * True while the user drags the seek bar; onPaused and onStopped check it so the large start
     * icon does not appear during the drag-triggered pause.
     */
    protected boolean seeking = false;

    protected ImageView startIcon;
    private TextView loadingStatusText;
    private ImageView loadingIcon;

    /**
     * 延时隐藏控制栏
     */
    private Runnable hideControlsTask = new Runnable() {
        // Only ever hides the bar; showing it again takes a tap or long press that goes through
        // toggleControls.
        @Override
        public void run() {
            if (controlLayout.isShown()) {
                controlLayout.setVisibility(View.GONE);
            }
        }
    };

    private View statusLayout;
    private ImageView statusImage;
    private TextView statusText;
    /**
     * Guards startLoadingAnimation so repeated showLoadingState calls do not restart the
     * animation.
     */
    private boolean loading = false;

    /**
     * Either the player created by IpcManager (type 3) or a VisitorVideoView; null until bindViews
     * runs.
     */
    private View videoView;

    private void cancelHideControls() {
        handler.removeCallbacks(hideControlsTask);
    }

    /**
     * Removing the pending task first means each interaction restarts the full 3000 ms countdown
     * instead of queuing several hide tasks.
     */
    private void scheduleHideControls() {
        handler.removeCallbacks(hideControlsTask);
        handler.postDelayed(hideControlsTask, 3000);
    }

    private void startLoadingAnimation() {
        if (loading) {
            return;
        }
        loadingIcon.setVisibility(View.VISIBLE);
        ViewAnimations.playAnimation(loadingIcon, R.anim.anim_loading);
        loading = true;
        loadingStatusText.setVisibility(View.VISIBLE);
    }

    /**
     * Has no guard, so it resets the loading views even when no animation is running; every state
     * callback below calls it unconditionally.
     */
    private void stopLoadingAnimation() {
        ViewAnimations.cancelAnimation(loadingIcon);
        loadingIcon.setVisibility(View.GONE);
        loadingStatusText.setVisibility(View.GONE);
        loading = false;

    }

    @Override
    public void onDestroy() {
        // Drops the listener set in bindViews, an anonymous class that calls back into this
        // fragment, so the player no longer invokes it after destruction.
        if (null != videoView && videoView instanceof IPCPlayer) {
            ((IPCPlayer) videoView).setOnViewClickListener(null);
        }
        super.onDestroy();
    }

    /**
     * Decides from the controller's own playing flag rather than from which icons are shown.
     */
    private void togglePlay() {
        if (this.presenter10.isPlaying()) {
            this.presenter10.pause();
        } else {
            presenter10.start();
        }
    }

    private void toggleControls() {
        if (controlLayout.isShown()) {
            // 控制按钮可见，点击后 则 由可见变成 不可见
            controlLayout.setVisibility(View.GONE);
        } else {
            controlLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The start icon, the small play button and the status panel all toggle playback; a tap on
        // the video area shows or hides the control bar.
        switch (v.getId()) {
            case R.id.iv_video_starticon:
            case R.id.btn_play:
            case R.id.layout_status:
                togglePlay();
                break;
            case R.id.layout_video_play:
                toggleControls();
                break;
        }

        // Runs for every click, including ids not matched above, so any tap restarts the hide
        // countdown.
        scheduleHideControls();
    }


    @Override
    protected void bindViews(View root, final MediaData data) {
        playLayout = (ViewGroup) root.findViewById(R.id.layout_video_play);
        playButton = (ImageButton) root.findViewById(R.id.btn_play);
        startIcon = (ImageView) root.findViewById(R.id.iv_video_starticon);
        ImageButton snapshotButton = (ImageButton) root.findViewById(R.id.btn_snapshot);

        controlLayout = (LinearLayout) root.findViewById(R.id.ll_control_video);
        coverImage = (ImageView) root.findViewById(R.id.iv_video_img);
        positionText = (TextView) root.findViewById(R.id.tvPosition);
        durationText = (TextView) root.findViewById(R.id.tvDuration);
        loadingStatusText = (TextView) root.findViewById(R.id.tv_loading_status);
        loadingIcon = (ImageView) root.findViewById(R.id.iv_ipc_loading);

        progressBar = (SeekBar) root.findViewById(R.id.horiSeekBar);
        startIcon.setOnClickListener(this);
        playLayout.setOnClickListener(this);
        playButton.setOnClickListener(this);

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback is paused and auto-hide cancelled while dragging, so the bar stays on
                // screen until the thumb is released.
                seeking = true;
                presenter10.pause();
                cancelHideControls();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
                int pos = seekBar.getProgress();
                // Converts the percentage back to a time: duration 120000 with the thumb at 25
                // gives 30000.
                long seek = (duration * pos) / 100;
                // With IpcVideoMediaPresenter seekTo does nothing, but for that type the touch
                // listener below stops tracking from starting at all.
                presenter10.seekTo(seek);
                presenter10.start();
                scheduleHideControls();
            }
        });

        // Same type check as createPresenter, so the view kind always matches the presenter kind.
        if (data.getType() == 3) {
            BaseIPC baseIPC = presenter10.getIpc();
            IMediaPlayer playable = IpcManager.createPlayer(baseIPC, getActivity());
            this.videoView = (View) playable;
            // For an MdbIpcDevice the newly created player is stopped straight away.
            if (baseIPC instanceof MdbIpcDevice) {
                playable.stop();
            }
            progressBar.setClickable(false);
            // Consuming every touch makes the seek bar display-only for IPC playback, so the
            // tracking callbacks above never fire for it.
            progressBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            // Single taps are ignored; a long press toggles the control bar and restarts the hide
            // countdown.
            playable.setOnViewClickListener(new IMediaPlayer.ViewClickListener() {
                @Override
                public void onClick(View v) {

                }

                @Override
                public void onLongClick(View v) {
                    toggleControls();
                    scheduleHideControls();
                }
            });

        } else {
            videoView = new VisitorVideoView(getActivity());
        }

        // Starts hidden; IpcVideoMediaPresenter makes its player visible in onResume.
        videoView.setVisibility(View.GONE);
        FrameLayout.LayoutParams param =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        // Index 0 puts the video beneath the cover, icons and status views already in playLayout.
        playLayout.addView(videoView, 0, param);

        statusLayout = root.findViewById(R.id.layout_status);
        statusImage = (ImageView) root.findViewById(R.id.imv_status);
        statusText = (TextView) root.findViewById(R.id.tv_status);
        statusLayout.setOnClickListener(this);
        // Called only after videoView exists; IpcVideoMediaPresenter keeps it only if it
        // implements IPCPlayer.
        presenter10.setVideoView(videoView);
    }


    @Override
    protected MediaBasePresenter createPresenter(MediaData mediaData) {
        if (mediaData.getType() == 3) {
            this.presenter10 = new IpcVideoMediaPresenter(this, mediaData);
        } else {
            this.presenter10 = new MediaPresenter(this, mediaData);
        }
        // Both branches must produce a MediaBasePresenter, otherwise this cast throws
        // ClassCastException.
        return (MediaBasePresenter) this.presenter10;
    }

    @Override
    public void showLoadingState() {
        startLoadingAnimation();
        startIcon.setVisibility(View.GONE);
        // The cover stays visible during loading, so the still image shows until playback reports
        // playing.
        if (!coverImage.isShown()) {
            coverImage.setVisibility(View.VISIBLE);
        }
        statusLayout.setVisibility(View.GONE);
    }

    @Override
    public void showPlayingState() {
        this.startIcon.setVisibility(View.GONE);
        this.playButton.setImageResource(R.drawable.video_status_smallpause);
        if (coverImage.isShown()) {
            coverImage.setVisibility(View.GONE);
        }

        stopLoadingAnimation();
        statusLayout.setVisibility(View.GONE);
    }

    @Override
    public void onStopped() {
        // While seeking the start icon stays hidden, because onStopTrackingTouch restarts playback
        // immediately.
        if (!seeking) {
            this.startIcon.setVisibility(View.VISIBLE);
        }
        playButton.setImageResource(R.drawable.video_status_smallplay);
        if (!coverImage.isShown()) {
            coverImage.setVisibility(View.VISIBLE);
        }
        // Resets the bar to 0 and the position label to "00:00" while keeping the known duration.
        updateProgress(0, this.duration);
        stopLoadingAnimation();
        statusLayout.setVisibility(View.GONE);
    }

    @Override
    public void onPaused() {
        if (!seeking) {
            startIcon.setVisibility(View.VISIBLE);
        }
        playButton.setImageResource(R.drawable.video_status_smallplay);
        stopLoadingAnimation();
        statusLayout.setVisibility(View.GONE);
    }

    @Override
    public void showStatus(int status) {
        // Code 3 shows the expired image and text, 1 the uploading image with showUploadingTip, 2
        // the network-failure image with showLoadFailTip, and any other value the general failure
        // image; in every case the video is hidden and the cover shown.
        videoView.setVisibility(View.GONE);
        coverImage.setVisibility(View.VISIBLE);
        statusLayout.setVisibility(View.VISIBLE);
        if (status == 3) {
            statusImage.setImageResource(R.drawable.video_status_expired);
            statusText.setText(R.string.visitor_out_od_date);
        } else if (status == 1) {
            statusImage.setImageResource(R.drawable.video_status_upload);
            statusText.setText(R.string.album_pic_show_uploading);
            showUploadingTip();
        } else if (status == 2) {
            statusImage.setImageResource(R.drawable.video_status_failure);
            statusText.setText(R.string.album_pic_show_fail_network);
            showLoadFailTip();
        } else {
            statusImage.setImageResource(R.drawable.video_status_failure);
            statusText.setText(R.string.album_pic_show_fail);
        }

        stopLoadingAnimation();
    }

    @Override
    public void updateProgress(long position, long duration) {
        // 防止多次触发刷新
        int progress = 0;
        // Skipping the division when duration is 0 or less avoids division by zero and leaves the
        // bar at 0; position 45000 of 180000 gives 25.
        if (duration > 0) {
            progress = (int) ((position * 100) / duration);
        }

        // Only the bar update is skipped when the percentage is unchanged; the position label is
        // refreshed on every call.
        if (lastProgress != progress) {
            lastProgress = progress;
            progressBar.setProgress(progress);
        }
        // Position and duration are in milliseconds and are shown as whole seconds.
        positionText.setText(formatPlayTime(position / 1000));
    }

    @Override
    public void updateDuration(int duration) {
        // Kept in milliseconds for the seek calculation in onStopTrackingTouch and for the
        // progress reset in onStopped.
        this.duration = duration;
        durationText.setText(formatPlayTime(duration / 1000));
    }

    @Override
    public void loadCover(String url, ResultCallback<Bitmap> callback) {
        ImageLoader.load(this, url, coverImage, imageOptions, new BitmapCallback(callback));
    }

    @Override
    public void loadPreview(String url, ResultCallback<Bitmap> callback) {
        // Loads into the same coverImage with the same options as loadCover, so the two behave
        // identically.
        ImageLoader.load(this, url, coverImage, imageOptions, new BitmapCallback(callback));
    }

    /**
     * Adapts the ImageLoader listener to ResultCallback: 200 with the bitmap on success, 1009 when
     * the failure is a FileNotFoundException, and -1 for any other failure; a null callback makes
     * both results a no-op.
     */
    private static class BitmapCallback implements ImageResultListener<Bitmap> {
        private ResultCallback<Bitmap> callback;

        public BitmapCallback(ResultCallback<Bitmap> callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(Object o, Bitmap e) {
            if (this.callback != null) {
                this.callback.onResultCallback(200, e);
            }
        }

        @Override
        public void onFailure(Object o, Throwable throwable, String s) {
            if (this.callback != null) {
                if (throwable != null && throwable instanceof FileNotFoundException) {
                    callback.onResultCallback(1009, null);
                } else {
                    callback.onResultCallback(-1, null);
                }
            }
        }
    }

    /**
     * Minutes are not wrapped into hours, so 3725 seconds gives "62:05"; zero or negative input
     * gives "00:00".
     */
    private String formatPlayTime(long seconds) {
        if (seconds > 0) {
            return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
        }
        return "00:00";
    }

    @Override
    protected String formatTimeLabel(long dateInMillis) {
        // Puts the formatted date and time into the album_video_time string template.
        return getString(R.string.album_video_time, formatDateTime(dateInMillis));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_media;
    }


    @Override
    public View getVideoView() {
        // Returns null if bindViews has not run yet.
        return this.videoView;
    }
}
