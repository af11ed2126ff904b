package com.cydalin.core.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.cydalin.core.images.callback.ImageLoadCallback;
import com.cydalin.core.images.callback.ImageResultListener;
import com.cydalin.core.images.impl.GlideImageLoader;
import com.cydalin.core.images.options.ImageOptions;

import java.io.File;

/**
 * Static entry to the app's image loader (Glide backed). The first argument is the caller (Activity,
 * Fragment or Context) that the request lives with. init must run once at start-up.
 */
public final class ImageLoader {

    private static final com.cydalin.core.images.loader.ImageLoader loader = new GlideImageLoader();

    private ImageLoader() {
    }

    public static void init(Context context) {
        loader.init(context);
    }

    public static void trimMemory(Context context, int level) {
        loader.trimMemory(context, level);
    }

    public static void clearMemory(Context context) {
        loader.clearCache(context);
    }

    /** Cancels the pending load of the view. */
    public static void clear(Object caller, ImageView view) {
        loader.cancelRequest(caller, view);
    }

    /** Loads a url (or path string) into the view. */
    public static void load(Object caller, String url, ImageView view, ImageOptions options) {
        loader.displayThumbnail(caller, url, view, options);
    }

    /**
     * With a view, the image is shown in it and the listener gets the Drawable; without one
     * (view null) the image is only fetched and the listener gets the Bitmap.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> void load(Object caller, String url, ImageView view, ImageOptions options,
                                ImageResultListener<T> listener) {
        if (view == null) {
            loader.displayImageWithListener(caller, url, null, options, (ImageResultListener) listener);
        } else {
            loader.displayThumbnailWithListener(caller, url, view, options, (ImageResultListener) listener);
        }
    }

    public static void loadImage(Object caller, String url, ImageView view, ImageOptions options) {
        load(caller, url, view, options);
    }

    public static void loadImage(Object caller, String url, ImageView view, int placeholder) {
        loader.displayImageWithPlaceholder(caller, url, view, placeholder);
    }

    /** Same rule as load with a listener. */
    public static <T> void loadImage(Object caller, String url, ImageView view, ImageOptions options,
                                     ImageResultListener<T> listener) {
        load(caller, url, view, options, listener);
    }

    public static void loadImageWithCallback(Object caller, String url, ImageView view, ImageOptions options,
                                             ImageResultListener<Bitmap> listener) {
        loader.displayImageWithListener(caller, url, view, options, listener);
    }

    public static void loadWithListener(Object caller, String url, ImageView view, ImageOptions options,
                                        ImageResultListener<Drawable> listener) {
        loader.displayThumbnailWithListener(caller, url, view, options, listener);
    }

    public static void loadWithOptions(Object caller, String url, ImageView view, ImageOptions options) {
        load(caller, url, view, options);
    }

    public static void loadWithPlaceholder(Object caller, String url, ImageView view, int placeholder) {
        loader.displayImageWithPlaceholder(caller, url, view, placeholder);
    }

    public static void loadUrl(Object caller, String url, ImageView view, ImageOptions options) {
        load(caller, url, view, options);
    }

    /** Loads a local file path. */
    public static void loadFile(Object caller, String path, ImageView view, ImageOptions options) {
        loader.displayImage(caller, path, view, options);
    }

    public static void display(Object caller, String url, ImageView view, ImageOptions options) {
        load(caller, url, view, options);
    }

    public static void display(Object caller, String url, ImageView view, ImageOptions options,
                               ImageResultListener<Drawable> listener) {
        loader.displayThumbnailWithListener(caller, url, view, options, listener);
    }

    public static void displayImage(Object caller, String url, ImageView view, ImageOptions options) {
        load(caller, url, view, options);
    }

    /** Downloads url into Glide's cache and copies it to localPath (when given). */
    public static void download(Object caller, String url, String localPath, ImageLoadCallback<File> callback) {
        loader.downloadFile(caller, url, localPath, callback);
    }
}
