/*
 * Runs on the worker thread that QrCodeLoadCallback.onSuccess starts, and hands the loaded avatar
 * bitmap and the callback's user id to UserQRCodeActivity.showQrCode.
 */
package com.cydalin.ui.usr.activity;

import android.graphics.Bitmap;

class QrCodeDisplayTask implements Runnable {
    final QrCodeLoadCallback loadCallback;
    final Bitmap bitmap;

    QrCodeDisplayTask(QrCodeLoadCallback cb, Bitmap bitmap) {
        this.loadCallback = cb;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        QrCodeLoadCallback cb = loadCallback;
        cb.activity.showQrCode(bitmap, cb.userId);
    }
}
