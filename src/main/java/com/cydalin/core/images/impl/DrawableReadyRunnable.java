/*
 * Runs on the main thread after a Drawable has loaded and reports the URL and Drawable to the
 * result listener, if there is one.
 */
package com.cydalin.core.images.impl;

import android.graphics.drawable.Drawable;

class DrawableReadyRunnable implements Runnable {
    final DrawableListener owner;
    final Drawable drawable;

    DrawableReadyRunnable(DrawableListener owner, Drawable drawable) {
        this.owner = owner;
        this.drawable = drawable;
    }

    @Override
    public void run() {
        if (owner.resultListener != null) {
            owner.resultListener.onSuccess(owner.url, drawable);
        }
    }
}
