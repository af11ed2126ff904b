/*
 * Full-screen live monitor for one camera device, picked by the "device_id" intent extra and
 * looked up in DeviceCenter. onCreate checks the device, starts a phone-call watcher, saves the
 * music volume and asks the device for its settings and storage info. onResume starts the
 * connection through tryPreparePlay, preparePlay and callIPC, and registers one BroadcastReceiver
 * that drives the rest of the session. The receiver moves monitorStatus from Preparing to Playing
 * or back to Idle, resends requests whose acknowledgement carries 9998, and keeps the record type,
 * record state, SD-card flag and video mode in fields that the button handlers read. onPause,
 * screen-off, an incoming call or a device reject all hang up, and the activity then finishes.
 */
package com.cydalin.ehouse.ui.ipc.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.p2p.core.MediaPlayer;
import com.p2p.core.P2PHandler;
import com.p2p.core.P2PView;
import com.cydalin.base.BaseController;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.device.ipc.bean.Account;
import com.cydalin.business.device.ipc.bean.YooseeIPC;
import com.cydalin.business.device.ipc.global.FList;
import com.cydalin.business.device.ipc.global.NpcCommon;
import com.cydalin.business.device.ipc.impl.P2PConnect;
import com.cydalin.business.device.ipc.impl.YooseeIPCCore;
import com.cydalin.business.device.ipc.impl.YooseeIPCMatch;
import com.cydalin.common.OnCallback;
import com.cydalin.common.util.LogUtils;
import com.cydalin.common.util.PhoneWatcher;
import com.cydalin.common.view.AnimUtils;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.spotmau.R;

/**
 * APP端的视频监控页面的实现
 */
public class IPCMonitorActivity extends BaseIPCMonitorActivity implements View.OnClickListener, MediaPlayer.ICapture {
    /**
     * Log tag used by every LogUtils call in this class.
     */
    private static final String TAG = "YooseeIPC";

    /**
     * Device being monitored; assigned in onCreate only after the type and contact checks pass,
     * and its ipcContact id and password are passed to the P2P requests below.
     */
    private YooseeIPC ipcDev;

    // 显示loading动画
    private ImageView mIvLoading;
    private RelativeLayout mP2PViewContainer;
    private TextView mTvPersonTips;
    private ViewGroup mControlContainer;
    private TextView mTvResolutSet;
    private Button mBtnHungup;// 挂断
    private Button mBtnRecord;// 录像
    private Button mBtnCapture;// 拍照
    private CustomTitlebar mTitlebar;
    private ViewGroup mLayoutResulotion;
    private TextView mTvodeHD;
    private TextView mTvModeSD;
    private TextView mTvModeLD;
    /**
     * Created in startWatcher and stopped in onDestroy.
     */
    private PhoneWatcher mPhoneWatcher;

    // 声音大小
    private AudioManager mAudioManager;
    /**
     * Music-stream volume read in onCreate and written back in onDestroy, so volume changes made
     * while monitoring are undone when the activity is destroyed.
     */
    private int mCurrentVolume;
    private int mMaxVolume;
    /**
     * Starts true and is only ever cleared, by an RET_GET_SD_CARD_CAPACITY reply whose state is
     * not 1; onBtnRecord refuses to record while it is false.
     */
    protected boolean mHasSD = true;

    // 解析度高标清的设置
    private int videoMode = 5;

    // 录像类型:手动，报警录像，定时录
    private YooseeIPC.RecordType mRecordType = YooseeIPC.RecordType.UnKnown;
    /**
     * Last recording state the device reported; onBtnRecord and the 9998 resend derive the next
     * command from it, and stopRecording checks it for On.
     */
    private YooseeIPC.RecordValue mLastRecordValue = YooseeIPC.RecordValue.Off;

    /**
     * With tryTimes at 1, preparePlay makes one attempt per onResume: curTryTimes goes from 0 to 1
     * and 1 <= 1 passes, while a second call would raise it to 2 and do nothing until onResume
     * resets it.
     */
    public int tryTimes = 1;// 尝试次数
    private int curTryTimes = 0;

    /**
     * 屏幕方向
     */
    private ScreenOrient orientataion;
    /**
     * 监控状态
     */
    public PlayStatus monitorStatus = PlayStatus.Idle;
    /**
     * Null whenever no receiver is registered; registerMonitorReceivers and
     * unregisterMonitorReceivers use that as the registered flag.
     */
    private BroadcastReceiver mReceiver = null;

    /**
     * Loaded once in initSlideAnim and reused by changeControl for every toggle.
     */
    Animation animSlideOut = null, animSlideIn = null;
    /**
     * Direction of the control bar; changeControl flips it before starting the animation, not when
     * the animation ends.
     */
    boolean isControlShow = true;

    YooseeIPCMatch match = new YooseeIPCMatch();

    @Override
    public int getContentViewLayoutId() {
        return R.layout.activity_ipc_monitor;
    }

    @Override
    public void initViewsAndListeners() {
        mP2PViewContainer = (RelativeLayout) findViewById(R.id.ll_ipc_p2pcontainer);
        // pView is built and added to its container here, before the two init calls that follow.
        createP2PView();
        initP2PView(P2PConnect.getCurrentDeviceType());
        initScaleView(this);

        mIvLoading = (ImageView) findViewById(R.id.iv_ipc_loading);
        // The loading spinner stays hidden until tryPreparePlay moves the status to Preparing.
        mIvLoading.setVisibility(View.INVISIBLE);

        mBtnHungup = (Button) findViewById(R.id.btn_ipc_hungup);
        mBtnHungup.setOnClickListener(this);

        mTvPersonTips = (TextView) findViewById(R.id.tv_ipc_persontips);
        // The viewer-count text appears only after a monitor-number broadcast or when the status
        // becomes Playing.
        mTvPersonTips.setVisibility(View.GONE);

        mControlContainer = (ViewGroup) findViewById(R.id.ll_ipc_videoctrl);
        mControlContainer.setOnClickListener(this);
        initSlideAnim();

        mTvResolutSet = (TextView) findViewById(R.id.tv_ipc_resolution);
        mTvResolutSet.setOnClickListener(this);

        mTitlebar = (CustomTitlebar) findViewById(R.id.tbv_monitor_titlebarview);
        mTitlebar.initViewOnlyTitle(getString(R.string.tab_monitor));

        mBtnRecord = (Button) findViewById(R.id.btn_ipc_recording);
        mBtnRecord.setOnClickListener(this);
        mBtnCapture = (Button) findViewById(R.id.btn_ipc_capture);
        mBtnCapture.setOnClickListener(this);
        mLayoutResulotion = (ViewGroup) findViewById(R.id.ll_ipc_resolutselect);

        mTvodeHD = (TextView) findViewById(R.id.video_mode_hd);
        mTvModeSD = (TextView) findViewById(R.id.video_mode_sd);
        mTvModeLD = (TextView) findViewById(R.id.video_mode_ld);
        mTvodeHD.setOnClickListener(this);
        mTvModeSD.setOnClickListener(this);
        mTvModeLD.setOnClickListener(this);
    }

    @Override
    public BaseController getUIMainController() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String devId = getIntent().getStringExtra("device_id");
        Device dev = DeviceCenter.getInstance().getDeviceById(devId);
        // Continues only when isInvalidDevice returns true, meaning the device is a YooseeIPC with
        // a contact and contact id; any other device gets a toast and the activity finishes.
        if (!isInvalidDevice(dev)) {
            Toast.makeText(this, "无效的设备", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            ipcDev = (YooseeIPC) dev;
            NpcCommon.verifyNetwork(this);

            new FList();
            // Starts the call watcher, which hangs up and finishes on an incoming call.
            startWatcher();

            if (mAudioManager == null) {
                mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            }
            // Saves the current music volume so onDestroy can restore it.
            mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            // 横屏
            orientataion = ScreenOrient.Landscape;
            // The orientation is always landscape here, so setFullScreen(true) runs and updateUIBy
            // takes the landscape branch; the P2P view itself is resized only once the status is
            // Playing.
            setFullScreen(orientataion.equals(ScreenOrient.Landscape));
            updateUIBy(orientataion);
            // Settings and storage queries go out before the call; their replies are handled by
            // the receiver registered in onResume.
            ipcDev.getNPCSettings();
            ipcDev.queryMemInf();
            P2PHandler.getInstance().openAudioAndStartPlaying();
        }
    }

    /**
     * Returns true only for a YooseeIPC whose ipcContact and contactId are both non-null; any
     * other device, including null, gives false because instanceof is false for null.
     */
    private boolean isInvalidDevice(Device dev) {
        return dev instanceof YooseeIPC ? ((YooseeIPC) dev).ipcContact != null && ((YooseeIPC) dev).ipcContact.contactId != null
                : false;
    }

    /**
     * Resets the attempt counter so each return to the foreground gets tryTimes fresh attempts,
     * then starts the call and registers the receiver.
     */
    @Override
    protected void onResume() {
        super.onResume();
        curTryTimes = 0;
        tryPreparePlay();
        registerMonitorReceivers();
    }

    /**
     * The receiver is unregistered first, so broadcasts caused by the hang-up are no longer
     * handled here; then an active call is rejected and a recording reported as On is switched
     * off.
     */
    @Override
    protected void onPause() {
        LogUtils.d(TAG, getLocalClassName() + "-onPause-------");
        unregisterMonitorReceivers();
        reject();
        stopRecording();
        super.onPause();
    }

    /**
     * Leaving the foreground always ends the activity; finishMySelf skips finish when the activity
     * is already finishing.
     */
    @Override
    protected void onStop() {
        super.onStop();
        finishMySelf();
    }

    /**
     * Restores the saved volume, stops the call watcher and clears the shared playing flag that
     * P2P_READY set.
     */
    @Override
    protected void onDestroy() {
        LogUtils.d(TAG, getLocalClassName() + "-onDestroy-------");
        if (mAudioManager != null) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume, 0);
        }
        if (mPhoneWatcher != null) {
            mPhoneWatcher.stopWatcher();
        }
        P2PConnect.setPlaying(false);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_ipc_resolution:
            onBtnResolutionClicked();
            break;
        case R.id.btn_ipc_recording:
            // Record and capture also close the resolution panel.
            onBtnRecord();
            mLayoutResulotion.setVisibility(View.INVISIBLE);
            break;
        case R.id.btn_ipc_capture:
            onBtnCapture();
            mLayoutResulotion.setVisibility(View.INVISIBLE);
            break;
        case R.id.btn_ipc_hungup:
            // Hang-up only finishes; reject and stopRecording then run from onPause on the way
            // out.
            finish();
            break;
        case R.id.video_mode_hd:
            // A mode is sent only when it differs from videoMode. videoMode itself changes only
            // when a P2P_RESOLUTION_CHANGE broadcast reports the device's mode, so the labels are
            // updated here before that report arrives. In updateVideoModeText, 7 gets the HD
            // label, 5 the SD label and 6 the LD label.
            if (7 != videoMode) {
                P2PHandler.getInstance().setVideoMode(7);
                updateVideoModeText(7);
            }
            mLayoutResulotion.setVisibility(View.INVISIBLE);
            break;
        case R.id.video_mode_sd:
            if (5 != videoMode) {
                P2PHandler.getInstance().setVideoMode(5);
                updateVideoModeText(5);
            }
            mLayoutResulotion.setVisibility(View.INVISIBLE);
            break;
        case R.id.video_mode_ld:
            if (6 != videoMode) {
                P2PHandler.getInstance().setVideoMode(6);
                updateVideoModeText(6);
            }
            mLayoutResulotion.setVisibility(View.INVISIBLE);
            break;
        }
    }

    /**
     * Acts only from Idle, so a repeat call while Preparing or Playing does not start a second
     * connection; the spinner is shown before preparePlay runs.
     */
    public void tryPreparePlay() {
        if (monitorStatus.equals(PlayStatus.Idle)) {
            monitorStatus = PlayStatus.Preparing;
            updateUIBy(monitorStatus);
            preparePlay();
        }
    }

    /**
     * A single tap on the video closes the resolution panel and slides the control bar in or out.
     */
    @Override
    protected void onMonitorViewSingleTap() {
        mLayoutResulotion.setVisibility(View.INVISIBLE);
        changeControl();
    }

    /**
     * A double tap makes pView switch its own screen orientation and closes the resolution panel.
     */
    @Override
    protected void onMonitorViewDoubleTap() {
        pView.updateScreenOrientation();
        mLayoutResulotion.setVisibility(View.INVISIBLE);
    }

    /**
     * true requests landscape and false requests portrait.
     */
    public void onFullScreenSet(boolean isFullScreen) {
        if (isFullScreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Result of the capture started in onBtnCapture; 1 gives a success toast and any other value a
     * failure toast, posted with runOnUiThread so the toast is made on the UI thread.
     */
    @Override
    public void vCaptureResult(final int result) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(IPCMonitorActivity.this, result == 1 ? "截图成功" : "截图失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Does nothing if the needed animation was never loaded; otherwise it flips isControlShow and
     * starts the animation. The listeners handle visibility: the bar becomes GONE after slide-out
     * ends and VISIBLE when slide-in starts.
     */
    public void changeControl() {
        if (isControlShow) {
            if (animSlideOut != null) {
                isControlShow = false;
                mControlContainer.startAnimation(animSlideOut);
            }
        } else {
            if (animSlideIn != null) {
                isControlShow = true;
                mControlContainer.startAnimation(animSlideIn);
            }
        }
    }

    /**
     * The null checks mean repeat calls keep the first animations; both durations are set to 500
     * ms, replacing whatever the anim resource specifies.
     */
    public void initSlideAnim() {

        if (animSlideOut == null) {
            animSlideOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_top);
            animSlideOut.setDuration(500);
            animSlideOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The bar is hidden only after the slide finishes, and clearAnimation detaches
                    // the finished animation from the view.
                    mControlContainer.setVisibility(View.GONE);
                    mControlContainer.clearAnimation();
                }
            });
        }
        if (animSlideIn == null) {
            animSlideIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
            animSlideIn.setDuration(500);
            animSlideIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Made visible at the start so the slide-in can be seen.
                    mControlContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mControlContainer.clearAnimation();
                }
            });
        }
    }

    /**
     * Undefined takes the default branch and is treated as portrait.
     */
    private void updateUIBy(ScreenOrient orientation) {
        switch (orientation) {
        case Landscape:
            updateUIByLandscape();
            break;
        case Portrait:
        default:
            updateUIByPortrait();
            break;
        }
    }

    /**
     * Hides the status bar and title bar; pView is resized only while Playing.
     */
    private void updateUIByLandscape() {
        // 隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mTitlebar.setVisibility(View.GONE);
        if (PlayStatus.Playing.equals(monitorStatus)) {
            updateScreenOrientation(true);
        }
    }

    /**
     * Restores the status bar and title bar; pView goes back to half screen only while Playing.
     */
    private void updateUIByPortrait() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mTitlebar.setVisibility(View.VISIBLE);
        if (PlayStatus.Playing.equals(monitorStatus)) {
            updateScreenOrientation(false);
        }
    }

    /**
     * 按“录像”是处理
     */
    private void onBtnRecord() {
        // Without an SD card only a toast is shown. An UnKnown type means no RET_GET_RECORD_TYPE
        // reply has arrived yet. For Manual the command built from mLastRecordValue.revese() is
        // sent, and the button stays disabled until the next RET_GET_RECORD_TYPE reply re-enables
        // it. For Alarm or Timer the record-type handler has already asked the device for type 0,
        // so this only reports that.
        if (!mHasSD) {
            Toast.makeText(this, "存储卡不存在", Toast.LENGTH_SHORT).show();
        } else {
            switch (mRecordType) {
            case UnKnown:
                Toast.makeText(this, "正在获取录像的状态", Toast.LENGTH_SHORT).show();
                break;
            case Manual:
                configRecord(mLastRecordValue.revese());
                mBtnRecord.setEnabled(false);
                break;
            default:
                Toast.makeText(this, "正在设置手动录像模式", Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }

    /**
     * 按“拍照”按钮时处理
     */
    private void onBtnCapture() {
        // This activity is passed as the ICapture, so the result comes back through
        // vCaptureResult.
        YooseeIPCCore.getInstance().captureSceen(this);
    }

    /**
     * No-op while pView is null.
     */
    public void updateScreenOrientation(boolean isFull) {
        if (pView != null) {
            if (isFull) {
                pView.fullScreen();
            } else {
                pView.halfScreen();
            }
        }
    }

    /**
     * The panel toggles only while Playing; clicks in any other status are ignored.
     */
    private void onBtnResolutionClicked() {
        if (PlayStatus.Playing.equals(monitorStatus)) {
            if (mLayoutResulotion.getVisibility() == View.VISIBLE) {
                mLayoutResulotion.setVisibility(View.INVISIBLE);
            } else {
                mLayoutResulotion.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Creates the view only once and sizes it to fill its container.
     */
    private void createP2PView() {
        if (pView == null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT);
            pView = new P2PView(this);
            mP2PViewContainer.addView(pView, params);
        }
    }

    private void releaseP2PView() {
        if (pView != null) {
            pView.release();
            pView = null;
            System.gc();
        }
    }

    /**
     * Registers only when mReceiver is null, so a second call without an unregister in between
     * does nothing. initReceivers runs first because it creates the instance that registerReceiver
     * gets.
     */
    private void registerMonitorReceivers() {
        if (mReceiver == null) {
            LogUtils.d(TAG, "regi ---");
            initReceivers();
            IntentFilter filter = new IntentFilter();
            // 刷新联系人UI
            filter.addAction("com.yoosee.refresh.contants");
            // 获取好友在线状态
            filter.addAction("com.yoosee.GET_FRIENDS_STATE");
            // 局域网设备查询结束
            filter.addAction("com.yoosee.LOCAL_DEVICE_SEARCH_END");
            // 网络连接变化
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            // Besides the call events, the filter takes settings, record and SD-card replies;
            // onReceive logs every action it gets and ignores any it does not match.
            filter.addAction("com.yoosee.ACK_RET_CHECK_PASSWORD");
            filter.addAction("com.yoosee.RET_GET_REMOTE_DEFENCE");
            filter.addAction("com.yoosee.SETTING_WIFI_SUCCESS");
            filter.addAction("com.yoosee.DIAPPEAR_ADD");
            filter.addAction("com.yoosee.ADD_CONTACT_SUCCESS");
            filter.addAction("com.yoosee.DELETE_DEVICE_ALL");

            filter.addAction("com.yoosee.P2P_ACCEPT");
            filter.addAction("com.yoosee.P2P_READY");
            filter.addAction("com.yoosee.P2P_REJECT");
            filter.addAction("com.p2p.core.P2P_WINDOW_READY_TO_START");
            filter.addAction("com.yoosee.P2P_MONITOR_NUMBER_CHANGE");
            filter.addAction("com.yoosee.P2P_RESOLUTION_CHANGE");
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction("com.yoosee.RET_CUSTOM_CMD_DISCONNECT");
            filter.addAction("com.yoosee.RET_DEVICE_NOT_SUPPORT");
            filter.addAction("com.yoosee.RET_SET_GPIO");
            filter.addAction("com.yoosee.ACK_RET_GET_NPC_SETTINGS");
            filter.addAction("com.yoosee.RET_GET_RECORD_TYPE");
            filter.addAction("com.yoosee.ACK_RET_SET_RECORD_TYPE");
            filter.addAction("com.yoosee.RET_SET_RECORD_TYPE");
            filter.addAction("com.yoosee.ACK_GET_SD_CARD_CAPACITY");
            filter.addAction("com.yoosee.RET_GET_SD_CARD_CAPACITY");
            filter.addAction("com.yoosee.ACK_RET_SET_REMOTE_RECORD");
            filter.addAction("com.yoosee.RET_SET_REMOTE_RECORD");
            filter.addAction("com.yoosee.RET_GET_REMOTE_RECORD");
            filter.addAction("com.yoosee.RET_GET_REMOTE_DEFENCE");
            filter.addAction("com.yoosee.ACK_RET_CHECK_PASSWORD");
            registerReceiver(mReceiver, filter);
        }
    }

    /**
     * Each branch compares the action string and updates the shared status, record and mode fields
     * that the click handlers read.
     */
    private void initReceivers() {
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtils.d(TAG, "received action:" + intent.getAction());
                if (intent.getAction().equals("com.yoosee.P2P_ACCEPT")) {
                    // On accept the audio is opened, playback starts, and setMute(true) is called.
                    P2PHandler.getInstance().openAudioAndStartPlaying();
                    setMute(true);
                } else if (intent.getAction().equals("com.yoosee.P2P_READY")) {
                    // P2P_READY is the only place where the status becomes Playing; it also sets
                    // the shared playing flag, checks the password, re-reads the settings and
                    // switches the view to full screen.
                    monitorStatus = PlayStatus.Playing;
                    P2PConnect.setPlaying(true);
                    P2PHandler.getInstance().checkPassword(ipcDev.ipcContact.contactId, ipcDev.ipcContact.contactPassword);
                    ipcDev.getNPCSettings();
                    updateScreenOrientation(true);
                    // With status Playing, updateUIBy hides the spinner and shows the viewer-count
                    // text.
                    updateUIBy(monitorStatus);
                } else if (intent.getAction().equals("com.yoosee.P2P_REJECT")) {
                    String msg = intent.getStringExtra("reason");
                    // A missing or empty reason falls back to a generic message.
                    if ((msg == null) || msg.isEmpty()) {
                        msg = "未知错误";
                    }
                    Toast.makeText(IPCMonitorActivity.this, msg, Toast.LENGTH_SHORT).show();
                    // The status is set to Idle before finishing, so the reject in onPause does
                    // not hang up a call the device has already refused.
                    monitorStatus = PlayStatus.Idle;
                    finishMySelf();
                } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    reject();
                    finishMySelf();
                } else if (intent.getAction().equals("com.yoosee.P2P_MONITOR_NUMBER_CHANGE")) {
                    // The extra only decides whether to update; the count shown comes from
                    // P2PConnect.getNumber().
                    int number = intent.getIntExtra("number", -1);
                    if (number != -1) {
                        mTvPersonTips.setText(getString(R.string.ipc_persion_tip) + P2PConnect.getNumber() + "人");
                        mTvPersonTips.setVisibility(View.VISIBLE);
                    }
                } else if (intent.getAction().equals("com.yoosee.P2P_RESOLUTION_CHANGE")) {
                    // This is the only place videoMode changes; -1 means the extra was absent, and
                    // it is ignored.
                    int mode = intent.getIntExtra("mode", -1);
                    if (mode != -1) {
                        videoMode = mode;
                        updateVideoModeText(videoMode);
                    }
                } else if (intent.getAction().equals("com.yoosee.RET_CUSTOM_CMD_DISCONNECT")) {
                    finishMySelf();
                } else if (intent.getAction().equals("com.yoosee.RET_DEVICE_NOT_SUPPORT")) {
                    // 设备不支持，不做处理
                } else if (intent.getAction().equals("com.yoosee.ACK_RET_GET_NPC_SETTINGS")) {
                    // 9999 is forwarded as a CONTROL_SETTING_PWD_ERROR broadcast; each 9998 reply
                    // sends getNPCSettings again; other results are ignored.
                    int result = intent.getIntExtra("result", -1);
                    if (result == 9999) {
                        // 密码错误
                        Intent i = new Intent();
                        i.setAction("com.yoosee.CONTROL_SETTING_PWD_ERROR");
                        sendBroadcast(i);
                    } else if (result == 9998) {
                        LogUtils.d(TAG, "net error resend:get npc settings");
                        ipcDev.getNPCSettings();
                    }
                } else if (intent.getAction().equals("com.yoosee.ACK_GET_SD_CARD_CAPACITY")) {
                    LogUtils.d(TAG, "-ack- get sd -" + intent.getAction());
                    int result = intent.getIntExtra("result", -1);
                    if (result == 9999) {
                        // 密码错误
                    } else if (result == 9998) {
                        Log.e("my", "net error resend:get npc time");
                        // A 9998 result on the capacity acknowledgement queries the storage info
                        // again.
                        ipcDev.queryMemInf();
                    }
                } else if (intent.getAction().equals("com.yoosee.RET_GET_SD_CARD_CAPACITY")) {
                    LogUtils.d(TAG, "-- get sd -" + intent.getAction());
                    int state = intent.getIntExtra("state", -1);
                    // Any state other than 1, including a missing extra (-1), clears mHasSD;
                    // nothing in this class sets it back to true.
                    if (state != 1) {
                        mHasSD = false;
                    }
                } else if (intent.getAction().equals("com.yoosee.RET_GET_RECORD_TYPE")) {
                    // 获取录像类型
                    int type = intent.getIntExtra("type", -1);
                    LogUtils.d(TAG, "get record type--" + type);
                    // A type other than 0 asks the device for type 0, yet the reported type is
                    // still stored, so onBtnRecord keeps refusing until a later reply reports 0.
                    // Example: type 1 stores Alarm, sends setRecordType(..., 0) and leaves the
                    // plain record image. A missing extra (-1) also sends the request but leaves
                    // mRecordType unchanged.
                    if (type != 0) {
                        P2PHandler.getInstance().setRecordType(ipcDev.ipcContact.contactId, ipcDev.ipcContact.contactPassword, 0);
                    }
                    updateRecordType(type);
                    updateRecordUI();
                    // Re-enables the button that onBtnRecord disabled when it sent a record
                    // command.
                    mBtnRecord.setEnabled(true);
                } else if (intent.getAction().equals("com.yoosee.ACK_RET_SET_RECORD_TYPE")) {
                    // 设置录像类型
                    int result = intent.getIntExtra("result", -1);
                    if (result == 9999) {
                        // 密码错误
                        LogUtils.d(TAG, "set record type -pwd err=====");
                    } else if (result == 9998) {
                        LogUtils.d(TAG, "net error resend:set npc settings record type");
                        // A 9998 result resends the request for type 0.
                        P2PHandler.getInstance().setRecordType(ipcDev.ipcContact.contactId, ipcDev.ipcContact.contactPassword, 0);
                    }
                } else if (intent.getAction().equals("com.yoosee.RET_SET_RECORD_TYPE")) {
                    int result = intent.getIntExtra("result", -1);
                    LogUtils.d(TAG, "set record type--" + result);
                    // On result 0 the device settings are requested again.
                    if (result == 0) {
                        ipcDev.getNPCSettings();
                    }
                } else if (intent.getAction().equals("com.yoosee.RET_GET_REMOTE_RECORD")) {
                    int state = intent.getIntExtra("state", -1);
                    LogUtils.d(TAG, "get record va--" + state);
                    // Unknown states leave mLastRecordValue unchanged before the button image is
                    // refreshed.
                    updateRecordValue(state);
                    updateRecordUI();
                } else if (intent.getAction().equals("com.yoosee.ACK_RET_SET_REMOTE_RECORD")) {
                    int result = intent.getIntExtra("result", -1);
                    if (result == 9999) {
                        // 密码错误
                        LogUtils.d(TAG, "get record val pwd err--");
                    } else if (result == 9998) {
                        LogUtils.d(TAG, "net error resend:set remote record");
                        // A 9998 result resends the command built from the last reported state,
                        // not a saved copy of the value first sent.
                        configRecord(mLastRecordValue.revese());
                    }
                } else if (intent.getAction().equals("com.yoosee.RET_SET_REMOTE_RECORD")) {
                    intent.getIntExtra("state", -1);
                    // Requests the device settings again after the device reports a record change.
                    ipcDev.getNPCSettings();
                } else if (intent.getAction().equals("com.yoosee.ACK_RET_CHECK_PASSWORD")) {
                    int result = intent.getIntExtra("result", -1);
                    // Only a 9998 result resends the password check.
                    if (result != 9997 && result == 9998) {
                        // 网络错误，重新校验密码
                        P2PHandler.getInstance().checkPassword(ipcDev.ipcContact.contactId, ipcDev.ipcContact.contactPassword);
                    }
                }
            }
        };
    }

    /**
     * Setting mReceiver to null lets the next registerMonitorReceivers create and register a new
     * receiver.
     */
    private void unregisterMonitorReceivers() {
        if (mReceiver != null) {
            LogUtils.d(TAG, "unregi ---");
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * Several paths can try to finish (P2P_REJECT, screen off, incoming call, onStop); the
     * isFinishing guard makes later calls no-ops.
     */
    private void finishMySelf() {
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * An incoming call hangs up the monitor and closes the activity.
     */
    private void startWatcher() {
        mPhoneWatcher = new PhoneWatcher(this);
        mPhoneWatcher.setOnCommingCallListener(new PhoneWatcher.OnCommingCallListener() {

            @Override
            public void onCommingCall() {
                reject();
                finishMySelf();
            }
        });
        mPhoneWatcher.startWatcher();
    }

    /**
     * p2p建连接
     */
    private void preparePlay() {

        // The counter goes up before the check; see tryTimes for the worked case.
        curTryTimes++;
        if (curTryTimes <= tryTimes) {
            // An existing P2P link is used directly; otherwise the link is opened first and the
            // call is placed from the callback.
            if (YooseeIPCCore.getInstance().isP2PConnected()) {
                callIPC();
            } else {
                LogUtils.d(TAG, "p2p disconnect, will try-");
                YooseeIPCCore.getInstance().p2pConnect(new OnCallback<Boolean>() {

                    @Override
                    public void onResultCallback(int state, final Boolean isOk) {
                        LogUtils.d(TAG, "p2p connect-" + isOk);
                        if (!isOk) {
                            // On failure the status returns to Idle, and the toast and spinner
                            // reset run through runOnUiThread so the views are touched on the UI
                            // thread.
                            monitorStatus = PlayStatus.Idle;
                            IPCMonitorActivity.this.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(IPCMonitorActivity.this, "p2p连接失败！", Toast.LENGTH_SHORT).show();
                                    updateUIBy(monitorStatus);
                                }
                            });
                        } else {
                            callIPC();
                        }
                    }
                });
            }
        }
    }

    /**
     * Stores state 1 and the contact id in P2PConnect before placing the call. The push message is
     * the contact id plus ":Calling", so id "123" gives "123:Calling". No call is placed when
     * getAccount returns null.
     */
    private void callIPC() {
        LogUtils.d(TAG, "prepare calling --" + ipcDev.ipcContact.contactId);
        P2PConnect.setCurrent_state(1);
        P2PConnect.setCurrent_call_id(ipcDev.ipcContact.contactId);

        Account account = YooseeIPCCore.getInstance().getAccount();
        if (account != null) {
            String push_mesg = ipcDev.ipcContact.contactId + ":Calling";
            P2PHandler.getInstance().call(account.three_number, ipcDev.ipcContact.contactPassword, true, 1,
                    ipcDev.ipcContact.contactId, null, push_mesg);
        }
    }

    /**
     * The Idle check means repeat calls do nothing: screen off sets Idle and finishes, and the
     * reject in the following onPause then skips the device call.
     */
    private void reject() {
        if (!monitorStatus.equals(PlayStatus.Idle)) {
            monitorStatus = PlayStatus.Idle;
            ipcDev.reject();
        }
    }

    /**
     * Sends Off only when the last reported state is On.
     */
    private void stopRecording() {
        if (mLastRecordValue.equals(YooseeIPC.RecordValue.On)) {
            configRecord(YooseeIPC.RecordValue.Off);
        }
    }

    /**
     * Off sends 0; any other value sends 1.
     */
    private void configRecord(YooseeIPC.RecordValue v) {
        if (YooseeIPC.RecordValue.Off.equals(v)) {
            P2PHandler.getInstance().setRemoteRecord(ipcDev.ipcContact.contactId, ipcDev.ipcContact.contactPassword, 0);
        } else {
            P2PHandler.getInstance().setRemoteRecord(ipcDev.ipcContact.contactId, ipcDev.ipcContact.contactPassword, 1);
        }
    }

    /**
     * Idle becomes Preparing in tryPreparePlay and Playing on P2P_READY; reject, P2P_REJECT or a
     * failed connect return it to Idle.
     */
    enum PlayStatus {
        Idle, Preparing, Playing
    }

    /**
     * This class only ever assigns Landscape; updateUIBy treats any other value as portrait.
     */
    enum ScreenOrient {
        /** 横屏 */
        Landscape,
        /** 竖屏 */
        Portrait,
        Undefined
    }

    /**
     * 0 maps to Manual, 1 to Alarm and 2 to Timer; any other value keeps the previous type, so
     * UnKnown lasts until a recognised reply arrives.
     */
    private void updateRecordType(int type) {
        if (type == 0) {
            mRecordType = YooseeIPC.RecordType.Manual;
        } else if (type == 1) {
            mRecordType = YooseeIPC.RecordType.Alarm;
        } else if (type == 2) {
            mRecordType = YooseeIPC.RecordType.Timer;
        }
    }

    /**
     * 0 maps to Off and 1 to On; any other state keeps the previous value.
     */
    private void updateRecordValue(int state) {
        switch (state) {
        case 0:
            mLastRecordValue = YooseeIPC.RecordValue.Off;
            break;

        case 1:
            mLastRecordValue = YooseeIPC.RecordValue.On;
            break;
        }
    }

    /**
     * The stop image is shown only for Manual with the state On; every other combination shows the
     * record image.
     */
    public void updateRecordUI() {
        switch (mRecordType) {
        case Manual:
            switch (mLastRecordValue) {
            case Off:
                mBtnRecord.setBackgroundResource(R.drawable.btn_ipc_record);
                break;
            case On:
                mBtnRecord.setBackgroundResource(R.drawable.btn_ipc_stop_record);
                break;
            }
            break;
        default:
            mBtnRecord.setBackgroundResource(R.drawable.btn_ipc_record);
            break;
        }
    }

    /**
     * Preparing shows and spins the loader and hides the viewer count; Idle hides both; Playing
     * takes the default branch, which stops the loader and shows the viewer count.
     */
    private void updateUIBy(PlayStatus status) {
        switch (status) {
        case Preparing:
            mIvLoading.setVisibility(View.VISIBLE);
            mTvPersonTips.setVisibility(View.INVISIBLE);
            AnimUtils.startAnimWithLinearInterpolator(mIvLoading, R.anim.anim_loading);
            break;
        case Idle:
            AnimUtils.clearAnim(mIvLoading);
            mIvLoading.setVisibility(View.INVISIBLE);
            mTvPersonTips.setVisibility(View.INVISIBLE);
            break;
        default:
            AnimUtils.clearAnim(mIvLoading);
            mIvLoading.setVisibility(View.INVISIBLE);
            mTvPersonTips.setVisibility(View.VISIBLE);
            break;
        }
    }

    /**
     * Colours the chosen mode green and the other two white, and sets the resolution button text:
     * 5 is SD, 6 LD and 7 HD, while any other value changes nothing. The parameter hides the field
     * of the same name, so the field is left unchanged.
     */
    public void updateVideoModeText(int videoMode) {
        switch (videoMode) {
        case 5:

            mTvodeHD.setTextColor(getResources().getColor(R.color.white));
            mTvModeSD.setTextColor(getResources().getColor(R.color.text_green_color));
            mTvModeLD.setTextColor(getResources().getColor(R.color.white));

            mTvResolutSet.setText(getString(R.string.ipc_video_mode_sd));

            break;
        case 6:

            mTvodeHD.setTextColor(getResources().getColor(R.color.white));
            mTvModeSD.setTextColor(getResources().getColor(R.color.white));
            mTvModeLD.setTextColor(getResources().getColor(R.color.text_green_color));

            mTvResolutSet.setText(getString(R.string.ipc_video_mode_ld));

            break;
        case 7:

            mTvodeHD.setTextColor(getResources().getColor(R.color.text_green_color));
            mTvModeSD.setTextColor(getResources().getColor(R.color.white));
            mTvModeLD.setTextColor(getResources().getColor(R.color.white));

            mTvResolutSet.setText(getString(R.string.ipc_video_mode_hd));

            break;
        }
    }

}
