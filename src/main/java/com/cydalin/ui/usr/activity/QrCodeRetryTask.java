/*
 * Runs after a failed avatar load and calls showQrCode with a null bitmap, so the default head
 * image becomes the logo.
 */
package com.cydalin.ui.usr.activity;

class QrCodeRetryTask implements Runnable {
    final QrCodeLoadCallback loadCallback;

    QrCodeRetryTask(QrCodeLoadCallback cb) {
        this.loadCallback = cb;
    }

    @Override
    public void run() {
        QrCodeLoadCallback cb = loadCallback;
        cb.activity.showQrCode(null, cb.userId);
    }
}
