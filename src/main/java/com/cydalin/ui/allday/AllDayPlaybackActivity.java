/*
 * Drives a full-screen player for one device's recorded clips, one calendar day at a time.
 * bindViews reads the device id and start time from the intent and wires the views, then the
 * presenter loads the day's records. showRecords fills the timeline view and the horizontal list,
 * and plays the first record. Playback state arrives through showPlayStatus, which shows loading,
 * starts timed auto-scrolling of the list, or opens a retry dialog with a countdown. One Handler
 * serves all timers: auto-hide, the retry countdown and the two auto-scroll modes, keyed by the
 * codes in Global.
 */
package com.cydalin.ui.allday;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.business.visitor.bean.CloudVisitorRecord;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logger;
import com.cydalin.common.util.DateUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.common.view.ViewAnimations;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.exception.HttpStatusChecker;
import com.cydalin.ui.BaseMvpActivity;
import com.cydalin.ui.allday.view.AllDayView;
import com.cydalin.common.util.ScreenUtils;
import com.cydalin.ui.view.CustomDialog;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the view side of the presenter. The presenter calls back into the player methods
 * (setVideoSource, startPlayer, seekTo, release) and the UI-state methods, and this class forwards
 * user input (clicks, list drags, day changes) to the presenter.
 */
public class AllDayPlaybackActivity extends BaseMvpActivity<AllDayPlaybackPresenter> implements AllDayPlaybackView, View.OnClickListener {

    /**
     * Taken from the "deviceId" intent extra in bindViews, and passed to the presenter in
     * createPresenter.
     */
    private String deviceId;

    private ImageButton returnButton;
    private VideoView videoView;
    private ImageView pictureView;
    private RecyclerView recordList;

    private TextView dayText;
    private View daySelectLayout;
    private View listLayout;
    private TextView statusText;

    private AllDayView allDayView;
    private ImageButton playButton;
    private LinearLayout loadingLayout;
    private ImageView loadingIcon;
    private TextView timingText;
    private ImageButton preDayButton;
    private ImageButton nextDayButton;

    private AllDayAdapter recordAdapter;
    private LinearLayoutManager listLayoutManager;
    private Handler messageHandler;

    private static final String TAG = "AllDayPlaybackActivity";

    private DeviceBase device;

    /**
     * Formatted by DateUtils.formatDate. The same string is shown in dayText and passed to
     * presenter.loadDay, and goNextDay/goPreviousDay parse it back with DateUtils.parseDate.
     */
    private String currentDay;

    /**
     * Starts true, so the record list stays hidden and the play button is suppressed until
     * showRecords reports a non-empty list through setEmptyState.
     */
    private boolean dataEmpty = true;

    /**
     * Guards the initial loadDay in onCreate so it runs at most once.
     */
    private boolean needLoad = true;

    /**
     * Holds the most recently shown retry dialog. The countdown handler updates its message only
     * while this is non-null, and each call to showLoadRetryDialog replaces it with a new
     * instance.
     */
    private CustomDialog retryDialog;

    /**
     * Handles auto-hide (1), retry countdown (2), normal scroll (3) and long scroll (4) messages.
     */
    private static class PlaybackHandler implements Handler.Callback {

        /**
         * A weak reference, so pending delayed messages do not keep a finished activity alive. If
         * the activity is gone, the message is ignored.
         */
        private WeakReference<AllDayPlaybackActivity> activityRef;

        public PlaybackHandler(AllDayPlaybackActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public boolean handleMessage(Message msg) {
            AllDayPlaybackActivity activity = this.activityRef.get();
            if (activity == null) {
                return false;
            }
            // The case numbers equal the codes in Global: AUTO_HIDE=1, RETRY_LOADING=2,
            // SCROLL_INTERVAL_NOR=3, SCROLL_INTERVAL_LONG=4.
            int what = msg.what;
            Message msg2;
            switch (what) {
                case 1:
                    activity.hidePlayButtonIfPlaying();
                    break;
                // Retry countdown: arg1 is the seconds remaining and arg2 is 1 for the "no record
                // found" text. Starting from RETRY_DURATION 5, the dialog shows 4, 3, 2, 1 at
                // one-second steps, and the message carrying 1 reaches 0 and calls
                // stopAndDismissRetry, about 5 s after the dialog opened.
                case 2: {
                    int seconds = msg.arg1;
                    boolean noRecord = false;
                    if (--seconds <= 0) {
                        activity.stopAndDismissRetry();
                    } else {
                        if (activity.retryDialog != null) {
                            if (msg.arg2 == 1) {
                                noRecord = true;
                            }
                            activity.showErrorTips(seconds, noRecord);
                        }
                        msg2 = Message.obtain(activity.messageHandler, 2, seconds, msg.arg2);
                        activity.messageHandler.sendMessageDelayed(msg2, 1000);
                    }
                    break;
                }
                // Normal auto-scroll: arg1 is the pixels per tick, arg2 is the number of ticks
                // still owed one extra pixel, and obj is the ticks remaining. Each tick re-posts
                // itself after 50 ms, the same value as Global.SCROLL_INTERVAL, until the count
                // reaches zero.
                case 3: {
                    int dx = msg.arg1;
                    int times = (int)msg.obj;
                    int left = msg.arg2;
                    if (left > 0) {
                        left--;
                        activity.scrollListBy(dx + 1);
                    } else {
                        activity.scrollListBy(dx);
                    }
                    times--;
                    if (times > 0) {
                        msg2 = Message.obtain(activity.messageHandler, 3, msg.arg1, left, times);
                        activity.messageHandler.sendMessageDelayed(msg2, 50);
                    }
                    break;
                }
                // Slow auto-scroll: moves exactly 1 pixel per tick. arg1 is the base delay in ms,
                // arg2 is the number of ticks still owed one extra millisecond of delay, and obj
                // is the pixels left to move. The leftover milliseconds from startAutoScroll are
                // spread out as +1 ms delays.
                case 4: {
                    int interval = msg.arg1;
                    int left = msg.arg2;
                    int fdx = (int)msg.obj;
                    activity.scrollListBy(1);
                    fdx--;
                    if (fdx > 0) {
                        if (left > 0) {
                            msg2 = Message.obtain(activity.messageHandler, 4, interval, left - 1, fdx);
                            activity.messageHandler.sendMessageDelayed(msg2, interval + 1);
                        } else {
                            msg2 = Message.obtain(activity.messageHandler, 4, interval, left, fdx);
                            activity.messageHandler.sendMessageDelayed(msg2, interval);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // by default.
            return false;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_allday_playback;
    }

    @Override
    protected AllDayPlaybackPresenter createPresenter() {
        // Reads this.deviceId, which is assigned in bindViews, so the presenter only gets a real
        // id if bindViews has already run.
        return new AllDayPlaybackPresenterImpl(this, new AllDayPlaybackModel(), this.deviceId);
    }

    private boolean loadingShown = false;

    /**
     * The loadingShown flag makes this and showLoadingAnimation idempotent: repeated calls do not
     * restart or clear the animation twice.
     */
    private void hideLoadingAnimation() {
        if (this.loadingShown) {
            this.loadingShown = false;
            this.loadingIcon.clearAnimation();
            this.loadingLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Besides the base-class loading text, resets the picture to the placeholder, stops the inline
     * spinner and cancels any auto-scroll, so no scroll ticks run while a new day or record loads.
     */
    @Override
    public void showLoading() {
        showLoading(getResources().getString(R.string.global_loading));
        pictureView.setImageResource(R.drawable.video_background_no);
        pictureView.setVisibility(View.VISIBLE);
        this.hideLoadingAnimation();
        this.cancelScrollTimers();
    }

    @Override
    public void hideLoading() {
        dismissLoading();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void clearPlayer() {
        pictureView.setImageResource(R.drawable.video_background_no);
        pictureView.setVisibility(View.VISIBLE);
        this.hideLoadingAnimation();
    }

    private void showLoadingAnimation() {
        if (!this.loadingShown) {
            this.loadingShown = true;
            this.loadingLayout.setVisibility(View.VISIBLE);
            ViewAnimations.playAnimation(this.loadingIcon, R.anim.anim_loading);
        }
    }

    /**
     * Runs when the 5 s AUTO_HIDE message fires. It hides only the play button, and only while the
     * presenter reports playing. The timeline and list stay as they are.
     */
    private void hidePlayButtonIfPlaying() {
        if(this.presenter != null && this.presenter.isPlaying()) {
            this.playButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the button with the play icon, while showControls switches the same button to the
     * pause icon without changing its visibility.
     */
    @Override
    public void showPlaying() {
        this.playButton.setImageResource(R.drawable.btn_ipc_full_play);
        this.playButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showControls() {
        this.playButton.setImageResource(R.drawable.btn_ipc_full_pause);
    }

    public void pausePlayer() {
        videoView.pause();
    }

    public void resumePlayer() {
        videoView.start();
    }

    /**
     * Resets the timing label to its default text and replaces the play button with the "play
     * complete" status text.
     */
    @Override
    public void showPlayComplete() {
        hideLoadingAnimation();
        this.playButton.setVisibility(View.GONE);
        this.statusText.setVisibility(View.VISIBLE);
        this.statusText.setText(R.string.all_day_play_complete);
        this.timingText.setText(R.string.all_day_time_default);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_return:
                this.finish();
                break;
            case R.id.imv_picture:
            case R.id.video_view: {
                this.toggleControls();
                break;
            }
            // Touching the timeline only postpones the auto-hide. It does not change playback.
            case R.id.adv_all_day:
                this.resetHideTimer();
                break;
            case R.id.btn_play:
                if (this.presenter != null) {
                    if (this.presenter.isPlaying()) {
                        this.presenter.pause();
                    } else {
                        this.presenter.play();
                    }
                }
                break;
            case R.id.btn_pre_day:
                this.resetHideTimer();
                this.goPreviousDay();
                break;
            case R.id.btn_next_day:
                this.resetHideTimer();
                this.goNextDay();
                break;
            default:
                break;
        }
    }

    /**
     * After the superclass call, the current day is loaded only if the presenter and the device
     * are both set. If bindViews finished early because the device was unknown, the device is null
     * and nothing loads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ((this.presenter != null) && this.needLoad && (this.device != null)) {
            this.needLoad = false;
            this.presenter.loadDay(this.currentDay, false);
        }
    }

    /**
     * Removing all messages stops pending countdown, scroll and auto-hide callbacks from running
     * after destroy.
     */
    @Override
    protected void onDestroy() {
        if (this.allDayView != null) {
            this.allDayView.releaseIcon();
        }
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pauses playback and shows the picture view over the video, so the video surface is
        // covered while the activity is in the background.
        if (this.presenter != null) {
            this.presenter.pause();
            this.pictureView.setVisibility(View.VISIBLE);
        }
        super.onPause();
    }

    @Override
    public int getVideoDuration() {
        return videoView.getDuration();
    }

    @Override
    public void setVideoSource(String path) {
        videoView.setVideoPath(path);
    }

    @Override
    public void startPlayer() {
        pictureView.setVisibility(View.GONE);
        videoView.start();
    }

    @Override
    public void release() {
        videoView.stopPlayback();
    }

    @Override
    public void seekTo(int progress) {
        videoView.seekTo(progress);
    }

    /**
     * The handler is created first because showControls2 at the end posts the auto-hide message
     * through it. An unknown device shows a toast and finishes before any view is looked up, so
     * the other view fields stay null in that case.
     */
    @Override
    public void bindViews() {
        messageHandler = new Handler(new PlaybackHandler(this));
        this.deviceId = getIntent().getStringExtra("deviceId");
        this.device = DeviceCenter.getInstance().getDevice(deviceId);
        if (this.device == null) {
            ToastUtil.showShort(this, R.string.global_invalid_device);
            finish();
            return;
        }
        // With no "start_time" extra, the day defaults to today via the current time.
        long milliseconds = getIntent().getLongExtra("start_time", System.currentTimeMillis());
        currentDay =  DateUtils.formatDate(new Date(milliseconds));
        allDayView = (AllDayView)findViewById(R.id.adv_all_day);
        recordList = (RecyclerView)findViewById(R.id.rcv_cloud_record_list);
        listLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recordList.setLayoutManager(listLayoutManager);

        returnButton = (ImageButton)findViewById(R.id.btn_return);
        daySelectLayout = findViewById(R.id.layout_day_select);
        listLayout = findViewById(R.id.layout_list);
        pictureView = (ImageView)findViewById(R.id.imv_picture);
        videoView = (VideoView)findViewById(R.id.video_view);
        dayText = (TextView)findViewById(R.id.tv_day);
        dayText.setText(currentDay);

        playButton = (ImageButton)findViewById(R.id.btn_play);
        loadingLayout = (LinearLayout)findViewById(R.id.layout_loading);
        loadingIcon = (ImageView)loadingLayout.findViewById(R.id.imv_loading_icon);
        statusText = (TextView)findViewById(R.id.tv_status);
        preDayButton = (ImageButton)findViewById(R.id.btn_pre_day);
        nextDayButton = (ImageButton)findViewById(R.id.btn_next_day);
        timingText = (TextView)findViewById(R.id.tv_play_timing);

        returnButton.setOnClickListener(this);
        pictureView.setOnClickListener(this);
        videoView.setOnClickListener(this);
        playButton.setOnClickListener(this);
        allDayView.setOnClickListener(this);
        preDayButton.setOnClickListener(this);
        nextDayButton.setOnClickListener(this);
        recordList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                super.onScrollStateChanged(recyclerView, state);
                // A user drag cancels auto-hide and pauses playback. When the list settles,
                // syncDateFromScroll picks the record under the computed position and plays it
                // from the start.
                if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
                    messageHandler.removeMessages(Global.AUTO_HIDE);
                    if (presenter != null) {
                        presenter.pause();
                    }
                } else if (state == RecyclerView.SCROLL_STATE_IDLE) {
                    syncDateFromScroll();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        this.showControls2();
    }

    /**
     * Shows the timeline and day selector, and the list only when there is data. The play button
     * reappears only while playing with no spinner and non-empty data. Restarts the 5 s auto-hide
     * timer.
     */
    private void showControls2() {
        this.controlsVisible = true;
        this.allDayView.setVisibility(View.VISIBLE);
        this.listLayout.setVisibility(this.dataEmpty ? View.GONE : View.VISIBLE);
        this.daySelectLayout.setVisibility(View.VISIBLE);
        if ((this.presenter != null) && this.presenter.isPlaying() && !this.loadingShown && !this.dataEmpty) {
            this.playButton.setVisibility(View.VISIBLE);
        }
        this.resetHideTimer();
    }

    private static final String EXPRESSION = "%02d:%02d/%02d:%02d";

    /**
     * Values are split into minutes and seconds with no hour field. For example, current 125 and
     * total 3600 give "02:05/60:00".
     */
    @Override
    public void updateProgress(int current, int totalDuration, String recordId) {
        int cm, cs, tm,ts;
        cm = current/60;
        cs = current%60;
        tm = totalDuration / 60;
        ts = totalDuration % 60;
        this.timingText.setText(String.format(Locale.getDefault(),
                EXPRESSION, cm, cs, tm, ts));
    }

    @Override
    public void setPlayerListeners(MediaPlayer.OnCompletionListener completion,
                                   MediaPlayer.OnPreparedListener prepared,
                                   MediaPlayer.OnErrorListener error) {
        videoView.setOnCompletionListener(completion);
        videoView.setOnPreparedListener(prepared);
        videoView.setOnErrorListener(error);
    }

    /**
     * Asks the user to confirm before playback. The right button reports (200, true) to the
     * callback and closes the dialog. Any other button finishes the activity without calling the
     * callback.
     */
    @Override
    public void checkPermission(final ResultCallback<Boolean> callback) {
        CustomDialog dlg = new CustomDialog(this);
        dlg.setCancelable(false);
        dlg.setTitle(com.cydalin.spotmau.R.string.common_dialog_title);
        dlg.setButtonTextRes(com.cydalin.spotmau.R.string.str_gobal_cancel,
                com.cydalin.spotmau.R.string.all_day_mobile_play_sure);
        dlg.setMessageRes(com.cydalin.spotmau.R.string.all_day_mobile_play_tips);
        dlg.setCanceledOnTouchOutside(false);
        dlg.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog customDialog) {
                if (buttonType == CustomDialog.ButtonType.rightButton) {
                    if (callback != null) {
                        callback.onResultCallback(200, true);
                    }
                    customDialog.dismiss();
                } else {
                    finish();
                }
            }
        });
        dlg.show();
    }

    @Override
    public void showPlayStatus(int status, String recordId) {
        // 0 and 1: preparing or loading; 2 and 5: playing; negative values are errors
        switch (status) {
            case 0:
            case 1:
                this.statusText.setVisibility(View.GONE);
                // Only status 0 hides the play button and starts the spinner. Status 1 just hides
                // the status text and moves the selection.
                if (status == 0) {
                    this.playButton.setVisibility(View.GONE);
                    this.showLoadingAnimation();
                }
                this.allDayView.setCurrentSelectId(recordId);
                this.scrollToRecord(recordId);
                break;
            case 2:
            case 5:{
                this.hideLoadingAnimation();
                this.allDayView.setCurrentSelectId(recordId);
                // Only status 2 re-centers the list on the record, while 5 keeps the current list
                // position. Both restart auto-scroll with the presenter's duration when it is at
                // least 1.
                if (2 == status){
                    this.scrollToRecord(recordId);
                }
                int duration = 0;
                if (this.presenter != null) {
                    duration = this.presenter.getDuration();
                }
                if (duration >= 1) {
                    this.startAutoScroll(duration);
                }
                break;}
            default:
                this.hideLoadingAnimation();
                this.cancelScrollTimers();
                break;
        }
        switch (status) {
            case -5:
            case -3:
            case -4:
                this.showLoadRetryDialog(recordId, false);
                break;
            case -1:
            case -2:
                this.showLoadRetryDialog(recordId, true);
                break;
            default:
                break;
        }
    }

    private void showErrorTips(int seconds, boolean noRecord) {
        if(this.retryDialog != null) {
            String errorTips;
            if(noRecord) {
                errorTips = this.getResources().getString(R.string.all_day_play_no_found_err_tips);
            } else {
                errorTips = this.getResources().getString(R.string.all_day_play_err_tips);
            }
            retryDialog.setMessage(String.format(Locale.getDefault(), errorTips, seconds));
        }
    }

    /**
     * Builds a fresh dialog on each call, shows the tip for RETRY_DURATION seconds, and posts the
     * first countdown tick 1 s later. Removing earlier RETRY_LOADING messages before posting keeps
     * only one countdown running.
     */
    private void showLoadRetryDialog(final String recordId, boolean noRecord) {
        this.retryDialog = new CustomDialog(this);
        this.retryDialog.setCancelable(false);
        this.retryDialog.setTitle(R.string.all_day_loading_data_title);
        this.retryDialog.setButtonTexts(this.getResources().getString(R.string.cancel),
                this.getResources().getString(R.string.all_day_loading_data_retry));
        this.retryDialog.setCanceledOnTouchOutside(false);
        this.retryDialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog customDialog) {
                customDialog.dismiss();
                // Either button stops the countdown, so the automatic playNext in
                // stopAndDismissRetry cannot fire after the user has chosen. Retry replays the
                // same record, and cancel pauses.
                messageHandler.removeMessages(Global.RETRY_LOADING);
                switch (buttonType) {
                    case rightButton:
                        if (presenter != null) {
                            presenter.playRecord(recordId);
                        }
                        break;
                    case leftButton:
                        if (presenter != null) {
                            presenter.pause();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        this.showErrorTips(Global.RETRY_DURATION, noRecord);
        this.retryDialog.show();
        Message sm = Message.obtain(this.messageHandler, Global.RETRY_LOADING, Global.RETRY_DURATION, noRecord ? 1 : 0);
        this.messageHandler.removeMessages(Global.RETRY_LOADING);
        this.messageHandler.sendMessageDelayed(sm, 1000);
    }

    @Override
    public void showCover(Bitmap bitmap, String path) {
        pictureView.setVisibility(View.VISIBLE);
        pictureView.setImageBitmap(bitmap);
    }

    /**
     * On success, a new adapter is created on every call, so the list is rebuilt for each loaded
     * day. A null or empty list shows the empty state without playing. On failure, the dialog's
     * right button reloads currentDay and the left button finishes the activity.
     */
    @Override
    public void showRecords(int result, List<CloudVisitorRecord> records) {
        dismissLoading();
        if (HttpStatusChecker.isSuccess(result)) {
            this.allDayView.setDataSources(records);
            this.recordAdapter = new AllDayAdapter(this);
            this.recordAdapter.setRecords(records);
            this.recordList.setAdapter(this.recordAdapter);
            this.recordAdapter.setOnItemClickListener(new AllDayAdapter.OnRecordClickListener() {
                @Override
                public void onItemClick(int position, String recordId) {
                    // Cancels the running auto-scroll before switching records, so ticks from the
                    // old record do not move the list.
                    if (presenter != null) {
                        cancelScrollTimers();
                        presenter.playRecord(recordId);
                    }
                }
            });
            if ((records != null) && (records.size() > 0)) {
                if (this.presenter != null) {
                    this.presenter.playRecord(records.get(0).id);
                }
                this.setEmptyState(false);
            } else{
                this.setEmptyState(true);
            }
        } else {
            CustomDialog dlg = new CustomDialog(this);
            dlg.setCancelable(false);
            dlg.setTitle(R.string.all_day_loading_data_title);
            dlg.setButtonTextRes(R.string.str_gobal_cancel, R.string.all_day_loading_data_retry);
            dlg.setMessageRes(R.string.all_day_loading_data_fail);
            dlg.setCanceledOnTouchOutside(false);
            dlg.setDialogCallback(new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog customDialog) {
                    customDialog.dismiss();
                    switch (buttonType) {
                        case rightButton:
                            if (presenter != null) {
                                presenter.loadDay(currentDay, false);
                            }
                            break;
                        case leftButton:
                            finish();
                            break;
                        default:
                            break;
                    }
                }
            });
            dlg.show();
        }
    }

    private void scrollListBy(int dx) {
        this.recordList.scrollBy(dx, 0);
    }

    /**
     * Runs when the retry countdown reaches zero: moves on to the next record, then closes the
     * dialog.
     */
    private void stopAndDismissRetry() {
        if (this.presenter != null) {
            this.presenter.playNext();
        }
        if (this.retryDialog != null) {
            this.retryDialog.dismiss();
        }
    }

    /**
     * Removing the pending message first means repeated calls push the hide 5 s past the latest
     * call, instead of queuing several hides.
     */
    private void resetHideTimer() {
        this.messageHandler.removeMessages(Global.AUTO_HIDE);
        this.messageHandler.sendEmptyMessageDelayed(Global.AUTO_HIDE, 5000);
    }

    private void cancelScrollTimers() {
        this.messageHandler.removeMessages(Global.SCROLL_INTERVAL_NOR);
        this.messageHandler.removeMessages(Global.SCROLL_INTERVAL_LONG);
    }

    /**
     * Spreads one item width of list scrolling over a record's duration, which is treated as
     * seconds since it is multiplied by 1000 against millisecond delays. In the fast mode, moving
     * at least 1 px per 50 ms tick, for itemWidth 200 and duration 10: dx=200*50/10000=1,
     * times=200-4=196, left=200-196=4. The first 4 ticks move 2 px and the remaining 192 move 1
     * px, which totals 200 px over 196 ticks.
     */
    private void startAutoScroll(int wholeDuration) {
        int itemWidth = getResources().getDimensionPixelOffset(R.dimen.all_day_item_width);
        int dx = itemWidth * Global.SCROLL_INTERVAL / (wholeDuration * 1000);
        if (dx > 0) {
            int times = (wholeDuration * 1000 / Global.SCROLL_INTERVAL) - 4;
            int left = itemWidth - dx * times;
            Logger.logDebug(TAG, "normal itemWidth:" + itemWidth + ",dx:" + dx + ",left:" + left + ",times:" + times);
            this.messageHandler.removeMessages(Global.SCROLL_INTERVAL_NOR);
            Message sm = Message.obtain(this.messageHandler, Global.SCROLL_INTERVAL_NOR, dx, left, times);
            this.messageHandler.sendMessageDelayed(sm, Global.SCROLL_INTERVAL);
        } else {
            // Slow mode, used when dx rounds to 0, moves 1 px per tick across (duration-1)
            // seconds. For itemWidth 180 and duration 20: interval=19000/180=105 and
            // fdx=19000-105*180=100. After the first 105 ms delay, 100 delays are 106 ms and 79
            // are 105 ms, which gives 180 ticks totalling 19000 ms. Here arg2 carries the leftover
            // milliseconds and obj carries the pixel count.
            int interval = (wholeDuration - 1) * 1000 / itemWidth;
            int fdx = (wholeDuration - 1) * 1000 - interval * itemWidth;
            Logger.logDebug(TAG, "long itemWidth:" + itemWidth + ",freq:" + interval + ",left:" + fdx);
            this.messageHandler.removeMessages(Global.SCROLL_INTERVAL_LONG);
            Message sm = Message.obtain(this.messageHandler, Global.SCROLL_INTERVAL_LONG, interval, fdx, itemWidth);
            this.messageHandler.sendMessageDelayed(sm, interval);
        }
    }

    private void toggleControls() {
        if (this.controlsVisible) {
            this.hideControls();
        } else {
            this.showControls2();
        }
    }

    private void hideControls() {
        this.controlsVisible = false;
        this.allDayView.setVisibility(View.GONE);
        this.listLayout.setVisibility(View.GONE);
        this.daySelectLayout.setVisibility(View.GONE);
        if((this.presenter != null) && this.presenter.isPlaying()){
            this.playButton.setVisibility(View.GONE);
        }
    }

    /**
     * Aligns the list to the presenter's seek position inside the record. For itemWidth 200 and
     * seekPercent 25, exOffset is 50. Index 0 starts at x=-50, and any other index starts at
     * screenWidth/2-50, so on a 1080 px screen item 3's 25% point lands at x=540. An id not found
     * by the adapter (index below 0) leaves the list as it is.
     */
    private void scrollToRecord(String recordId) {
        int index = recordAdapter.indexOfRecord(recordId);

        int itemWidth = getResources().getDimensionPixelOffset(R.dimen.all_day_item_width);
        int exOffset = itemWidth * this.presenter.getSeekPercent()/100;
        if (index >= 0) {
            int offset;
            if (index == 0) {
                offset = -exOffset;
            } else {
                offset = ScreenUtils.getScreenWidth()/2 - exOffset;
            }
            this.listLayoutManager.scrollToPositionWithOffset(index, offset);
        }
    }

    private boolean controlsVisible = true;

    /**
     * Only the non-empty branch restores the list, and only when the controls are visible. The
     * empty branch hides the list and play button and shows the empty-data text.
     */
    private void setEmptyState(boolean isEmpty) {
        this.dataEmpty = isEmpty;
        if (this.dataEmpty) {
            this.listLayout.setVisibility(View.GONE);
            this.playButton.setVisibility(View.GONE);
            this.statusText.setVisibility(View.VISIBLE);
            this.statusText.setText(R.string.all_day_data_empty_tips);
        } else {
            if (this.controlsVisible) {
                this.listLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reverses the mapping used by scrollToRecord to find which record sits at the reference
     * point, then plays it from position 0. For screen 1080, itemWidth 200, first visible position
     * 2 with left -60: offset=540+400+60=1000, which gives index 5. For position 0 the offset is
     * just -left. The remainder is only logged, and -1 means no visible item view was found.
     */
    private void syncDateFromScroll() {
        this.resetHideTimer();
        int itemWidth = getResources().getDimensionPixelOffset(R.dimen.all_day_item_width);
        int offset = -1;

        int position, left;
        LinearLayoutManager layoutManager = (LinearLayoutManager)this.recordList.getLayoutManager();
        if (layoutManager != null) {
            position = layoutManager.findFirstVisibleItemPosition();
            View view = layoutManager.findViewByPosition(position);
            if (view != null) {
                left = view.getLeft();
                if (position == 0) {
                    offset = position * itemWidth - left;
                } else {
                    offset = ScreenUtils.getScreenWidth()/2 + position * itemWidth - left;
                }
            }
        }
        if (offset != -1) {
            int index = offset / itemWidth;
            left = offset % itemWidth;
            Logger.logDebug(TAG, "on scrolled:" + offset + ",index:" + index + ",offset:" + left);
            if (this.presenter != null) {
                String recordId = this.recordAdapter.getRecordId(index);
                this.presenter.playFrom(recordId, 0);
            }
        }
    }

    /**
     * Each day change goes through here. It updates the label and asks the presenter to load the
     * new day with the flag set to true, unlike the initial load in onCreate, which passes false.
     */
    private void setDate(Date date) {
        this.currentDay = DateUtils.formatDate(date);
        this.dayText.setText(this.currentDay);
        if (this.presenter != null) {
            this.presenter.loadDay(this.currentDay, true);
        }
    }

    /**
     * Moves forward only while DateUtils.isLatestDay is false, and otherwise shows the
     * end-of-range toast. Calendar.add rolls month and year boundaries, for example from the last
     * day of a month into the first of the next.
     */
    private void goNextDay() {
        if (!DateUtils.isLatestDay(this.currentDay)) {
            Date date = DateUtils.parseDate(this.currentDay);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.add(Calendar.DAY_OF_MONTH, 1);
            setDate(cal.getTime());
        } else {
            ToastUtil.showShort(this, R.string.all_day_end_day_tips);
        }
    }

    /**
     * Has no lower bound check, unlike goNextDay.
     */
    private void goPreviousDay() {
        Date date = DateUtils.parseDate(this.currentDay);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_MONTH, -1);
        setDate(cal.getTime());
    }

    /**
     * Message codes for messageHandler, which must match the case numbers in PlaybackHandler, plus
     * the 50 ms auto-scroll tick and the 5 s retry countdown length.
     */
    private static class Global {
        private static final int SCROLL_INTERVAL = 50;
        private static final int SCROLL_INTERVAL_NOR = 3;
        private static final int SCROLL_INTERVAL_LONG = 4;
        private static final int RETRY_DURATION = 5;
        private static final int RETRY_LOADING = 2;
        private static final int AUTO_HIDE = 1;
    }
}
