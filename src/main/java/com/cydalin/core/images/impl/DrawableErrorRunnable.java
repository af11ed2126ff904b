/*
 * Runs on the main thread after a Drawable load fails and hands the failure to the result
 * listener, using Glide's first root cause or the message "unknown".
 */
package com.cydalin.core.images.impl;

import com.bumptech.glide.load.engine.GlideException;

class DrawableErrorRunnable implements Runnable {
    final DrawableListener owner;
    final GlideException exception;

    DrawableErrorRunnable(DrawableListener owner, GlideException exception) {
        this.owner = owner;
        this.exception = exception;
    }

    @Override
    public void run() {
        if (owner.resultListener != null) {
            Throwable throwable = null;
            // A null exception or an empty root-cause list leaves the throwable null and the
            // message "unknown".
            if (exception != null && exception.getRootCauses().size() > 0) {
                throwable = exception.getRootCauses().get(0);
            }
            owner.resultListener.onFailure(owner.url, throwable, throwable != null ? throwable.getMessage() : "unknown");
        }
    }
}
