/*
 * Receives Glide's callbacks for a Bitmap request and moves each result onto the main thread. It
 * posts a BitmapReadyRunnable or a BitmapErrorRunnable through the loader's shared handler. The
 * fields are read later by those runnables, so this object carries the request's URL, view and
 * listener to them.
 */
package com.cydalin.core.images.impl;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cydalin.core.images.callback.ImageResultListener;

class BitmapListener implements RequestListener<Bitmap> {
    final GlideImageLoader imageLoader;
    final ImageResultListener<Bitmap> resultListener;
    final String url;
    final ImageView imageView;

    BitmapListener(GlideImageLoader imageLoader, ImageResultListener<Bitmap> resultListener,
                   String url, ImageView imageView) {
        this.imageLoader = imageLoader;
        this.resultListener = resultListener;
        this.url = url;
        this.imageView = imageView;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
        // The loader's handler must already be set by init, because it is the only place it is
        // assigned.
        imageLoader.handler.post(new BitmapErrorRunnable(this, e));
        // Returning false tells Glide the event was not consumed, so Glide still runs its own
        // default handling for the target.
        return false;
    }

    @Override
    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        imageLoader.handler.post(new BitmapReadyRunnable(this, resource));
        return false;
    }

}
