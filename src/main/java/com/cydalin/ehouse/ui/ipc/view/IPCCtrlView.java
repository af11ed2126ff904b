/*
 * Control overlay for a live camera view. setup must run first: it stores the IPCTutk and Monitor,
 * binds every child view, registers this view as their click handler, loads the slide animations
 * and shows the stored quality level. onClick handles play, snapshot and quality choices itself
 * and forwards top, bottom, listen and speak taps to the public listener. The host pushes state in
 * through updatePlayStatus, setStats, setResolution, setStorageInfo, setAudioButtons and
 * setAutoRecord. Picking a new quality sends a stream control request, stops streaming and records
 * the level in currentQuality, which later picks are compared against.
 */
package com.cydalin.ehouse.ui.ipc.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq;
import com.tutk.IOTC.Monitor;
import com.cydalin.business.device.ipc.bean.IPCTutk;
import com.cydalin.business.device.ipc.bean.IPCTutk.PlayStatus;
import com.cydalin.business.device.ipc.bean.IPCTutk.QualityLevel;
import com.cydalin.business.device.ipc.bean.IPCTutk.TutkInfo;
import com.cydalin.common.view.LoadingAnimator;

import java.text.DecimalFormat;

public class IPCCtrlView extends RelativeLayout implements View.OnClickListener {

    /**
     * While this is null, taps on the top, bottom, listen and speak buttons do nothing.
     */
    public IPCCtrlListener listener;
    IPCTutk                tutk;
    Monitor                monitor;
    private Button         topButton;
    private Button         bottomButton;
    private Button         playButton;
    private Button         speakButton;
    private Button         listenButton;
    private Button         snapshotButton;
    private ImageView      loadingIcon;
    private TextView    qualityLabel;
    private TextView       frameCountView;
    private TextView       statsView;
    private TextView       resolutionView;
    private TextView       storageView;
    private TextView       autoRecordView;
    ViewGroup              qualityMenu;
    private TextView       maxQualityView;
    private TextView       middleQualityView;
    private TextView       lowQualityView;
    ViewGroup              controlBar;
    ViewGroup              topPanel;
    /**
     * Set by setup() to the displayed level and changed by the quality menu handlers, and used to
     * skip a request when the picked level already equals it.
     */
    private QualityLevel   currentQuality           = QualityLevel.AVIOCTRL_QUALITY_MIDDLE;
    /**
     * This channel is passed to the stream control request and to the speak, listen and show stop
     * calls; nothing in this class changes it from 0.
     */
    int                    channel                  = 0;
    private Animation      slideInAnimation         = null;
    private Animation      slideOutAnimation        = null;
    /**
     * toggleControls flips this when an animation starts, not when it ends.
     */
    private boolean        controlsShown            = true;
    /**
     * Holds the uptimeMillis of the last accepted snapshot; -1 means none has been taken yet.
     */
    private long           lastSnapshotTime        = -1;

    public IPCCtrlView(Context context) {
        this(context, null);
    }

    public IPCCtrlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public IPCCtrlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    /**
     * Starts the monitor from Idle and stops it from Preparing, Ready or Playing; any other status
     * leaves it unchanged.
     */
    private void togglePlayback() {
        switch (tutk.getPlayStatus()) {
        case Idle:
            tutk.startIPCMonitor(monitor, false);
            break;

        case Preparing:
        case Playing:
        case Ready:
            tutk.stopIPCMonitor(monitor);
            break;
        default:
            break;
        }
    }

    private void takeSnapshot() {
        // Snapshots are taken only while Playing and at most once per 1200 ms of uptime. For
        // example, after one at 10000 ms a tap at 11000 is dropped, and a tap at 11300 is taken
        // and becomes the new reference. Dropped taps do not move the reference.
        if (tutk.getPlayStatus().equals(PlayStatus.Playing)) {
            if ((lastSnapshotTime < 0) || (SystemClock.uptimeMillis() - lastSnapshotTime > 1200)) {
                lastSnapshotTime = SystemClock.uptimeMillis();
                tutk.snapshot(getContext());
            }
        }
    }

    private void toggleQualityMenu() {
        // The menu opens only while Playing; INVISIBLE hides it but keeps its layout space.
        if (PlayStatus.Playing.equals(tutk.getPlayStatus())) {
            if (qualityMenu.getVisibility() == VISIBLE) {
                qualityMenu.setVisibility(INVISIBLE);
            } else {
                qualityMenu.setVisibility(VISIBLE);
            }
        }
    }

    private void initAnimations() {
        // Each animation is loaded only once, and the 500 ms duration replaces any duration set in
        // the animation resource.
        if (slideInAnimation == null) {
            slideInAnimation = AnimationUtils.loadAnimation(getContext(), 2130968595);
            slideInAnimation.setDuration(500);
            slideInAnimation.setAnimationListener(new ShowAnimationListener(this));
        }

        if (slideOutAnimation == null) {
            slideOutAnimation = AnimationUtils.loadAnimation(getContext(), 2130968590);
            slideOutAnimation.setDuration(500);
            slideOutAnimation.setAnimationListener(new HideAnimationListener(this));
        }

    }

    private void stopStreaming() {
        if (tutk != null) {
            tutk.stopSpeaking(channel);
            tutk.stopListenning(channel);
            tutk.stopShow(channel);
        }
        if (monitor != null) {
            monitor.deattachCamera();
        }
        // DelayedStopTask runs 500 ms later on this view's message queue, after the stop calls and
        // the detach above.
        postDelayed(new DelayedStopTask(this), 500);
    }

    public void toggleControls() {
        // Does nothing until initAnimations has run in setup, because both animations start as
        // null.
        if (controlsShown) {
            if (slideInAnimation != null) {
                controlsShown = false;
                controlBar.startAnimation(slideInAnimation);
            }
        } else {

            if (slideOutAnimation != null) {
                controlsShown = true;
                controlBar.startAnimation(slideOutAnimation);
            }
        }
    }

    public void setResolution(int width, int height) {
        // Joins width and height with an upper-case X; for example, 1280 and 720 give "1280X720".
        resolutionView.setText(width + "" + "X" + height);
    }

    /**
     * For example, 25 fps with a totalSize of 4096 shows "fps: 25 bps:4096"; totalSize is printed
     * as given, with no unit conversion.
     */
    public void setStats(int frameCount, int framePerSec, long totalSize) {
        frameCountView.setText(frameCount + "");
        statsView.setText("fps: " + framePerSec + " bps:" + totalSize);
    }

    /**
     * PTZ is turned off only in Idle and on in the other handled statuses. The play button is
     * disabled only while Preparing or Ready, so taps during connection never reach
     * togglePlayback.
     */
    public void updatePlayStatus(PlayStatus status) {
        switch (status) {
        case Idle:
            if (monitor != null) {
                monitor.setPTZ(false);
            }
            loadingIcon.setVisibility(View.INVISIBLE);
            LoadingAnimator.stop(loadingIcon);

            playButton.setBackgroundResource(2130837656);
            playButton.setEnabled(true);
            break;

        case Preparing:
        case Ready:
            if (monitor != null) {
                monitor.setPTZ(true);
            }

            // The spinner animation starts only when the spinner is not already visible, so
            // repeated Preparing or Ready updates do not restart it.
            if (loadingIcon.getVisibility() != View.VISIBLE) {
                loadingIcon.setVisibility(View.VISIBLE);
                LoadingAnimator.start(loadingIcon, 2130968579);
            }

            playButton.setBackgroundResource(2130837655);
            playButton.setEnabled(false);
            break;

        case Playing:
            if (monitor != null) {
                monitor.setPTZ(true);
            }
            loadingIcon.setVisibility(View.INVISIBLE);
            LoadingAnimator.stop(loadingIcon);

            playButton.setBackgroundResource(2130837655);
            playButton.setEnabled(true);
            break;
        default:
            break;
        }

    }

    /**
     * Only recolours the three menu entries and sets the label text; it sends no request and
     * leaves currentQuality unchanged.
     */
    public void setQualityLevel(QualityLevel level) {
        switch (level) {
        case AVIOCTRL_QUALITY_MAX:
            maxQualityView.setTextColor(getResources().getColor(2131492874));
            middleQualityView.setTextColor(getResources().getColor(2131492883));
            lowQualityView.setTextColor(getResources().getColor(2131492883));
            qualityLabel.setText(getContext().getString(2131165296));
            break;

        case AVIOCTRL_QUALITY_MIDDLE:
            maxQualityView.setTextColor(getResources().getColor(2131492883));
            middleQualityView.setTextColor(getResources().getColor(2131492874));
            lowQualityView.setTextColor(getResources().getColor(2131492883));
            qualityLabel.setText(getContext().getString(2131165298));
            break;

        case AVIOCTRL_QUALITY_LOW:
            maxQualityView.setTextColor(getResources().getColor(2131492883));
            middleQualityView.setTextColor(getResources().getColor(2131492883));
            lowQualityView.setTextColor(getResources().getColor(2131492874));
            qualityLabel.setText(getContext().getString(2131165297));
            break;
        default:
            break;
        }
    }

    public void setStorageInfo(TutkInfo info) {
        // A null info leaves the previous text in place.
        if (info != null) {
            // 总容量为0，不显示
            if (info.totalSDSize <= 0) {
                storageView.setText("-/-");
            } else {

                // Both sizes are divided by 1024 and shown with one decimal place; for example,
                // free 2048 and total 30720 give "2.0G/30.0G", and the ##0 pattern keeps a leading
                // digit, so 512 shows as "0.5".
                DecimalFormat df = new DecimalFormat("##0.0");
                storageView.setText(df.format(info.freeSDszie / 1024f) + "G/" + df.format(info.totalSDSize / 1024f) + "G");
            }
        }
    }

    /**
     * Must be called once, after inflation and before any other public method, because it binds
     * every view those methods use; tutk must not be null.
     */
    public void setup(IPCTutk tutk, Monitor monitor) {

        this.tutk = tutk;
        this.monitor = monitor;

        bottomButton = (Button) findViewById(2131362078);
        bottomButton.setOnClickListener(this);

        topButton = (Button) findViewById(2131362863);
        topButton.setOnClickListener(this);

        // 录像状态
        autoRecordView = (TextView) findViewById(2131362871);
        // Without setting data, auto-record is shown as off.
        setAutoRecord((tutk.settingData == null) ? false : tutk.settingData.isAutoRecord);

        // 监听
        listenButton = (Button) findViewById(2131362867);
        listenButton.setOnClickListener(this);

        // 语音
        speakButton = (Button) findViewById(2131362868);
        speakButton.setOnClickListener(this);

        // 播放
        playButton = (Button) findViewById(2131362865);
        playButton.setOnClickListener(this);
        loadingIcon = (ImageView) findViewById(2131362076);
        // The spinner starts visible but not animating, because LoadingAnimator.start is called
        // only from updatePlayStatus.
        loadingIcon.setVisibility(View.VISIBLE);

        // 控制面板
        topPanel = (ViewGroup) findViewById(2131362870);
        frameCountView = (TextView) findViewById(2131362873);
        statsView = (TextView) findViewById(2131362874);
        statsView.setText("");
        resolutionView = (TextView) findViewById(2131362875);
        storageView = (TextView) findViewById(2131362872);
        controlBar = (ViewGroup) findViewById(2131362864);
        // The bar's id has no case in onClick, so a tap on it reaches the default branch and does
        // nothing.
        controlBar.setOnClickListener(this);
        initAnimations();

        // 切换清晰度
        qualityLabel = (TextView) findViewById(2131362869);
        qualityLabel.setOnClickListener(this);
        // 快照
        snapshotButton = (Button) findViewById(2131362866);
        snapshotButton.setOnClickListener(this);
        qualityMenu = (ViewGroup) findViewById(2131362876);
        // 最高
        maxQualityView = (TextView) findViewById(2131362877);
        // 中等
        middleQualityView = (TextView) findViewById(2131362878);
        // 最低
        lowQualityView = (TextView) findViewById(2131362879);
        maxQualityView.setOnClickListener(this);
        middleQualityView.setOnClickListener(this);
        lowQualityView.setOnClickListener(this);
        if (tutk.settingData != null) {
            // The stored int code is converted with QualityLevel.valueOf(int); without setting
            // data, both the display and currentQuality start at middle.
            currentQuality = QualityLevel.valueOf(tutk.settingData.qualityLevel);
            setQualityLevel(currentQuality);
        } else {
            currentQuality = QualityLevel.AVIOCTRL_QUALITY_MIDDLE;
            setQualityLevel(QualityLevel.AVIOCTRL_QUALITY_MIDDLE);
        }
    }

    public void setAutoRecord(boolean isOn) {
        // Shows 开 (on) when true and 关 (off) otherwise.
        autoRecordView.setText(isOn ? "开" : "关");
    }

    public void setAudioButtons(boolean listening, boolean speaedk) {
        // Listening wins: when both flags are true the listening pair of backgrounds is used, and
        // speaking alone selects the other pair.
        if (listening) {
            listenButton.setBackgroundResource(2130837653);
            speakButton.setBackgroundResource(2130837658);
        } else if (speaedk) {
            listenButton.setBackgroundResource(2130837654);
            speakButton.setBackgroundResource(2130837657);
        } else {
            listenButton.setBackgroundResource(2130837653);
            speakButton.setBackgroundResource(2130837657);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view ids bound in setup; the forwarded buttons act only when listener
        // is set.
        switch (v.getId()) {
        case 2131362863:
            if (listener != null) {
                listener.onTopButtonClick();
            }
            break;
        // 监听
        case 2131362867:
            if (listener != null) {
                listener.onListenClick();
            }
            break;
        // 语音
        case 2131362868:
            if (listener != null) {
                listener.onSpeakClick();
            }
            break;
        case 2131362078:
            if (listener != null) {
                listener.onBottomButtonClick();
            }
            break;
        // 播放
        case 2131362865:
            togglePlayback();
            // A tap on play or snapshot also closes the quality menu.
            qualityMenu.setVisibility(INVISIBLE);
            break;
        // 快照
        case 2131362866:
            takeSnapshot();
            qualityMenu.setVisibility(INVISIBLE);
            break;
        // 切换质量
        case 2131362869:
            toggleQualityMenu();
            break;
        // 最高画质
        case 2131362877:
            // Choosing the level already in use only closes the menu. Otherwise the request is
            // sent, streaming is stopped, and the new level is stored and displayed, in the same
            // order as in the other two quality cases.
            if (QualityLevel.AVIOCTRL_QUALITY_MAX != currentQuality) {
                tutk.sendIOCtrl(0, 800, SMsgAVIoctrlSetStreamCtrlReq.parseContent(channel, (byte) 1));
                stopStreaming();
                currentQuality = QualityLevel.AVIOCTRL_QUALITY_MAX;
                setQualityLevel(QualityLevel.AVIOCTRL_QUALITY_MAX);
            }

            qualityMenu.setVisibility(INVISIBLE);
            break;
        // 中等画质
        case 2131362878:
            if (QualityLevel.AVIOCTRL_QUALITY_MIDDLE != currentQuality) {
                tutk.sendIOCtrl(0, 800, SMsgAVIoctrlSetStreamCtrlReq.parseContent(channel, (byte) 3));
                stopStreaming();
                currentQuality = QualityLevel.AVIOCTRL_QUALITY_MIDDLE;
                setQualityLevel(QualityLevel.AVIOCTRL_QUALITY_MIDDLE);
            }
            qualityMenu.setVisibility(INVISIBLE);
            break;
        // 低画质
        case 2131362879:
            if (QualityLevel.AVIOCTRL_QUALITY_LOW != currentQuality) {
                tutk.sendIOCtrl(0, 800, SMsgAVIoctrlSetStreamCtrlReq.parseContent(channel, (byte) 4));
                stopStreaming();
                currentQuality = QualityLevel.AVIOCTRL_QUALITY_LOW;
                setQualityLevel(QualityLevel.AVIOCTRL_QUALITY_LOW);
            }
            qualityMenu.setVisibility(INVISIBLE);
            break;
        default:
            break;
        }
    }
}
