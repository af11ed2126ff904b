/*
 * Declares the operations of an image loading backend: setup with an application context, memory
 * trimming, cache clearing, request cancelling, and several ways to load a URL into an ImageView
 * or into a file, some reporting results to a listener.
 */
package com.cydalin.core.images.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.cydalin.core.images.callback.ImageLoadCallback;
import com.cydalin.core.images.callback.ImageResultListener;
import com.cydalin.core.images.options.ImageOptions;

import java.io.File;

public interface ImageLoader {

    void init(Context appContext);

    void trimMemory(Context cxt, int level);

    void cancelRequest(Object target, ImageView target2);

    void clearCache(Context cxt);

    void displayImageWithPlaceholder(Object target, String url, ImageView target2, Integer placeholder);

    void displayImage(Object cxt, String url, ImageView target2, ImageOptions options);

    /**
     * The full-size variant reports a Bitmap to its listener, while the thumbnail variant below
     * reports a Drawable.
     */
    void displayImageWithListener(Object cxt, String url, ImageView target2, ImageOptions options, ImageResultListener<Bitmap> listener);

    void displayThumbnail(Object cxt, String url, ImageView target2, ImageOptions options);

    void displayThumbnailWithListener(Object cxt, String url, ImageView target2, ImageOptions options, ImageResultListener<Drawable> listener);

    /**
     * A download reports a File result through a callback that also receives onStart.
     */
    void downloadFile(Object cxt, String url, String displayPath, ImageLoadCallback<File> listener);

}
