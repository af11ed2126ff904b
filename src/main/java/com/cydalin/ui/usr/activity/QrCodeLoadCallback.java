/*
 * Receives the avatar load result for UserQRCodeActivity and starts a new thread for either
 * outcome, so showQrCode's encoding runs off the callback thread. A success passes the bitmap
 * through QrCodeDisplayTask, and a failure goes through QrCodeRetryTask with no bitmap; both read
 * the activity and user id given here.
 */
package com.cydalin.ui.usr.activity;

import android.graphics.Bitmap;

import com.cydalin.core.images.callback.ImageResultListener;

class QrCodeLoadCallback implements ImageResultListener<Bitmap> {
    final UserQRCodeActivity activity;
    final String userId;

    QrCodeLoadCallback(UserQRCodeActivity activity, String userId) {
        this.activity = activity;
        this.userId = userId;
    }

    @Override
    public void onFailure(Object tag, Throwable error, String errorString) {
        new Thread(new QrCodeRetryTask(this)).start();
    }

    @Override
    public void onSuccess(Object tag, Bitmap result) {
        new Thread(new QrCodeDisplayTask(this, result)).start();
    }
}
