/*
 * Plays back one recorded camera event in a full-screen Monitor view. onCreate makes the window
 * show over the lock screen and keep the screen on, and reads the device id and event time from
 * the extras. For a valid IPCTutk it registers this activity as the camera listener and posts a
 * start 500 ms later. Playback commands go to the device as IO control messages carrying sessionId
 * and eventTime. Replies come in through receiveIOCtrlData and are reposted to the main handler.
 * handleCtrlData reads a command and a value from the payload and moves playState among stopped,
 * requesting, playing and pausing. While playing, the Monitor is attached to the camera on the
 * playback channel. updateControls mirrors playState in the play button and the loading animation.
 */
package com.cydalin.ehouse.ui.ipc.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Monitor;
import com.tutk.IOTC.MonitorClickListener;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.TutkCamera;
import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.device.ipc.bean.IPCTutk;
import com.cydalin.common.util.Logger;
import com.cydalin.common.view.LoadingAnimator;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.ehouse.R;

/**
 * Ipc回溯(录像)
 */
public class PlayBackActivity extends BaseActivity implements View.OnClickListener, MonitorClickListener, IRegisterIOTCListener {
    private ImageView loadingImage;
    private Monitor monitor;
    private Button playButton;
    private Button closeButton;

    /**
     * Stays null when onCreate finds no valid device, and the methods that can run in that case
     * check it.
     */
    IPCTutk ipcDevice;
    private AVIOCTRLDEFs.STimeDay eventTime;
    private int sessionId = 0;
    /**
     * -1 means no playback channel is open. A successful start reply sets it to a value from 0 to
     * 31.
     */
    int playChannel = -1;
    int playState = 0;
    private int videoWidth;
    private int videoHeight;
    /**
     * Makes sure the "finished" toast and the delayed finish happen only once, even if both the
     * stop and end replies arrive.
     */
    private boolean playbackFinished = false;

    private Handler handler = new Handler(new PlayBackHandlerCallback(this));
    /**
     * Posted 10 seconds after each play request and removed when a stop or pause request is sent.
     */
    private Runnable requestTimeout = new PlayBackTimeoutRunnable(this);

    /**
     * 初始化Monitor
     */
    private void initMonitor(IPCTutk ipcDev) {
        // Caps zoom at 3x and routes taps to OnClick. IOTC callbacks then reach this activity
        // until onDestroy unregisters it.
        monitor.setFixXY(true);
        monitor.setMaxZoom(3f);
        monitor.SetOnMonitorClickListener(this);
        ipcDev.registerIOTCListener(this);
    }

    private void handleCtrlData(byte[] data) {
        if (data == null)
            return;

        // The payload holds two little-endian ints: the command at offset 0 and its value at
        // offset 4.
        int cmd = Packet.byteArrayToInt_Little(data, 0);
        int value = Packet.byteArrayToInt_Little(data, 4);
        switch (cmd) {
            case 0:
                Logger.info("IPCTutk", "AVIOCTRL_RECORD_PLAY_PAUSE");
                if (playChannel >= 0) {
                    // The pause reply flips between pausing and playing. After the flip, pausing
                    // detaches the Monitor and any other state attaches it again.
                    if (playState == STATE_PAUSING)
                        playState = STATE_PLAYING;
                    else if (playState == STATE_PLAYING)
                        playState = STATE_PAUSING;

                    if (playState == STATE_PAUSING) {
                        monitor.deattachCamera();
                    } else {
                        monitor.enableDither(ipcDevice.camera.mEnableDither);
                        monitor.attachCamera(ipcDevice.camera, playChannel);
                    }
                    updateControls();
                }
                break;
            case 16:
                Logger.info("IPCTutk", "AVIOCTRL_RECORD_PLAY_START result(" + playChannel + "):" + value);
                // A start reply counts only while a request is pending. A value in 0..31 is the
                // channel to open; for example 2 starts, shows and listens on channel 2 and then
                // attaches the Monitor to it. Any other value shows the failure toast,
                // disconnects, and runs the failure runnable after 16 * 20 = 320 ms.
                if (playState == STATE_REQUESTING) {
                    if (value >= 0 && value <= 31) {
                        playChannel = value;
                        ipcDevice.start(playChannel);
                        ipcDevice.startShow(playChannel, false, true, false);
                        ipcDevice.startListenning(playChannel, false);
                        monitor.enableDither(ipcDevice.camera.mEnableDither);
                        monitor.attachCamera(ipcDevice.camera, playChannel);
                        playState = STATE_PLAYING;
                        updateControls();
                    } else {
                        Toast.makeText(PlayBackActivity.this, "播放失败", Toast.LENGTH_SHORT).show();
                        ipcDevice.disconnect();
                        handler.postDelayed(new PlayBackFailRunnable(this), 16 * 20);
                    }
                }
                break;
            case 1:
                Logger.info("IPCTutk", "AVIOCTRL_RECORD_PLAY_STOP");
                // The channel is released in the reverse order of setup: stop listening, stop
                // showing, then stop.
                if (playChannel >= 0) {
                    ipcDevice.stopListenning(playChannel);
                    ipcDevice.stopShow(playChannel);
                    ipcDevice.stop(playChannel);
                    monitor.deattachCamera();
                }
                playChannel = -1;
                playState = STATE_STOPPED;
                updateControls();
                // The toast and the delayed finish are skipped if they already ran or if the
                // activity is already closing.
                if (!playbackFinished && !isFinishing()) {
                    Toast.makeText(this, "播放完毕", Toast.LENGTH_LONG).show();
                    playbackFinished = true;
                    finishDelayed();
                }
                break;
            case 7:
                Logger.info("IPCTutk", "AVIOCTRL_RECORD_PLAY_END");
                // Tears down the channel like the stop case, then sends command 1 for the same
                // session and event time. playChannel and playState are not reset here.
                if (playChannel >= 0) {
                    ipcDevice.stopListenning(playChannel);
                    ipcDevice.stopShow(playChannel);
                    ipcDevice.stop(playChannel);
                    monitor.deattachCamera();
                    ipcDevice.sendIOCtrl(0, 794, AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(sessionId, 1, 0, eventTime.toByteArray()));
                }
                updateControls();
                if (!playbackFinished && !isFinishing()) {
                    Toast.makeText(this, "播放完毕", Toast.LENGTH_LONG).show();
                    playbackFinished = true;
                    finishDelayed();
                }
                break;
        }
    }

    /**
     * updateControls maps each of these to a button and animation state. STOPPED and PAUSING look
     * the same.
     */
    static final int STATE_STOPPED = 0;
    static final int STATE_PLAYING = 1;
    static final int STATE_PAUSING = 2;
    static final int STATE_REQUESTING = 3;

    /**
     * 请求开始回放，超时后由 requestTimeout 处理
     */
    final void requestPlayback() {
        ipcDevice.sendIOCtrl(0, 794, AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(sessionId,
                16, 0, eventTime.toByteArray()));
        // Removing the timeout before posting it again means repeated requests leave only one
        // pending timeout.
        handler.removeCallbacks(requestTimeout);
        handler.postDelayed(requestTimeout, 10000);
    }

    private void stopPlaybackRequest() {
        handler.removeCallbacks(requestTimeout);
        // Sends command 0, which handleCtrlData handles as the pause toggle when the reply comes
        // back.
        ipcDevice.sendIOCtrl(0, 794, AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(sessionId,
                0, 0, eventTime.toByteArray()));
    }

    private void togglePlayback() {
        // A negative channel means nothing is open, so this starts a request and shows the
        // spinner. Otherwise it sends the pause toggle. The playing and pausing states change only
        // when the reply arrives.
        if (playChannel < 0) {
            requestPlayback();
            playState = STATE_REQUESTING;
        } else {
            stopPlaybackRequest();
        }
        updateControls();
    }

    /**
     * 调整视频窗口
     */
    private void updateVideoLayout() {
        // Width and height stay 0 until the first frame arrives, so the call from initData returns
        // here.
        if (videoHeight == 0 || videoWidth == 0)
            return;

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        if (monitor != null) {
            SurfaceView videoView = monitor;
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            // The view is sized to the full display rather than to the frame's aspect ratio, and
            // the change is applied on the UI thread through runOnUiThread.
            layoutParams.width = width;
            layoutParams.height = height;
            final SurfaceView view = videoView;
            final RelativeLayout.LayoutParams lp = layoutParams;
            runOnUiThread(new VideoLayoutRunnable(this, view, lp));
        }
    }

    final void updateControls() {
        switch (playState) {
            case STATE_STOPPED:
                playButton.setBackgroundResource(2130837663);
                playButton.setVisibility(View.VISIBLE);
                LoadingAnimator.stop(loadingImage);
                loadingImage.setVisibility(View.INVISIBLE);
                break;
            case STATE_REQUESTING:
                // While a request is pending, the play button is removed and the loading animation
                // is shown in its place.
                playButton.setVisibility(View.GONE);
                loadingImage.setVisibility(View.VISIBLE);
                LoadingAnimator.start(loadingImage, 2130968579);
                break;
            case STATE_PAUSING:
                playButton.setBackgroundResource(2130837663);
                playButton.setVisibility(View.VISIBLE);
                LoadingAnimator.stop(loadingImage);
                loadingImage.setVisibility(View.INVISIBLE);
                break;
            case STATE_PLAYING:
                playButton.setBackgroundResource(2130837662);
                playButton.setVisibility(View.VISIBLE);
                LoadingAnimator.stop(loadingImage);
                loadingImage.setVisibility(View.INVISIBLE);
                break;
        }
    }

    final void stopPlayback() {
        if (monitor != null)
            monitor.deattachCamera();
        if (ipcDevice != null) {
            // Sends command 1 with session 0 for the event time, then releases the current
            // channel. This runs before the back and close paths call finish().
            ipcDevice.sendIOCtrl(0, 794, AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(0,
                    1, 0, eventTime.toByteArray()));
            ipcDevice.stopListenning(playChannel);
            ipcDevice.stopShow(playChannel);
            ipcDevice.stop(playChannel);
        }
    }

    final void finishDelayed() {
        // Finishes after a 500 ms delay, which gives a toast shown just before it time to appear.
        handler.postDelayed(new PlayBackFinishRunnable(this), 500);
    }

    @Override
    public void OnClick() {
        // A tap toggles the play button's visibility, except while a request is pending and the
        // spinner replaces it.
        if (STATE_REQUESTING != playState) {
            if (playButton.getVisibility() == View.VISIBLE) {
                playButton.setVisibility(View.INVISIBLE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
        // Frames from another camera or another channel, and null bitmaps, are ignored.
        if (ipcDevice.camera != camera || avChannel != playChannel || bmp == null)
            return;

        // The layout is refreshed only when the frame size changes; for example 1280x720 followed
        // by 1280x720 does nothing.
        if (bmp.getWidth() != videoWidth || bmp.getHeight() != videoHeight) {
            videoWidth = bmp.getWidth();
            videoHeight = bmp.getHeight();
            updateVideoLayout();
        }
    }


    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int ioType, byte[] data) {
        if (ipcDevice.camera != camera)
            return;

        Logger.info("IPCTutk", "io ctrl camera#" + ((TutkCamera) camera).mUID + ", av:" + avChannel + ", type:" + ioType);
        // The channel and payload travel in the Bundle under "sessionChannel" and "data", and the
        // IO type becomes the message's what.
        Bundle bundle = new Bundle();
        bundle.putInt("sessionChannel", avChannel);
        bundle.putByteArray("data", data);
        Message msg = handler.obtainMessage();
        msg.what = ioType;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Override
    public int getLayoutId() {
        return 2130903079;
    }

    @Override
    public void initData() {
        playButton = (Button) findViewById(R.id.liveview_landscape_play);
        playButton.setOnClickListener(this);
        loadingImage = (ImageView) findViewById(R.id.liveview_landscape_loading);
        loadingImage.setVisibility(View.INVISIBLE);
        closeButton = (Button) findViewById(R.id.liveview_landscape_close);
        closeButton.setOnClickListener(this);
        monitor = (Monitor) findViewById(R.id.liveview_landscape_render_view);
        // At this point no frame has arrived, so the sizes are still 0 and this call returns
        // early.
        updateVideoLayout();
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onBackPressed() {
        stopPlayback();
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.liveview_landscape_close:
                stopPlayback();
                finish();
                break;
            case R.id.liveview_landscape_play:
                togglePlayback();
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window flags are added before super.onCreate. They let the activity show over the
        // lock screen, dismiss the keyguard, turn the screen on and keep it on.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);

        String deviceId = null;
        Bundle arguments = getIntent().getExtras();
        if (arguments != null) {
            deviceId = arguments.getString("device_id");
            // eventTime is set only when there are extras, and every playback command serializes
            // it.
            eventTime = new AVIOCTRLDEFs.STimeDay(arguments.getByteArray("event_time2"));
        }

        Device device = DeviceCenter.getInstance().getDevice(deviceId);
        // deviceId may be null here, and isValidIPC decides. An invalid device gets a toast and
        // finishes after 500 ms.
        if (!IPCTutk.isValidIPC(device)) {
            Toast.makeText(this, "无效的设备", Toast.LENGTH_SHORT).show();
            finishDelayed();
        } else {
            this.ipcDevice = (IPCTutk) device;
            initMonitor(ipcDevice);

            // Playback is started 500 ms after the listener has been registered.
            handler.postDelayed(new PlayBackStartRunnable(this), 500);
        }
    }

    @Override
    public void onDestroy() {
        Logger.info("IPCTutk", "onDestroy");
        // Unregisters only when initMonitor ran, which happens only when a valid device was found.
        if (ipcDevice != null)
            ipcDevice.unregisterIOTCListener(this);
        super.onDestroy();
    }

    /**
     * The channel, codec frame, frame info and session callbacks are not needed for this view and
     * do nothing.
     */
    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {

    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf, boolean isIframe, int codecId) {

    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int pFrmNo, int pFrmTimeStamp) {

    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {

    }

}
