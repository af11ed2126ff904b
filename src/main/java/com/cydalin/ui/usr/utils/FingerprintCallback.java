/*
 * Adapts fingerprint callbacks to Handler messages. An error posts 1000 and a help event posts
 * 1001, each with the platform code in arg1; success posts 1002 and failure posts 1003.
 */
package com.cydalin.ui.usr.utils;

import android.os.Handler;

/**
 * 将指纹验证结果转发给 Handler
 */
public class FingerprintCallback extends FingerprintCompat.AuthCallback {

	/**
	 * May be null; each callback then still runs the base class and posts nothing.
	 */
	private Handler handler = null;

	public FingerprintCallback(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onAuthenticationError(int errMsgId, CharSequence errString) {
		super.onAuthenticationError(errMsgId, errString);
		if (handler != null) {
			handler.obtainMessage(1000, errMsgId, 0).sendToTarget();
		}
	}

	@Override
	public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
		super.onAuthenticationHelp(helpMsgId, helpString);
		if (handler != null) {
			handler.obtainMessage(1001, helpMsgId, 0).sendToTarget();
		}
	}

	@Override
	public void onAuthenticationSucceeded(FingerprintCompat.AuthResult result) {
		super.onAuthenticationSucceeded(result);
		if (handler != null) {
			handler.obtainMessage(1002).sendToTarget();
		}
	}

	@Override
	public void onAuthenticationFailed() {
		super.onAuthenticationFailed();
		if (handler != null) {
			handler.obtainMessage(1003).sendToTarget();
		}
	}


}
