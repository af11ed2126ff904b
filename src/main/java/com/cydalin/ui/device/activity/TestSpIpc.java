/*
 * Test screen that drives playback and capture requests on an IPC camera device. onCreate reads
 * the deviceId and video_file intent extras and keeps the device only when DeviceCenter returns a
 * BaseIPC. bindViews wires eight buttons to onClick, which sends one request per button and only
 * logs the result code and data. View, pause and stop work on any BaseIPC, while continue, skip,
 * test_del, record and image capture also require an IPCPlayer. Clicks on a device that does not
 * qualify do nothing.
 */
package com.cydalin.ui.device.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import app.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.coap.payload.CapacityRes;
import com.cydalin.spotmau.coredev.coap.payload.PlaybackResult;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.dev.ipc.device.IPCPlayer;
import com.cydalin.ui.BaseActivity;

public class TestSpIpc  extends BaseActivity implements View.OnClickListener {

    /**
     * Stays null when the deviceId extra is missing or empty, or when the id does not resolve to a
     * BaseIPC; every click branch checks this before sending a request.
     */
    BaseIPC ipc;
    String deviceId;
    String videoFile;

    Button viewPlaybackButton;
    Button pauseButton;
    Button stopButton;
    Button continueButton;
    Button deleteButton;
    Button captureRecordButton;
    Button captureImageButton;
    Button skipButton;

    /**
     * A null intent or empty id skips the lookup entirely. The id is logged in every case, so the
     * log shows which id was requested even when no device was found.
     */
    private void initDevice() {
        Intent intent = getIntent();
        deviceId = intent != null ? intent.getStringExtra("deviceId") : null;
        if (!TextUtils.isEmpty(deviceId)){
            DeviceBase device = DeviceCenter.getInstance().getDevice(deviceId);
            if (device instanceof BaseIPC){
                ipc = (BaseIPC) device;
            }
        }
        SpLogger.logDebug("TestSpIpc","mDevId="+deviceId);
    }

    /**
     * videoFile may be null; it is passed without a check to the playback request and to the
     * request sent by the test_del button.
     */
    private void loadVideoFile() {
        Intent intent = getIntent();
        videoFile = intent != null ? intent.getStringExtra("video_file") : null;
        SpLogger.logDebug("TestSpIpc", "initFile=" + videoFile);
    }

    /**
     * Dispatches on the clicked view's id. Any id without a case, or a device that fails its
     * case's type check, is silently ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.test_view_playback:
                if (ipc != null)
                ipc.reqViewVideoPlayback(videoFile, 1, new ResultCallback<PlaybackResult>() {
                    @Override
                    public void onResultCallback(int code, PlaybackResult data) {
                        SpLogger.logDebug("TestSpIpc","reqViewVideoPlayback:status="+code+" data="+data);
                    }
                });
                break;
            case R.id.test_pause_playback:
                SpLogger.logDebug("TestSpIpc","reqPauseViewVideoPlayback...");
                if (ipc != null)
                ipc.reqPauseViewVideoPlayback(new ResultCallback<Boolean>() {
                    @Override
                    public void onResultCallback(int code, Boolean data) {
                        SpLogger.logDebug("TestSpIpc","reqPauseViewVideoPlayback:status="+code);
                    }
                });
                break;
            case R.id.test_stop_playback:
                SpLogger.logDebug("TestSpIpc","reqStopViewVideoPlayback...");
                if (ipc != null)
                ipc.reqStopViewVideoPlayback(new ResultCallback<Boolean>() {
                    @Override
                    public void onResultCallback(int code, Boolean data) {
                        SpLogger.logDebug("TestSpIpc","reqStopViewVideoPlayback:status="+code);
                    }
                });
                break;
            case R.id.test_cont_playback:
                SpLogger.logDebug("TestSpIpc","reqContinueViewVideoPlayback...");
                // From here on each case requires an IPCPlayer, because these requests are
                // declared on IPCPlayer rather than on BaseIPC.
                if (ipc instanceof IPCPlayer)
                ((IPCPlayer)ipc).reqContinueViewVideoPlayback(new ResultCallback<Boolean>() {
                    @Override
                    public void onResultCallback(int code, Boolean data) {
                        SpLogger.logDebug("TestSpIpc","reqContinueViewVideoPlayback:status="+code);
                    }
                });
                break;
            case R.id.test_skip_playback:
                SpLogger.logDebug("TestSpIpc","reqSkipViewVideoPlayback...");
                if (ipc instanceof IPCPlayer)
                ((IPCPlayer)ipc).reqSkipViewVideoPlayback(5, new ResultCallback<Boolean>() {
                    @Override
                    public void onResultCallback(int code, Boolean data) {
                        SpLogger.logDebug("TestSpIpc","reqSkipViewVideoPlayback:status="+code+" data="+data);
                    }
                });
                break;
            case R.id.test_del:
                SpLogger.logDebug("TestSpIpc","reqDeleteVideos...");
                if (ipc instanceof IPCPlayer)
                ((IPCPlayer)ipc).reqDeviceInfos(new String[]{videoFile}, new ResultCallback<CapacityRes>() {
                    @Override
                    public void onResultCallback(int code, CapacityRes data) {
                        SpLogger.logDebug("TestSpIpc","reqDeleteVideos:status="+code+" data="+data);
                    }
                });
                break;
            case R.id.test_captrue_record:
                SpLogger.logDebug("TestSpIpc","reqCaptrueRecord...");
                if (ipc instanceof IPCPlayer)
                ((IPCPlayer)ipc).reqCaptureVideoDuration(5L, new ResultCallback<Boolean>() {
                    @Override
                    public void onResultCallback(int code, Boolean data) {
                        SpLogger.logDebug("TestSpIpc","reqCaptureVideo:status="+code+" data="+data);
                    }
                });
                break;
            case R.id.test_captrue_img:
                SpLogger.logDebug("TestSpIpc","reqCaptrueImg...");
                if (ipc instanceof IPCPlayer)
                ((IPCPlayer)ipc).reqCaptureImage(3, 10*1000, new ResultCallback<Boolean>() {
                    @Override
                    public void onResultCallback(int code, Boolean data) {
                        SpLogger.logDebug("TestSpIpc","reqCaptureImage:status="+code+" data="+data);
                    }
                });
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDevice();
        loadVideoFile();
    }

    /**
     * This screen has no presenter; all of its logic lives in onClick.
     */
    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_test_spipc;
    }

    @Override
    public void bindViews() {
        // findViewById returns null for an id missing from activity_test_spipc, and the
        // setOnClickListener call after it would then throw, so every one of the eight ids must
        // exist in that layout.
        viewPlaybackButton = (Button) findViewById(R.id.test_view_playback);
        viewPlaybackButton.setOnClickListener(this);
        pauseButton = (Button) findViewById(R.id.test_pause_playback);
        pauseButton.setOnClickListener(this);
        stopButton = (Button) findViewById(R.id.test_stop_playback);
        stopButton.setOnClickListener(this);
        continueButton = (Button) findViewById(R.id.test_cont_playback);
        continueButton.setOnClickListener(this);
        deleteButton = (Button) findViewById(R.id.test_del);
        deleteButton.setOnClickListener(this);
        captureRecordButton = (Button) findViewById(R.id.test_captrue_record);
        captureRecordButton.setOnClickListener(this);
        captureImageButton = (Button) findViewById(R.id.test_captrue_img);
        captureImageButton.setOnClickListener(this);
        skipButton = (Button) findViewById(R.id.test_skip_playback);
        skipButton.setOnClickListener(this);
    }

}
