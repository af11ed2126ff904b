/*
 * Scans a QR code with the camera, reads its text as a numeric family id and looks that family up
 * through FamilyManager. onCreate initialises CameraManager, the inactivity timer and the beep
 * player, and issues a get_family_user_bind request with BoundUsersCallback. onResume opens the
 * camera at once if the preview surface exists, or later from surfaceCreated; onPause quits the
 * decode handler and closes the camera. A decode result either shows a toast and restarts the scan
 * after three seconds, or beeps, vibrates and searches the id. openApplyJoin passes the family,
 * and whether its id is in familyList, to the apply-join page, then finishes.
 */
package com.cydalin.ehouse.ui.usr.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.business.family.FamilyManager;
import com.cydalin.business.family.bean.FamilyInfo;
import com.cydalin.common.util.LogUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.ehouse.R;
import com.cydalin.ehouse.ui.settings.activity.ApplyJoinFamilyActivity;
import com.cydalin.google.zxing.qrcode.CaptureCallback;
import com.cydalin.google.zxing.qrcode.DecodeHandler;
import app.lib.qrcode.scan.core.decode.InactivityTimer;
import com.cydalin.google.zxing.qrcode.ViewfinderView;

import java.io.IOException;
import java.util.List;

import com.google.zxing.Result;
import app.lib.qrcode.scan.core.camera.CameraManager;

public class QrCodeFamilySearchActivity extends BaseActivity implements SurfaceHolder.Callback, CaptureCallback {

    private static final String TAG = "QrCodeFamilySearchActivity";
    /**
     * 扫描窗口
     */
    private ViewfinderView viewfinder;
    /**
     * 提示音播放器
     */
    private MediaPlayer beepPlayer;
    /**
     * 是否开启声音
     */
    private boolean playBeep = true;
    /**
     * 是否Vibrate
     */
    private boolean vibrateEnabled = true;
    /**
     * handler in ui thread
     */
    private Handler uiHandler = new Handler();

    /**
     * Created lazily by initCamera or restartPreview and set to null in onPause, so
     * getDecodeHandler can return null in between.
     */
    private DecodeHandler decodeHandler;

    private CustomTitlebar titlebar;

    private SurfaceView surfaceView;

    private InactivityTimer inactivityTimer;

    /**
     * Tells onResume whether it can open the camera at once or must wait for surfaceCreated.
     */
    private boolean hasSurface;

    /**
     * Package-visible and null until assigned; isFamilyBound treats null as no bound families.
     */
    List<FamilyInfo> familyList;

    @Override
    public void handleDecode(Result result, Bitmap barcode) {// 如果扫描结果为空,则弹出提示
        LogUtils.debug(TAG, "handleDecode:result=" + result.getText());
        // The inactivity timer is told about every result, including failed ones.
        inactivityTimer.onActivity();

        String text = result.getText();
        // Empty text gets a toast and a delayed rescan, with no beep or vibration.
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(this, R.string.common_scan_failed, Toast.LENGTH_SHORT).show();
            resumeScanDelayed();
        } else {
            // 触发震动和播放响铃声音
            playBeepAndVibrate();

            try {
                // Only text that parses as a base-10 int is accepted. For example, "1024" searches
                // id 1024, while "abc" or a number beyond int range throws and restarts the scan.
                int homeId = Integer.parseInt(text);
                searchHome(homeId);
            } catch (NumberFormatException e) {
                Toast.makeText(this, R.string.common_scan_failed_invalid_data, Toast.LENGTH_SHORT).show();
                resumeScanDelayed();
            }
        }
    }

    /**
     * Request family info via the {@code homeId}
     *
     * @param homeId The family info unique id
     */
    private void searchHome(int homeId) {
        showMessage(ResourceUtils.getString(R.string.family_search_loading));
        LogUtils.debug(TAG, "searchHome:homeId=" + homeId);
        // SearchHomeCallback receives this activity to handle the lookup reply.
        FamilyManager.getInstance().requestWithId("get_base_info", homeId, new SearchHomeCallback(this));
    }


    /**
     * 初始化相机
     * <p>
     * Initialize the camera.
     *
     * @param surfaceHolder The surface holder
     */
    private void initCamera(SurfaceHolder surfaceHolder) {

        try {
            // If opening the camera fails, the method returns before a decode handler is created,
            // so no decoding runs.
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException e) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        // An existing handler is kept rather than replaced.
        if (decodeHandler == null) {
            decodeHandler = new DecodeHandler(this, null, null);
        }
    }


    private void openApplyJoin(FamilyInfo info) {
        Intent intent = new Intent(this, ApplyJoinFamilyActivity.class);
        intent.putExtra("family", info);
        // True only when info.id matches the id of an entry in familyList.
        intent.putExtra("is_family_binded", isFamilyBound(info.id));
        startActivity(intent);
        // Finishing here means the back button on the apply page does not return to the scanner.
        this.finish();
    }

    private boolean isFamilyBound(int homeId) {
        if (familyList == null) {
            return false;
        }

        for (FamilyInfo familyInfo : familyList) {
            if (familyInfo.id == homeId) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // CameraManager.init must come before the CameraManager.get() calls in initCamera and
        // onPause.
        CameraManager.init(this);
        inactivityTimer = new InactivityTimer(this);
        beepPlayer = new MediaPlayer();

        loadBoundUsers();
        hasSurface = false;
    }

    private void loadBoundUsers() {
        FamilyManager.getInstance().request("get_family_user_bind", new BoundUsersCallback(this));
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        if (beepPlayer != null) {
            beepPlayer.release();
            beepPlayer = null;
        }
        super.onDestroy();
    }

    final void restartPreview() {
        if (decodeHandler == null) {
            decodeHandler = new DecodeHandler(this, null, null);
        }
        decodeHandler.restart();
    }


    private void releaseHandler() {
        if (decodeHandler != null) {
            decodeHandler.quit();
            decodeHandler = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.debug(TAG, "onPause");
        // Decoding stops and the camera driver closes whenever the page leaves the foreground;
        // onResume sets them up again.
        releaseHandler();

        CameraManager.get().closeDriver();
    }

    private void setupCamera() {
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            // The callback is registered only while the surface is missing, so surfaceCreated
            // opens the camera later.
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupCamera();

        // Recomputed on every resume: the beep plays only in normal ringer mode, and vibration is
        // always re-enabled.
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        vibrateEnabled = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void playBeepAndVibrate() {
        if (playBeep && beepPlayer != null) {
            beepPlayer.start();
        }
        if (vibrateEnabled) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Vibrates for 200 milliseconds.
            vibrator.vibrate(200L);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag keeps a repeated surfaceCreated from opening the camera a second time.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so that the next onResume waits for surfaceCreated instead of using a surface
        // that no longer exists.
        hasSurface = false;
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_qr_code_family_search;
    }

    @Override
    public void initData() {
        titlebar = (CustomTitlebar) findViewById(R.id.family_search_titlebar);
        titlebar.showBackOnly(ResourceUtils.getString(R.string.company_add_company));
        titlebar.setButtonOnClickCallback(new FamilySearchBackListener(this));

        surfaceView = (SurfaceView) findViewById(R.id.scan_preview_view);
        viewfinder = (ViewfinderView) findViewById(R.id.scan_viewfinder_view);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public ViewfinderView getViewfinder() {
        return viewfinder;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public DecodeHandler getDecodeHandler() {
        return decodeHandler;
    }

    /**
     * resume preview in a short time
     */
    public void resumeScanDelayed() {
        // After 3000 milliseconds, RestartPreviewRunnable runs with this activity on the
        // main-thread handler.
        uiHandler.postDelayed(new RestartPreviewRunnable(this), 3000L);
    }


}
