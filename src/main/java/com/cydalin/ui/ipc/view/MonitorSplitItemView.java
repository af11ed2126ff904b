/*
 * Renders one camera tile as a FrameLayout that inflates overlay views (cover snapshot, shade,
 * status, loading, record, tips, play button). Once bindIpc runs, it slots a media player view
 * beneath them, with a MonitorSplitItemViewController driving playback. Callers switch the tile
 * between states through the show*UI methods, which set the overlays' visibility directly.
 * setStyle rescales and shifts the overlays for small, medium or big tiles. The loading flag, the
 * stored sleep values and the two play-button flags are state shared by several methods, so the
 * play button appears only when the controller's state, hasPlayButton and, in play mode,
 * canShowPlayButton all agree.
 */
package com.cydalin.ui.ipc.view;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.Md5Util;
import com.cydalin.common.view.ViewAnimations;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.options.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.dev.ipc.IpcManager;
import com.cydalin.spotmau.dev.ipc.device.DoorbellDevice;
import com.cydalin.spotmau.dev.ipc.listener.IPCPlayer;
import com.cydalin.ui.ipc.monitor2.MonitorSplitItemViewController;

import java.util.Locale;

public class MonitorSplitItemView extends FrameLayout implements MonitorSplitItem {
    private static final String TAG = "WsIPCV$MonitorSplitItemView";

    // 样式取值：0 为小窗，2 为大窗，其余按中等处理
    private static final int WS_SMALL = 0;
    private static final int WS_BIG = 2;

    /**
     * Created anew by each bindIpc and null until then; methods that use it test for null first or
     * reach it only after isPlayButtonAllowed returned true.
     */
    private MonitorSplitItemViewController monitorController;
    /**
     * Player view added by bindIpc at child index 0, so the inflated overlays draw above it.
     */
    private IPCPlayer monitorView;

    private ImageView coverView;
    private ImageView coverShadeView;

    private LinearLayout statusLayout;
    private ImageView statusIconView;
    private TextView statusView;
    private TextView subStatusView;

    private LinearLayout recordLayout;
    private ImageView recordIconView;
    private TextView recordTimeView;
    /**
     * Created lazily on the first showRecordView and reused afterwards.
     */
    ObjectAnimator recordAnimator;

    private LinearLayout loadingLayout;
    private ImageView loadingIconView;

    private TextView nameView, infoView, tipsView, emptyView;


    private ImageButton playButton;
    /**
     * hasPlayButton is a switch broadcast by the split view; canShowPlayButton additionally gates
     * the pause button during playback, and MonitorSplitView.setCanShowSplitItemViewPlayButton
     * sets it true for at most one tile.
     */
    private boolean hasPlayButton = true;
    private boolean canShowPlayButton = false;

    /**
     * Views are inflated and the empty state shown before splitView is stored; showEmptyUI does
     * not read splitView.
     */
    public MonitorSplitItemView(Context context, MonitorSplitView splitView) {
        super(context);
        initViews(context, null);
        this.splitView = splitView;
    }

    /**
     * Returns false without a controller, or when the device is inaccessible or detached. In
     * power-saving mode it needs hasPlayButton and talk-back enabled; otherwise it needs a
     * connection, the controller not running, and hasPlayButton. Example: accessible, attached,
     * not power saving, connected but isRunning true gives false.
     */
    private boolean isPlayButtonAllowed() {
        if (monitorController != null) {
            com.cydalin.common.log.SpLogger.logDebug(TAG,
                    "isAccess:" + monitorController.isAccessible() + ",isDetach:" + monitorController.isDetached()
                            + ",isPowerSaving:" + monitorController.isPowerSaving() +
                            ",isConnected:" + monitorController.isConnected() + ",isStandby:" + monitorController.isRunning() +
                            ",isHasPlayButton:" + hasPlayButton);

            if (monitorController.isAccessible() && !monitorController.isDetached()) {
                if (monitorController.isPowerSaving()) {
                    return hasPlayButton && monitorController.isTalkBackEnabled();
                } else {
                    return monitorController.isConnected() && !monitorController.isRunning() && hasPlayButton;
                }
            }
        }

        return false;
    }

    /**
     * Pulses the record icon: scale 0.8 at the start, 0.2 halfway and back to 0.8 at the end of
     * each 1000 ms cycle, repeating until stopRecordAnimation cancels it. Calling start on the
     * cached animator restarts the cycle.
     */
    private void startRecordAnimation() {
        if (recordAnimator == null) {
            Keyframe kf0 = Keyframe.ofFloat(0, 0.8f);
            Keyframe kf1 = Keyframe.ofFloat(.5f, 0.2f);
            Keyframe kf2 = Keyframe.ofFloat(1f, 0.8f);

            PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofKeyframe(SCALE_X, kf0, kf1, kf2);
            PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofKeyframe(SCALE_Y, kf0, kf1, kf2);

            recordAnimator = ObjectAnimator.ofPropertyValuesHolder(this.recordIconView, pvhScaleX, pvhScaleY);

            recordAnimator.setDuration(1000);
            recordAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        }

        recordAnimator.start();
    }

    private void stopRecordAnimation() {
        // cancel leaves the animator cached, so the next showRecordView reuses it.
        if (recordAnimator != null) {
            recordAnimator.cancel();
        }
    }

    private MonitorSplitView splitView;



    /**
     * Formats a duration in seconds as days, two-digit hours and two-digit minutes with unit
     * suffixes. Adding 59 first rounds any leftover seconds up to a whole minute. Example: 3661 s
     * becomes 3720, giving 0 days, 1 hour and 120 s left, so 2 minutes: 0天01时02分.
     */
    private String formatLeftTime(long leftTime) {
        leftTime += 59;

        StringBuilder fmtTime = new StringBuilder();
        int days = (int) (leftTime / (60 * 60 * 24));
        fmtTime.append(String.format(Locale.getDefault(), "%d天", days));
        long hours = leftTime - days * (60 * 60 * 24);

        // With a negative input such as -100, the sum is -41, days is 0 and hours would be -41;
        // the clamps turn such remainders into zero.
        if (hours < 0) {
            hours = 0;
        }

        int leftHours = (int) (hours / (60 * 60));
        fmtTime.append(String.format(Locale.getDefault(), "%02d时", leftHours));
        long minutes = hours - leftHours * (60 * 60);
        if (minutes < 0) {
            minutes = 0;
        }
        int leftMinutes = (int) (minutes / 60);
        fmtTime.append(String.format(Locale.getDefault(), "%02d分", leftMinutes));

        return fmtTime.toString();
    }

    /**
     * -1 matches no style value, so the first setStyle call always applies its styles.
     */
    private int style = -1;

    /**
     * Set by showLoadingUI and cleared by hideLoadingUI; both also consult the icon's isShown, so
     * the flag alone does not decide whether they act.
     */
    private boolean loading = false;

    /**
     * Last values passed to setSleepLeftTime, replayed by setSleepStyle when the style changes.
     */
    private boolean sleeping;
    private long sleepLeftTime;

    private boolean active = false;


    /**
     * hideLoadingUI clears the loading flag, so the later showLoadingUI passes its guard and
     * restarts the animation at the new scale. That call also resets status, cover, shade and
     * play-button visibility as showLoadingUI always does. Small tiles get scale 0.6, all others
     * 1.0.
     */
    private void setLoadingViewStyle(int style) {
        //如果正在加载，先停止加载动画
        boolean isLoading = loading;
        if (isLoading) {
            hideLoadingUI();
        }

        float scale = 1.0f;
        switch (style) {
            case WS_SMALL:
                scale = 0.6f;
                break;
            case WS_BIG:

                break;
            default:
                break;
        }

        loadingLayout.setScaleX(scale);
        loadingLayout.setScaleY(scale);

        //如果正在加载，需要重新显示加载动画
        if (isLoading) {
            showLoadingUI();
        }
    }

    /**
     * Small tiles shrink the name and info text to 0.8, cap the name at 5 ems, and shift it left
     * by one translation unit and up by half a unit. Big tiles shift it right by four units. Other
     * styles keep scale 1 and 8 ems. Each branch sets every value, so nothing from a previous
     * style is left behind.
     */
    private void setNameViewStyle(int style) {
        int numEm = 8;
        float scale = 1.0f;
        float txp = 0;
        float typ = 0;
        switch (style) {
            case WS_SMALL:
                scale = 0.8f;
                numEm = 5;
                txp = -getResources().getDimension(R.dimen.ipc_name_translation_unit);
                typ = (float) (txp * 0.5);

                break;
            case WS_BIG:
                txp = 4 * getResources().getDimension(R.dimen.ipc_name_translation_unit);
                break;
            default:
                break;
        }

        nameView.setTranslationX(txp);
        nameView.setTranslationY(typ);
        nameView.setScaleX(scale);
        nameView.setScaleY(scale);
        nameView.setMaxEms(numEm);

        infoView.setScaleX(scale);
        infoView.setScaleY(scale);
    }

    /**
     * Status block scale is 0.8 for small, 1.1 for big and 1.0 otherwise.
     */
    private void setStatusViewStyle(int style) {
        float scale = 1.0f;
        switch (style) {
            case WS_SMALL:
                scale = 0.8f;
                break;
            case WS_BIG:
                scale = 1.1f;
                break;
            default:
                break;
        }

        statusLayout.setScaleX(scale);
        statusLayout.setScaleY(scale);
    }

    /**
     * Small tiles shrink the record block to 0.6 and lift it by one unit; big tiles enlarge it to
     * 1.2 with no shift.
     */
    private void setRecordViewStyle(int style) {
        float scale = 1.0f;
        float ty = 0;
        switch (style) {
            case WS_SMALL:
                scale = 0.6f;
                ty = -getResources().getDimension(R.dimen.ipc_record_translation_unit);
                break;
            case WS_BIG:
                scale = 1.2f;
                break;
            default:
                break;
        }

        recordLayout.setTranslationY(ty);
        recordLayout.setScaleX(scale);
        recordLayout.setScaleY(scale);
    }

    /**
     * setTextSize with one argument uses sp: 8 for small, 16 for big, 12 otherwise. Big tiles get
     * the longer mobile-network hint and move up two units; the rest use the shorter hint resource
     * and no shift.
     */
    private void setTipsViewStyle(int style) {
        float ty = 0;
        switch (style) {
            case WS_SMALL:
                tipsView.setTextSize(8);
                tipsView.setText(R.string.network_is_mobile_warn_hint_n);
                break;
            case WS_BIG:
                tipsView.setTextSize(16);
                tipsView.setText(R.string.network_is_mobile_warn_hint);
                ty = -2 * getResources().getDimension(R.dimen.ipc_tips_translation_unit);
                break;
            default:
                tipsView.setTextSize(12);
                tipsView.setText(R.string.network_is_mobile_warn_hint_n);
                break;
        }


        tipsView.setTranslationY(ty);
    }

    /**
     * Small tiles get 0.8; every other style resets to 1.0.
     */
    private void setPlayButtonStyle(int style) {
        float scale = 1.0f;
        switch (style) {
            case WS_SMALL:
                scale = 0.8f;
                break;
            case WS_BIG:
                scale = 1.0f;
                break;
            default:
                break;
        }

        playButton.setScaleX(scale);
        playButton.setScaleY(scale);
    }

    /**
     * Acts only while the controller reports power saving. Small tiles get the short status text
     * and no sub-status. Other styles replay the stored sleep values, so setSleepLeftTime picks
     * the text for the new style.
     */
    private void setSleepStyle(int style) {
        if (monitorController != null && monitorController.isPowerSaving()) {
            switch (style) {
                case WS_SMALL:
                    statusView.setText(R.string.ipc_power_saving_simple_txt);
                    subStatusView.setVisibility(GONE);
                    break;
                case WS_BIG:
                    setSleepLeftTime(sleeping, sleepLeftTime);
                    break;
                default:
                    setSleepLeftTime(sleeping, sleepLeftTime);
                    break;
            }
        }
    }

    /**
     * Applies the overlay styles only when the value changes. this.style is assigned before the
     * helpers run because setSleepLeftTime, reached through setSleepStyle, reads the field to
     * choose its text.
     */
    @Override
    public void setStyle(int style) {

        if (this.style != style) {
            SpLogger.logDebug(TAG, "#style# set style=" + style);
            this.style = style;
            setNameViewStyle(style);
            setStatusViewStyle(style);
            setLoadingViewStyle(style);
            setRecordViewStyle(style);
            setTipsViewStyle(style);
            setPlayButtonStyle(style);
            setSleepStyle(style);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Inflates with attachToRoot true, so the layout's views become children of this FrameLayout
     * and are found by id here. The tile starts in the empty state on a black background.
     */
    private void initViews(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_monitor_split_item_view, this, true);

        coverView = (ImageView) findViewById(R.id.imv_cover);
        coverShadeView = (ImageView) findViewById(R.id.imv_cover_shade);
        coverView.setClickable(true);
        nameView = (TextView) findViewById(R.id.tv_monitor_name);

        statusLayout = (LinearLayout) findViewById(R.id.layout_status);
        statusIconView = (ImageView) statusLayout.findViewById(R.id.imv_logo);
        statusView = (TextView) statusLayout.findViewById(R.id.tv_status);
        subStatusView = (TextView) statusLayout.findViewById(R.id.tv_sub_status);

        recordLayout = (LinearLayout) findViewById(R.id.layout_record);
        recordIconView = (ImageView) recordLayout.findViewById(R.id.imv_record_icon);
        recordTimeView = (TextView) recordLayout.findViewById(R.id.tv_record_time);

        loadingLayout = (LinearLayout) findViewById(R.id.layout_loading);
        loadingIconView = (ImageView) loadingLayout.findViewById(R.id.imv_loading_icon);

        tipsView = (TextView) findViewById(R.id.tv_tips);

        emptyView = (TextView) findViewById(R.id.tv_ipc_empty);
        infoView = (TextView) findViewById(R.id.tv_ipc_info);


        playButton = (ImageButton) findViewById(R.id.btn_ipc_play);
        // Toggles playback from the IPC's current playing state; taps do nothing until bindIpc has
        // created a controller.
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (monitorController != null) {
                    if (monitorController.getIpc().isPlaying()) {
                        monitorController.stopPlayback();
                    } else {
                        monitorController.startPlayback();
                    }
                }
            }
        });

        showEmptyUI();

        setBackgroundColor(Color.BLACK);

    }





    /**
     * The off, offline, no-access, waiting and detach states share one pattern: status icon and
     * text shown over the shaded cover, play button and sub-status hidden, loading stopped, then
     * the cover refreshed from url.
     */
    @Override
    public void showOffUI(String url) {
        SpLogger.logDebug(TAG, "#view# show off tag:" + this.getTag());

        statusLayout.setVisibility(VISIBLE);

        statusIconView.setImageResource(R.drawable.video_status_nocamera);
        statusIconView.setVisibility(VISIBLE);

        statusView.setText(R.string.ipc_off_txt);

        coverView.setVisibility(VISIBLE);
        coverShadeView.setVisibility(VISIBLE);

        playButton.setVisibility(GONE);
        subStatusView.setVisibility(GONE);

        hideLoadingUI();

        updateSnapshot(url);
    }

    @Override
    public void showOfflineUI(String url) {
        SpLogger.logDebug(TAG, "#view# show offline tag:" + this.getTag());

        statusLayout.setVisibility(VISIBLE);

        statusIconView.setImageResource(R.drawable.video_status_offline);
        statusIconView.setVisibility(VISIBLE);

        statusView.setText(R.string.ipc_offline_txt);

        coverView.setVisibility(VISIBLE);
        coverShadeView.setVisibility(VISIBLE);

        playButton.setVisibility(GONE);
        subStatusView.setVisibility(GONE);

        hideLoadingUI();

        updateSnapshot(url);
    }

    /**
     * A null or empty url shows the default background. Otherwise the MD5 of the file at that path
     * is passed as the load signature, so new content at the same path yields a new signature. The
     * default background also serves as the placeholder, fallback and error image.
     */
    @Override
    public void updateSnapshot(String url) {

        SpLogger.logDebug(TAG, "#view# notify snapshot url =" + url);

        if (TextUtils.isEmpty(url)) {
            coverView.setImageResource(R.drawable.video_background_no);
        } else {

            String sign = Md5Util.getFileMd5ByPath(url);

            ImageOptions opts = new ImageOptions.Builder().placeholder(R.drawable.video_background_no)
                    .fallback(R.drawable.video_background_no)
                    .error(R.drawable.video_background_no)
                    .signature(sign)
                    .build();

            ImageLoader.load(getContext(), url, coverView, opts);

        }
    }


    @Override
    public void showNoAccessUI(String url){

        SpLogger.logDebug(TAG, "#view# show no access tag:" + this.getTag());

        statusLayout.setVisibility(VISIBLE);

        statusIconView.setImageResource(R.drawable.video_status_nopermission);
        statusIconView.setVisibility(VISIBLE);

        statusView.setText(R.string.ipc_no_access_txt);

        coverView.setVisibility(VISIBLE);
        coverShadeView.setVisibility(VISIBLE);

        playButton.setVisibility(GONE);
        subStatusView.setVisibility(GONE);

        hideLoadingUI();

        updateSnapshot(url);
    }
    @Override
    public void showWaitingUI(String url) {
        SpLogger.logDebug(TAG, "#view# show waiting tag:" + this.getTag());

        statusLayout.setVisibility(VISIBLE);
        statusIconView.setImageResource(R.drawable.video_status_loading);
        statusIconView.setVisibility(VISIBLE);

        statusView.setText(R.string.ipc_waiting_txt);
        coverView.setVisibility(VISIBLE);
        coverShadeView.setVisibility(VISIBLE);

        playButton.setVisibility(GONE);
        subStatusView.setVisibility(GONE);

        hideLoadingUI();

        updateSnapshot(url);
    }

    /**
     * Unlike the other status states, this leaves the status text untouched for setSleepLeftTime
     * or setSleepStyle to supply. The sub-status is cleared as well as hidden.
     */
    @Override
    public void showSleepUI(String url) {
        SpLogger.logDebug(TAG, "#view# show sleep tag:" + this.getTag());

        statusLayout.setVisibility(VISIBLE);

        statusIconView.setVisibility(VISIBLE);
        statusIconView.setImageResource(R.drawable.video_status_powersaving);

        coverView.setVisibility(VISIBLE);
        coverShadeView.setVisibility(VISIBLE);
        playButton.setVisibility(GONE);

        subStatusView.setVisibility(GONE);
        subStatusView.setText("");

        hideLoadingUI();

        updateSnapshot(url);
    }

    @Override
    public void showDetachUI(String url) {
        SpLogger.logDebug(TAG, "#view# show detach tag:" + this.getTag());

        statusLayout.setVisibility(VISIBLE);

        statusIconView.setImageResource(R.drawable.video_status_offline);
        statusIconView.setVisibility(VISIBLE);

        statusView.setText(R.string.ipc_detach_txt);

        coverView.setVisibility(VISIBLE);
        coverShadeView.setVisibility(VISIBLE);

        playButton.setVisibility(GONE);
        subStatusView.setVisibility(GONE);

        hideLoadingUI();

        updateSnapshot(url);
    }

    /**
     * Removes cover, shade and status so the player shows, and swaps in the pause icon. The button
     * appears only when isPlayButtonAllowed and canShowPlayButton both hold.
     */
    @Override
    public void showPlayUI() {
        SpLogger.logDebug(TAG, "#view# showPlayUI tag" + this.getTag());

        hideLoadingUI();

        statusLayout.setVisibility(INVISIBLE);
        coverView.setVisibility(GONE);
        coverShadeView.setVisibility(GONE);

        playButton.setImageResource(R.drawable.btn_ipc_pause_big);

        playButton.setVisibility((isPlayButtonAllowed() && canShowPlayButton) ? VISIBLE : GONE);

        showMonitorView();
    }

    /**
     * Puts the cover back over the player with the play icon. Unlike showPlayUI, it ignores
     * canShowPlayButton and leaves status and shade as they were.
     */
    @Override
    public void showPausedUI() {
        SpLogger.logDebug(TAG, "#view# showPausedUI tag" + this.getTag());
        hideLoadingUI();

        coverView.setVisibility(VISIBLE);

        playButton.setImageResource(R.drawable.btn_ipc_play_big);
        playButton.setVisibility(isPlayButtonAllowed() ? VISIBLE : GONE);
    }

    /**
     * Shows the cover without shade or status, with the play icon when isPlayButtonAllowed holds.
     */
    @Override
    public void showIdleUI() {
        SpLogger.logDebug(TAG, "#view# showIdle tag:" + this.getTag());

        hideLoadingUI();

        statusLayout.setVisibility(INVISIBLE);

        coverView.setVisibility(VISIBLE);
        coverShadeView.setVisibility(GONE);

        playButton.setImageResource(R.drawable.btn_ipc_play_big);
        playButton.setVisibility(isPlayButtonAllowed() ? VISIBLE : GONE);
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    /**
     * Skips work when already loading with the icon on screen, so repeated calls do not restart
     * the animation. It runs again if the flag is set but the icon is not shown, for example
     * because an ancestor view is hidden.
     */
    @Override
    public void showLoadingUI() {

        SpLogger.logDebug(TAG, "#view# show loading tag:"
                + this.getTag() + ",isLoading=" + loading + ",isShown="
                + loadingIconView.isShown());

        if (!loading || !loadingIconView.isShown()) {
            statusLayout.setVisibility(INVISIBLE);
            coverView.setVisibility(VISIBLE);
            coverShadeView.setVisibility(GONE);
            playButton.setVisibility(GONE);

            loading = true;

            //设置视图可见
            loadingLayout.setVisibility(VISIBLE);
            //执行动画
            ViewAnimations.playAnimation(loadingIconView, R.anim.anim_loading);
        }
    }

    /**
     * Shown for a tile with no device: name hidden, default background, no status icon, the none
     * text, shade on and no play button.
     */
    @Override
    public void showEmptyUI() {
        SpLogger.logDebug(TAG, "#view# showEmpty tag:" + this.getTag());

        nameView.setVisibility(GONE);
        hideLoadingUI();

        statusLayout.setVisibility(VISIBLE);

        coverView.setVisibility(VISIBLE);
        coverView.setImageResource(R.drawable.video_background_no);

        statusIconView.setVisibility(GONE);
        statusView.setText(R.string.ipc_none_txt);

        subStatusView.setVisibility(GONE);

        coverShadeView.setVisibility(VISIBLE);

        playButton.setVisibility(GONE);
    }


    @Override
    public void showRecordView() {
        recordLayout.setVisibility(VISIBLE);

        startRecordAnimation();
    }

    @Override
    public void setRecordTime(String value) {
        recordTimeView.setText(value);
    }

    /**
     * Hiding also cancels the record pulse animation.
     */
    @Override
    public void hideRecordView() {
        recordLayout.setVisibility(GONE);
        stopRecordAnimation();
    }

    /**
     * Runs when either the flag is set or the icon is still on screen, so a visible animation is
     * cleared even if the flag was already false. INVISIBLE keeps the loading block's layout
     * space.
     */
    public void hideLoadingUI() {
        SpLogger.logDebug(TAG, "#view# hide loading tag:"
                + this.getTag() + ",isLoading=" + loading + ",isShown="
                + loadingIconView.isShown());

        if (loading || loadingIconView.isShown()) {
            loading = false;
            loadingIconView.clearAnimation();
            loadingLayout.setVisibility(INVISIBLE);
        }
    }

    /**
     * True only when this tile's tag equals the owning split view's current focus index; false
     * without a split view.
     */
    @Override
    public boolean isCurrentFocus() {
        return splitView != null && this.getTag().equals(splitView.getCurrentFocusIndex());
    }

    @Override
    public void setNameText(String name) {
        if (!TextUtils.isEmpty(name)) {
            nameView.setVisibility(VISIBLE);
            nameView.setText(name);
        } else {
            nameView.setVisibility(GONE);
        }
    }

    /**
     * Passing false hides the button at once. Passing true shows it only if allowed and not
     * playing; isPlayButtonAllowed returns false without a controller, so monitorController is
     * never null when isPlaying is called. canShowPlayButton is not consulted here.
     */
    public void setIsHasPlayButton(boolean isShow) {
        hasPlayButton = isShow;
        if (!isShow) {
            playButton.setVisibility(GONE);
        } else {
            if (isPlayButtonAllowed() && !monitorController.isPlaying()) {
                playButton.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Values are stored first so setSleepStyle can replay them. When not sleeping on a non-small
     * tile, a positive leftTime shows the left-time text with a countdown; for example, 90 s
     * becomes 149, giving 0天00时02分. Zero or less shows the short text. When sleeping, or on a
     * small tile, the sub-status is hidden and the full or short power-saving text is chosen by
     * style.
     */
    @Override
    public void setSleepLeftTime(boolean sleep, long leftTime) {
        this.sleeping = sleep;
        this.sleepLeftTime = leftTime;

        if (!sleep && style != WS_SMALL) {
            if (leftTime > 0) {
                subStatusView.setVisibility(VISIBLE);

                statusView.setText(R.string.ipc_power_saving_left_time_txt);

                String fmtTime = formatLeftTime(leftTime);

                subStatusView.setText(fmtTime);
            } else {
                subStatusView.setVisibility(GONE);

                statusView.setText(R.string.ipc_power_saving_simple_txt);
            }
        } else {
            subStatusView.setVisibility(GONE);

            if (style != WS_SMALL) {
                statusView.setText(R.string.ipc_power_saving_txt);
            } else {
                statusView.setText(R.string.ipc_power_saving_simple_txt);
            }
        }
    }

    @Override
    public void showTips() {
        tipsView.setVisibility(VISIBLE);
    }

    @Override
    public void hideTips() {
        tipsView.setVisibility(INVISIBLE);
    }

    public TextView getEmptyTextView() {
        return emptyView;
    }

    public TextView getInfoTextView() {
        return infoView;
    }

    public View getCoverView() {
        return coverView;
    }

    /**
     * Uses INVISIBLE rather than GONE, unlike setNameText, so the name keeps its layout space.
     */
    public void setNameTextViewVisible(boolean isVisible) {
        if (nameView != null) {
            nameView.setVisibility(isVisible ? VISIBLE : INVISIBLE);
        }
    }

    public void setInfoText(CharSequence info) {
        if (!TextUtils.isEmpty(info)) {
            infoView.setVisibility(VISIBLE);
            infoView.setText(info);
        } else {
            infoView.setVisibility(GONE);
        }
    }

    @Override
    public MonitorSplitItemViewController getMonitorController() {
        return monitorController;
    }

    @Override
    public IPCPlayer getMonitorView() {
        return monitorView;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void showMonitorView() {
        if(monitorView != null) {
            ((View)monitorView).setVisibility(VISIBLE);
        }
    }

    @Override
    public void hideMonitorView() {
        if (monitorView != null) {
            ((View) monitorView).setVisibility(GONE);
        }
    }

    /**
     * Removes the player from the hierarchy but keeps the reference, so getMonitorView still
     * returns it.
     */
    @Override
    public void removeMonitorView() {
        if (monitorView != null) {
            removeView((View) monitorView);
        }
    }

    public int getStyle() {
        return style;
    }

    /**
     * Passing false hides the button only while playing, leaving the play icon of idle or paused
     * tiles, which ignore this flag. Passing true shows it only while playing and allowed;
     * isPlayButtonAllowed guarantees a controller before getIpc is reached.
     */
    public void setCanShowPlayButton(boolean showPlayButton) {
        this.canShowPlayButton = showPlayButton;
        if (!showPlayButton) {
            if (monitorController != null && monitorController.getIpc().isPlaying()) {
                playButton.setVisibility(GONE);
            }
        } else if (isPlayButtonAllowed() && monitorController.getIpc().isPlaying()) {
            playButton.setVisibility(VISIBLE);
        }
    }

    /**
     * A null ipc is ignored. Any earlier player view is removed, and a new one is created, added
     * at index 0 beneath the overlays to fill the tile, and wrapped by a fresh controller. The
     * player stays hidden until showPlayUI calls showMonitorView.
     */
    @Override
    public void bindIpc(BaseIPC ipc ) {
        if(ipc == null){
            return;
        }

        if (monitorView != null) {
            removeView((View) monitorView);
        }

        monitorView = IpcManager.createMediaPlayer(ipc, getContext().getApplicationContext());
        // 门铃设备不静音
        if(!(ipc instanceof DoorbellDevice)){
            monitorView.setMuted(true);
        }

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        addView((View) monitorView, 0, params);

        monitorController = new MonitorSplitItemViewController(this.getContext(), ipc, monitorView, this);

        hideMonitorView();

    }
}
