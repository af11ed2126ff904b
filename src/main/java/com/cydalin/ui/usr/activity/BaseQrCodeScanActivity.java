/*
 * Abstract camera screen that scans QR codes with the scan library's CameraManager and
 * CaptureHandler and passes each decoded text to the subclass through onScanResult. The camera
 * opens only once a preview surface exists: onResume either opens it at once or registers for
 * surfaceCreated, tracked by surfaceReady. onPause undoes this by cancelling delayed work,
 * stopping the decoder, closing the driver and resetting the torch state, so onResume can rebuild
 * everything. After a result the decoder is not restarted here; subclasses call startDecoder or
 * startDecoderDelayed to scan again.
 */
package com.cydalin.ui.usr.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.BasePresenter;
import app.lib.qrcode.scan.core.camera.CameraManager;
import app.lib.qrcode.scan.core.camera.ScanFeedbackManager;
import app.lib.qrcode.scan.core.decode.CaptureHandler;
import app.lib.qrcode.scan.core.decode.CaptureHost;
import app.lib.qrcode.scan.core.decode.InactivityTimer;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.google.zxing.qrcode.view.ViewfinderView;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.device.view.TipsIndexView;
import com.cydalin.ui.usr.utils.FamilyDialogs;
import com.cydalin.ui.view.CustomTitlebar;

import java.io.IOException;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseQrCodeScanActivity extends BaseActivity implements CaptureHost,
		SurfaceHolder.Callback, View.OnClickListener {
	protected TextView topTipsText;

	protected abstract void prepareScan();

	protected abstract String getScanHint();

	@Override
	protected int getStatusBarColor() {
		return R.color.transparent;
	}

	/**
	 * Runs the delayed decoder restart; onPause removes all of its pending callbacks so no restart
	 * fires after the screen leaves the foreground.
	 */
	private Handler uiHandler = new Handler();
	private CameraManager cameraManager;
	private ImageView lightImage;
	private TextView lightHintText;
	private TipsIndexView tipsIndexView;
	private InactivityTimer inactivityTimer;
	private ScanFeedbackManager cameraController;
	/**
	 * Torch state shared by the click handler and onPause; getAndSet in onPause resets it and
	 * reports in one step whether the icon must be restored.
	 */
	private AtomicBoolean lightOn = new AtomicBoolean(false);

	@Override
	public int getLayoutId() {
		return R.layout.activity_qr_code_family_search;
	}

	@Override
	public BasePresenter getPresenter() {
		return null;
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	/** 设置标题栏 */
	protected abstract void setupTitlebar(CustomTitlebar titlebar);

	/** 获得预览View */
	@Override
	public ViewfinderView getViewfinderView() {
		return this.viewfinderView;
	}

	/** 获取Handler */
	@Override
	public CaptureHandler getHandler() {
		return this.captureHandler;
	}

	/** 获得CameraManager */
	@Override
	public CameraManager getCameraManager() {
		return this.cameraManager;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_doorlock_light:// 手电筒
			// The torch is toggled only when a camera is open; otherwise the click does nothing.
			if (getCameraManager() != null && getCameraManager().getCamera() != null) {
				if (lightOn.get()) {
					turnFlashOff();
				} else {
					turnFlashOn();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 检查摄像头是否可用
		if (!FamilyDialogs.canUseCamera(this)) {
			// Leaves before any timer, feedback manager or scan hint is set up, so those stay null
			// on this path.
			showMessage(ResourceUtils.getString(R.string.camera_not_use));
			finish();
			return;
		}
		// A null format set is handed to CaptureHandler, which then uses its own default formats.
		this.clearDecodeFormats();
		this.surfaceReady = false;
		this.inactivityTimer = new InactivityTimer(this);
		this.cameraController = new ScanFeedbackManager(this);
		// viewfinderView is assigned in bindViews, so bindViews must already have run by this
		// point.
		initScanHint();
	}

	/** 初始化扫描二维码的Hint文字 */
	private void initScanHint() {
		viewfinderView.setScanHint(getScanHint());
	}

	@Override
	protected void onDestroy() {
		if (this.inactivityTimer != null) {
			this.inactivityTimer.shutdown();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		SpLogger.logDebug("BaseQrCodeScanActivity", "onPause");
		// Drops a pending startDecoderDelayed restart so it cannot reopen decoding on a closed
		// camera.
		this.uiHandler.removeCallbacksAndMessages(null);
		this.cameraController.close();
		this.stopDecoder();
		if (this.cameraManager != null) {
			this.cameraManager.closeDriver();
		}
		// If the torch was on, the state flips to off and the button shows its "turn on" icon and
		// text again, matching the closed camera.
		if (this.lightOn.getAndSet(false)) {
			lightImage.setImageResource(R.drawable.share_flash_n);
			lightHintText.setText(getResources().getString(
					R.string.dev_sn_scan_light_open));
		}
		// While no surface exists the holder still holds this callback from prepareSurface; it is
		// removed so surfaceCreated cannot open the camera after pause.
		if (!this.surfaceReady) {
			SurfaceHolder surfaceHolder = this.surfaceView.getHolder();
			surfaceHolder.removeCallback(this);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The manager is created once and kept across pauses; only its driver is closed and
		// reopened.
		if (null == this.cameraManager) {
			this.cameraManager = new CameraManager(getApplication());
			this.viewfinderView.setCameraManager(this.cameraManager);
		}
		this.prepareSurface();
		this.cameraController.prepare();
	}

	/**
	 * True between surfaceCreated and surfaceDestroyed; it decides whether onResume opens the
	 * camera at once or waits for the surface callback.
	 */
	private boolean surfaceReady;

	/**
	 * On a first resume the surface is not ready yet, so the camera opens later in surfaceCreated;
	 * on later resumes with a live surface it opens directly.
	 */
	private void prepareSurface() {
		SurfaceHolder surfaceHolder = this.surfaceView.getHolder();
		if (this.surfaceReady) {
			this.openCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard makes a repeated surfaceCreated open the camera only once per surface.
		if (!this.surfaceReady) {
			this.surfaceReady = true;
			this.openCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		this.surfaceReady = false;
	}

	private SurfaceView surfaceView;
	private ViewfinderView viewfinderView;
	private CaptureHandler captureHandler;
	private Vector<BarcodeFormat> decodeFormats;

	@Override
	public void bindViews() {
		// Called before any view lookup, so the subclass can prepare its state before the title
		// bar and scan views are bound.
		prepareScan();
		// 标题栏
		this.titlebar = (CustomTitlebar) this
				.findViewById(R.id.tb_scan_titlebarview);
		setupTitlebar(this.titlebar);
		this.titlebar.setBackgroundColor(ResourceUtils
				.getColor(R.color.transparent));
		// 初始化相机扫描
		this.surfaceView = (SurfaceView) this
				.findViewById(R.id.sv_scan_family_view);
		this.viewfinderView = (ViewfinderView) this
				.findViewById(R.id.vf_scan_family_view);
		// 扫描结果提示语
		tipsIndexView = (TipsIndexView) findViewById(R.id.layout_tips);
		ImageView qrCodeHintImg = (ImageView) findViewById(R.id.iv_qrcode_hint);
		// The result tips and the hint image start hidden; subclasses can override hideTips to
		// change this.
		hideTips(tipsIndexView, qrCodeHintImg);
		LinearLayout scanLightLayout = (LinearLayout) findViewById(R.id.ll_doorlock_light);
		// 打开手电筒的图片
		lightImage = (ImageView) findViewById(R.id.iv_doorlock_light);
		lightHintText = (TextView) findViewById(R.id.tv_doorlock_light_hint);
		scanLightLayout.setOnClickListener(this);
		this.topTipsText = (TextView) findViewById(R.id.tv_scan_top_tips);
		// Hook for subclasses, called after every view field here is assigned.
		onViewsReady();
	}

	/**
	 * 隐藏提示
	 * 
	 * @param ivTips
	 *            提示控件
	 * @param qrCodeHintImg
	 *            背景图片
	 */
	protected void hideTips(TipsIndexView ivTips, ImageView qrCodeHintImg) {
		ivTips.setVisibility(View.GONE);
		qrCodeHintImg.setVisibility(View.GONE);
	}

	@Override
	public void handleDecode(Result result, Bitmap barcode) {
		SpLogger.logDebug("BaseQrCodeScanActivity", "handleDecode:result=" + result.getText());
		// Resets the inactivity timer, plays the scan feedback and then hands the decoded text to
		// the subclass.
		this.inactivityTimer.onActivity();
		this.stopPreviewTimer();
		onScanResult(result.getText());
	}

	protected void onViewsReady() {

	}

	/**
	 * Any IOException or RuntimeException from opening the driver shows a message and finishes the
	 * activity without creating a decoder.
	 */
	private void openCamera(SurfaceHolder holder) {
		try {
			this.cameraManager.openDriver(holder);
		} catch (IOException e) {
			showMessage("摄像头启动出现问题，请重新启动摄像头");
			finish();
			return;
		} catch (RuntimeException e) {
			showMessage("摄像头启动出现问题，请重新启动摄像头");
			finish();
			return;
		}
		// onPause sets captureHandler to null, so a new handler is built on each reopen.
		if (this.captureHandler == null) {
			this.captureHandler = new CaptureHandler(this, this.decodeFormats, null,
					"utf-8");
		}
		this.captureHandler.restartDecode();
	}

	private void clearDecodeFormats() {
		this.decodeFormats = null;
	}

	/** 开启扫描 */
	protected void startDecoder() {
		// Same lazy creation as openCamera, so decoding can restart after stopDecoder has set the
		// handler to null.
		if (captureHandler == null) {
			this.captureHandler = new CaptureHandler(this, decodeFormats, null, "utf-8");
		}
		captureHandler.restartDecode();
	}

	private void stopPreviewTimer() {
		if (cameraController != null) {
			cameraController.playFeedback();
		}
	}

	/** 关闭扫描 */
	private void stopDecoder() {
		// Nulling the handler after quit makes getHandler return null until a new handler is
		// created.
		if (this.captureHandler != null) {
			this.captureHandler.quit();
			this.captureHandler = null;
		}
	}

	protected abstract void onScanResult(String result);

	private CustomTitlebar titlebar;

	protected void startDecoderDelayed() {
		// Waits 3000 ms before decoding again, for example after a result; onPause cancels it.
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startDecoder();
			}
		}, 3000);
	}

	/** 用于改变指定文本的颜色 */
	public static SpannableString highlight(String text, int start, int end) {
		// Returns null for null or empty text instead of an empty span.
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		SpannableString ss = new SpannableString(text);
		// start and end must lie within the text; for "abcdef" with 1 and 3 only "bc" turns red.
		ss.setSpan(new ForegroundColorSpan(Color.RED), start, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	/** 打开闪光灯 */
	private void turnFlashOn() {
		// Preview is restarted before the flash parameters are read and changed.
		getCameraManager().getCamera().startPreview();
		Camera.Parameters parameters = getCameraManager().getCamera().getParameters();
		// A camera that reports no flash modes leaves the icon, the text and lightOn unchanged, so
		// the button keeps offering "turn on".
		if (parameters.getSupportedFlashModes() == null) {
			return;
		}
		// Parameters are written only when the current mode does not already contain "torch"; the
		// UI and state are updated either way.
		if (!parameters.getFlashMode().contains("torch")) {
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			getCameraManager().getCamera().setParameters(parameters);
		}
		lightImage.setImageResource(R.drawable.share_flash_p);
		lightHintText.setText(getResources().getString(
				R.string.dev_sn_scan_light_close));
		lightOn.set(true);
	}

	/** 关闭闪光灯 */
	private void turnFlashOff() {
		Camera.Parameters parameters = getCameraManager().getCamera().getParameters();
		if (parameters.getSupportedFlashModes() == null) {
			return;
		}
		// Mirrors turnFlashOn: writes FLASH_MODE_OFF only when needed, then restores the "turn on"
		// icon and text and clears lightOn.
		if (!parameters.getFlashMode().contains("off")) {
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			getCameraManager().getCamera().setParameters(parameters);
		}
		lightImage.setImageResource(R.drawable.share_flash_n);
		lightHintText.setText(getResources().getString(
				R.string.dev_sn_scan_light_open));
		lightOn.set(false);
	}

}
