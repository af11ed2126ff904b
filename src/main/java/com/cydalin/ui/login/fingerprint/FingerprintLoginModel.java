/*
 * Adds the shared FingerprintLoginManager to LoginModel. The messages that manager delivers to
 * this model's handler become calls on one ResultCallback. The presenter sets that callback,
 * starts and stops listening, and schedules delayed work on the same handler.
 */
package com.cydalin.ui.login.fingerprint;

import android.os.Handler;
import android.os.Message;

import com.cydalin.common.ResultCallback;
import com.cydalin.ui.login.LoginModel;
import com.cydalin.ui.usr.utils.FingerprintAuthHelper;
import com.cydalin.ui.usr.utils.FingerprintLoginManager;
import com.cydalin.ui.usr.utils.UserLoginHelper;

import java.lang.ref.WeakReference;

public class FingerprintLoginModel extends LoginModel {
    private FingerprintLoginManager fingerprintManager;
    private ResultCallback<Integer> resultCallback;
    private Handler handler;

    public FingerprintLoginModel() {
        fingerprintManager = FingerprintLoginManager.getInstance();
        // Handler() with no looper binds to the constructing thread's looper, so this model must
        // be created on a thread that has one.
        handler = new ResultHandler(this);
        fingerprintManager.setHandler(handler);
    }

    public void setResultCallback(ResultCallback<Integer> resultCallback) {
        this.resultCallback = resultCallback;
    }

    public boolean isFingerprintEnabled() {
        return fingerprintManager.hasEnrolledFingerprints();
    }

    public void onLoginSuccess() {
        UserLoginHelper.resetDeleteHint();
    }

    public void startFingerprintListening() {
        if (fingerprintManager != null) {
            fingerprintManager.startListening();
        }
    }

    public void stopFingerprintListening() {
        if (fingerprintManager != null) {
            fingerprintManager.stopListening();
        }
    }

    /**
     * Acts on FingerprintAuthHelper's delete-hint flag and does nothing else.
     */
    public void setFingerprintEnabled(boolean enabled) {
        // Writes only when the delete hint differs from the wanted value.
        if (FingerprintAuthHelper.isDeleteHintEnabled() != enabled)
            FingerprintAuthHelper.setDeleteHintEnabled(enabled);
    }

    /**
     * Uses the same queue that delivers fingerprint results, so a delayed task and a result
     * callback never run at the same time.
     */
    public boolean postDelayedTask(Runnable runnable, long time) {
        return handler.postDelayed(runnable, time);
    }

    private static class ResultHandler extends Handler {

        /**
         * Holds the model weakly so that pending messages do not keep it alive. Messages that
         * arrive after the model is collected are dropped.
         */
        private WeakReference<FingerprintLoginModel> ref;

        public ResultHandler(FingerprintLoginModel model) {
            super();
            ref = new WeakReference<>(model);
        }

        @Override
        public void handleMessage(Message msg) {
            FingerprintLoginModel model = ref.get();
            if (model == null)
                return;
            int what = msg.what;
            ResultCallback<Integer> callback = model.resultCallback;
            if (callback != null) {
                // Passes what as the message kind and arg1, boxed, as its detail.
                callback.onResultCallback(what, msg.arg1);
            }
        }
    }
}
