/*
 * Shows a fingerprint prompt and turns the outcome into a result code for the caller: 200 on
 * success, -1 on lockout or cancel. loadArguments gives the shared FingerprintLoginManager this
 * dialog's handler; the manager listens while the dialog is resumed and stops on pause and
 * destroy. Status messages reach the handler, which updates the text. On success or lockout the
 * handler posts a delayed message to itself that reports the result and dismisses the dialog.
 */
package com.cydalin.ui.usr.adapter;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.R;
import com.cydalin.ui.usr.utils.FingerprintAuthHelper;
import com.cydalin.ui.usr.utils.FingerprintLoginManager;
import com.cydalin.ui.view.BaseAlertDialogFragment;

import java.lang.ref.WeakReference;

/**
 * 指纹验证弹窗
 */
public class FingerprintAuthDialog extends BaseAlertDialogFragment {

	/**
	 * Held weakly so the dialog does not keep the caller alive; if it has been cleared by the time
	 * a result arrives, nothing is reported.
	 */
	private WeakReference<ResultCallback> resultCallback;

	private TextView statusText;

	private Handler handler = new FingerprintHandler(this);

	private FingerprintLoginManager fingerprintManager;

	private TextView cancelText;

	/**
	 * Static, and holds the dialog weakly, so delayed messages still queued do not keep a
	 * destroyed dialog alive; messages that arrive after the dialog is collected are ignored.
	 */
	private static class FingerprintHandler extends Handler {
		private WeakReference<FingerprintAuthDialog> activityRef;
		
		public FingerprintHandler(FingerprintAuthDialog fingerPrintValidateDialog) {
			activityRef = new WeakReference<FingerprintAuthDialog>(fingerPrintValidateDialog);
		}

		@Override
		public void handleMessage(Message msg) {

			SpLogger.logDebug("FingerPrintValidateDialog",
					"msg: " + msg.what + " ,arg1: " + msg.arg1);
			FingerprintAuthDialog dialog = activityRef.get();
			if (dialog != null) {
				ResultCallback resultCallback = dialog.resultCallback != null ? dialog.resultCallback.get() : null;
				// 1000 to 1003 are the codes FingerprintCallback posts. 1 and 2 are posted by this
				// dialog with a one-second delay, and 1001 falls through to default.
				switch (msg.what) {
				case 2: // 验证失败，改用当前密码
					if (resultCallback != null) {
						resultCallback.onResultCallback(-1, null);
					}
					dialog.dismiss();
					break;
				case 1000: // 验证出错，arg1 为错误码
					dialog.handleErrorCode(msg.arg1);
					break;
				case 1: // 验证成功
					if (resultCallback != null) {
						resultCallback.onResultCallback(200, null);
					}
					dialog.dismiss();
					break;
				case 1003: // 指纹不匹配
					dialog.statusText
							.setText(R.string.login_fingerprint_failed);
					break;
				case 1002: // 指纹识别通过
					dialog.resetFragmentFlags();
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Only error 7 is handled: the lockout text shows for one second before message 2 reports -1
	 * and dismisses the dialog.
	 */
	private void handleErrorCode(int msg) {
		switch (msg) {
		case 7: // 尝试次数过多，指纹被锁定
			statusText.setText(R.string.login_fingerprint_error_lockout);
			handler.sendEmptyMessageDelayed(2, 1000);
			break;

		default:
			break;
		}
	}

	private void resetFragmentFlags() {
		statusText.setText(R.string.login_fingerprint_success);
		// Listening stops before the delayed result so no further scan can change the status
		// during the one-second pause.
		fingerprintManager.stopListening();
		FingerprintAuthHelper.setFingerprintAuthEnabled(true);
		handler.sendEmptyMessageDelayed(1, 1000);
	}

	@Override
	public void onDestroy() {
		fingerprintManager.stopListening();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		fingerprintManager.stopListening();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		fingerprintManager.startListening();
	}

	@Override
	protected void loadArguments() {
		fingerprintManager = FingerprintLoginManager.getInstance();
		fingerprintManager.setHandler(handler);
		fingerprintManager.startListening();
	}

	public void setResultCallback(ResultCallback resultCallback) {
		if (resultCallback != null) {
			this.resultCallback = new WeakReference<ResultCallback>(resultCallback);
		}
	}

	@Override
	protected void initViews(View rootView) {
		ImageView iv = (ImageView) rootView.findViewById(R.id.iv_fpauth_status);
		statusText = (TextView) rootView.findViewById(R.id.tv_fpauth_status);
		cancelText = (TextView) rootView.findViewById(R.id.tv_fpauth_cancel);
		cancelText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dropping queued messages keeps a pending 1 or 2 from reporting a second result
				// after this -1.
				handler.removeCallbacksAndMessages(null);
				if (resultCallback != null) {
					ResultCallback callback = resultCallback.get();
					if (callback != null) {
						callback.onResultCallback(-1, null);
					}
				}
				dismiss();
			}
		});
		
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_fingerprint_auth;
	}

	@Override
	protected int getGravity() {
		return Gravity.CENTER;
	}

	@Override
	protected double getHeightRatio() {
		return -2.0; // 高度自适应内容
	}

	@Override
	protected double getWidthRatio() {
		return 0.8;
	}

}
