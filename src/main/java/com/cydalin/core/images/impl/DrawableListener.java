/*
 * Receives Glide's callbacks for a Drawable request bound to a view and posts a
 * DrawableReadyRunnable or DrawableErrorRunnable to the loader's main-thread handler. It holds no
 * view, because Glide itself puts the Drawable into the target.
 */
package com.cydalin.core.images.impl;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cydalin.core.images.callback.ImageResultListener;

class DrawableListener implements RequestListener<Drawable> {
    final GlideImageLoader imageLoader;
    final ImageResultListener<Drawable> resultListener;
    final String url;

    DrawableListener(GlideImageLoader imageLoader, ImageResultListener<Drawable> resultListener,
                            String url) {
        this.imageLoader = imageLoader;
        this.resultListener = resultListener;
        this.url = url;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // The handler is created in GlideImageLoader.init, so init must run before this request
        // completes.
        imageLoader.handler.post(new DrawableErrorRunnable(this, e));
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // Returning false leaves Glide free to show the Drawable in the target as usual, so the
        // listener is only told about it.
        imageLoader.handler.post(new DrawableReadyRunnable(this, resource));
        return false;
    }
}
