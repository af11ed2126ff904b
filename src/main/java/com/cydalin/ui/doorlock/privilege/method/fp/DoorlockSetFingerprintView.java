package com.cydalin.ui.doorlock.privilege.method.fp;

import com.cydalin.ui.base.BaseView;

/**
 * Screen updates the presenter drives during fingerprint enrollment.
 */
public interface DoorlockSetFingerprintView extends BaseView {
    void showSuccess(boolean scanning);

    void showProgress(int count, int amount);

    void showError(String message);

    void startScanTimer();

    void stopScanTimer();

    // The toast and loading calls of the presenters, on BaseView's own members.
    default void showWaiting(String text) {
        showLoading(text);
    }
}
