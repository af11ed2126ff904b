/*
 * Operations the fingerprint fragment calls: lifecycle forwarding, restarting listening and login.
 */
package com.cydalin.ui.login.fingerprint;

import app.base.MvpPresenter;

public interface FingerprintPresenter extends MvpPresenter<FingerprintView> {
    void onPause();
    void onResume();
    void startFingerprintListening();
    void login();
}
