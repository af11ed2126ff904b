package com.cydalin.ui.login.fingerprint;

import app.base.BasePresenter2;

/**
 * login() runs the stored-credential login. onPause and onResume stop and restart fingerprint
 * listening.
 */
public interface FingerprintPresenter extends BasePresenter2<FingerprintView> {
    void onPause();
    void onResume();
    void startFingerprintListening();
    void login();
}
