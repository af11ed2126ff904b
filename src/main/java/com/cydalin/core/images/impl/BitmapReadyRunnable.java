/*
 * Runs on the main thread once a Bitmap has loaded: it shows the Bitmap in the request's view, if
 * there is one, then reports success to the listener.
 */
package com.cydalin.core.images.impl;

import android.graphics.Bitmap;

class BitmapReadyRunnable implements Runnable {
    final BitmapListener owner;
    final Bitmap bitmap;

    BitmapReadyRunnable(BitmapListener owner, Bitmap bitmap) {
        this.owner = owner;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // The view is filled before the listener is called, so the listener sees it already
        // showing the image.
        if (owner.imageView != null) {
            owner.imageView.setImageBitmap(bitmap);
        }
        if (owner.resultListener != null) {
            owner.resultListener.onSuccess(owner.url, bitmap);
        }
    }

}
