/*
 * A lazily created singleton that runs fingerprint authentication through a FingerprintCompat
 * bound to the application context. startListening cancels any running session, then begins a new
 * one only when a sensor and enrolled fingerprints exist; stopListening cancels it. Events go to a
 * new FingerprintCallback built with the Handler last passed to setHandler.
 */
package com.cydalin.ui.usr.utils;

import android.content.Context;
import android.os.Handler;

import androidx.core.os.CancellationSignal;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.main.App;

/**
 * 指纹登录管理类
 */
public class FingerprintLoginManager {
	private Context context;
	private FingerprintCompat compat;
	private Handler handler;
	/**
	 * Non-null while a session may be running; stopListening clears it so the next authenticate
	 * creates a fresh signal.
	 */
	private CancellationSignal cancellationSignal;

	private static FingerprintLoginManager instance;
	private FingerprintCallback cryptoObject;

	public static FingerprintLoginManager getInstance() {
		if (instance == null) {
			instance = new FingerprintLoginManager();
		}
		return instance;
	}

	private FingerprintLoginManager() {
		context = App.getInstance().getAppContext();
		initCompat();
	}

	private void initCompat() {
		compat = FingerprintCompat.create(context);
	}

	/**
	 * Read only when authenticate builds the callback, so it must be set before startListening.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * 判断该手机是否有指纹识别设备
	 */
	public boolean isHardwareDetected() {
		if (compat != null) {
			return compat.isHardwareDetected();
		}
		return false;
	}

	/**
	 * 开始监听
	 */
	public void startListening() {
		if (cancellationSignal != null && !cancellationSignal.isCanceled()) {
			SpLogger.logDebug("FingerPrintLogin", "mCancellationSignal.isCanceled() false");
			stopListening();
		}
		if (isHardwareDetected() && hasEnrolledFingerprints()) {
			authenticate(true);
		}
	}

	/**
	 * 结束监听
	 */
	public void stopListening() {
		if (cancellationSignal != null) {
			try {
				cancellationSignal.cancel();
			} catch (Exception e) {
				SpLogger.logError("FingerPrint", "stop listener:" + e.toString());
			}
			cancellationSignal = null;
		}
	}

	/**
	 * 判断是否已录入指纹
	 */
	public boolean hasEnrolledFingerprints() {
		if (compat != null) {
			return compat.hasEnrolledFingerprints();
		}
		return false;
	}

	/**
	 * A new KeyHelper supplies the crypto object on each attempt. On an IllegalStateException the
	 * session is cancelled and retried once with tryAgain false, which stops the recursion. The
	 * error is logged even when that retry succeeds. The Handler given to compat is null; the
	 * stored one goes only to the callback.
	 */
	private void authenticate(boolean tryAgain) {
		try {
			KeyHelper keyHelper = new KeyHelper();
			if (cancellationSignal == null) {
				cancellationSignal = new CancellationSignal();
			}
			cryptoObject = new FingerprintCallback(handler);
			compat.authenticate(keyHelper.getCryptoObject(), 0, cancellationSignal, cryptoObject, null);
		} catch (Exception e) {
			stopListening();
			if (tryAgain && e instanceof IllegalStateException) {
				authenticate(false);
			}
			SpLogger.logError("FingerPrintLogin", "load key error:" + e.getMessage());
		}
	}
}
