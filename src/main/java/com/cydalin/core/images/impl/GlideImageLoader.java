/*
 * Puts the ImageLoader interface on top of Glide. Each public call first picks a RequestManager
 * from the caller object (an Activity, one of the two Fragment types, or a Context) and returns
 * quietly if none fits or the host is gone. It then turns ImageOptions into Glide RequestOptions
 * and starts a load into a view, a Bitmap submit, or a file download. Listener results for Bitmap
 * and Drawable loads are posted to the main thread through the handler created in init, so init
 * must run before those calls complete.
 */
package com.cydalin.core.images.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.cydalin.common.util.FileUtils;
import com.cydalin.core.images.Glide.transformations.RoundedCornersTransformation;
import com.cydalin.core.images.callback.ImageLoadCallback;
import com.cydalin.core.images.callback.ImageResultListener;
import com.cydalin.core.images.loader.ImageLoader;
import com.cydalin.core.images.options.ImageOptions;
import com.cydalin.spotmau.main.App;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GlideImageLoader implements ImageLoader {
    /**
     * A builder shared by every placeholderOptions call; it is created in init or lazily on first
     * use.
     */
    private ImageOptions.Builder optionsBuilder;
    // posts listener results to the main thread
    Handler handler;

    /**
     * Loads the string as Glide's model, which may be a URL or a path, straight into the view; a
     * null RequestManager means nothing is loaded.
     */
    @Override
    public void displayThumbnail(Object thiz, String file, ImageView target, ImageOptions options) {
        RequestManager manager = getRequestManager(thiz);
        if (manager == null) return;
        manager.load(file)
            .apply(buildRequestOptions(options))
            .into(target);
    }

    @Override
    public void init(Context context) {
        optionsBuilder = new ImageOptions.Builder();
        // Tied to the main looper, so posted runnables can touch views whatever thread Glide calls
        // back on.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void displayImageWithPlaceholder(Object thiz, String url, ImageView target, Integer placeHolder) {
        // Builds options with disk caching on, memory caching on, and the given placeholder.
        displayThumbnail(thiz, url, target, placeholderOptions(placeHolder));
    }

    @Override
    public void displayThumbnailWithListener(Object thiz, final String file, ImageView target,
                                             ImageOptions options, final ImageResultListener<Drawable> resultListener) {
        RequestManager manager = getRequestManager(thiz);
        if (manager == null) return;
        // DrawableListener only reports the result; Glide still fills the target view itself.
        manager.load(file)
            .apply(buildRequestOptions(options))
            .listener(new DrawableListener(this, resultListener, file))
            .into(target);
    }

    @Override
    public void displayImage(Object thiz, final String file, ImageView target, ImageOptions options) {
        RequestManager manager = getRequestManager(thiz);
        if (manager == null) return;
        // An empty or null path starts no request at all; a non-empty one is wrapped in a File, so
        // it is loaded as a local file rather than as a URL.
        if (!TextUtils.isEmpty(file)) {
            manager.load(new File(file))
                .apply(buildRequestOptions(options))
                .into(target);
        }
    }

    @Override
    public void displayImageWithListener(Object thiz, final String file, final ImageView target,
                                            ImageOptions options, final ImageResultListener<Bitmap> resultListener) {
        RequestManager manager = getRequestManager(thiz);
        if (manager == null) return;
        // asBitmap plus submit loads without a view target, so the Bitmap reaches the view only
        // through BitmapReadyRunnable on the main thread; the options argument is not passed to
        // this request.
        manager.asBitmap()
            .load(file)
            .listener(new BitmapListener(this, resultListener, file, target))
            .submit();
    }

    @Override
    public void downloadFile(Object thiz, final String file, final String fileName, final ImageLoadCallback<File> callback) {
        RequestManager manager = getRequestManager(thiz);
        if (manager == null) return;
        // onStart fires on the calling thread before the request is queued, and only when a
        // RequestManager was found.
        if (callback != null) callback.onStart();
        // downloadOnly gives back the File that Glide cached. Unlike the other loads, these
        // callbacks are not posted to the handler, so they run on whatever thread Glide calls the
        // listener on.
        manager.downloadOnly()
            .load(file)
            .listener(new RequestListener<File>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                    if (callback != null) {
                        Throwable throwable = null;
                        if (e != null && e.getRootCauses().size() > 0) {
                            throwable = e.getRootCauses().get(0);
                        }
                        callback.onFailure(file, throwable, throwable != null ? throwable.getMessage() : "unknown");
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                    if (callback != null) {
                        // The caller is told of success before the copy is queued, so the copy to
                        // fileName may not exist yet when onSuccess runs.
                        callback.onSuccess(file, resource);
                    }
                    // copy the downloaded file to fileName, if one is given
                    copyToCache(resource, fileName);
                    return false;
                }
            })
            .submit();
    }

    /**
     * Works off the calling thread on the App executor. It does nothing when fileName is empty,
     * and otherwise makes sure the configured cache directory exists before copying source to
     * fileName.
     */
    private void copyToCache(final File source, final String fileName) {
        App.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(fileName)) {
                    File file = new File(App.getInstance().getConfig().getCacheDirPath());
                    if (!FileUtils.exists(file)) {
                        FileUtils.createDirs(file);
                    }
                    FileUtils.copyFile(source.getAbsolutePath(), fileName);
                }
            }
        });
    }

    @Override
    public void cancelRequest(Object thiz, ImageView target) {
        RequestManager manager = getRequestManager(thiz);
        if (manager == null) return;
        // Clears whatever request Glide holds for this view.
        manager.clear(target);
    }

    @Override
    public void trimMemory(Context context, int level) {
        Glide.get(context).trimMemory(level);
    }

    @Override
    public void clearCache(Context context) {
        // Glide's onLowMemory empties its memory cache and bitmap pool; files in the disk cache
        // are kept.
        Glide.get(context).onLowMemory();
    }

    /**
     * Activity is checked before Context because every Activity is a Context; in the other order a
     * destroyed Activity would still get Glide.with(Context). Fragments are judged by their host
     * activity, so a detached fragment with a null activity gets null.
     */
    private RequestManager getRequestManager(Object thiz) {
        if (thiz != null) {
            if (thiz instanceof Activity) {
                Activity activity = (Activity) thiz;
                if (isActivityAlive(activity)) {
                    return Glide.with(activity);
                }
            } else if (thiz instanceof Fragment) {
                Fragment fragment = (Fragment) thiz;
                if (isActivityAlive(fragment.getActivity())) {
                    return Glide.with(fragment);
                }
            } else if (thiz instanceof androidx.fragment.app.Fragment) {
                androidx.fragment.app.Fragment fragment = (androidx.fragment.app.Fragment) thiz;
                if (isActivityAlive(fragment.getActivity())) {
                    return Glide.with(fragment);
                }
            } else if (thiz instanceof Context) {
                return Glide.with((Context) thiz);
            }
        }
        return null;
    }

    /**
     * isDestroyed exists only from API 17 on; on older devices only isFinishing is checked. A null
     * activity counts as not alive.
     */
    private boolean isActivityAlive(Activity activity) {
        if (activity != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                return false;
            }
            return !activity.isFinishing();
        }
        return false;
    }

    /**
     * The setters on a fresh RequestOptions change that instance and return it, so their results
     * are ignored on purpose. Null options give Glide's defaults.
     */
    @SuppressLint("CheckResult")
    private RequestOptions buildRequestOptions(ImageOptions options) {
        RequestOptions requestOptions = new RequestOptions();
        if (options != null) {
            requestOptions.skipMemoryCache(options.isSkipMemoryCache());
            requestOptions.diskCacheStrategy(options.isCacheOnDisk() ? DiskCacheStrategy.ALL : DiskCacheStrategy.NONE);
            // A positive resource id wins over the Drawable. For example, error 0 with an
            // errorDrawable set uses the Drawable, while error 5 with both set uses id 5; the same
            // rule holds for placeholder and fallback.
            if (options.getError() > 0) {
                requestOptions.error(options.getError());
            } else if (options.getErrorDrawable() != null) {
                requestOptions.error(options.getErrorDrawable());
            }
            if (options.getPlaceholder() > 0) {
                requestOptions.placeholder(options.getPlaceholder());
            } else if (options.getPlaceholderDrawable() != null) {
                requestOptions.placeholder(options.getPlaceholderDrawable());
            }
            if (options.getFallback() > 0) {
                requestOptions.fallback(options.getFallback());
            } else if (options.getFallbackDrawable() != null) {
                requestOptions.fallback(options.getFallbackDrawable());
            }
            List<Transformation<Bitmap>> list = new ArrayList<>();
            // A request keeps one bitmap transformation, so the crop goes into the same list, first,
            // and the corners are rounded on the cropped image.
            if (options.isCenterCrop()) {
                list.add(new CenterCrop());
            }
            if (options.getRadius() > 0) {
                list.add(new RoundedCornersTransformation(options.getRadius(), 0));
            }
            // An empty list is skipped so the request keeps Glide's default transformation;
            // otherwise the list is applied in order, crop then rounding.
            if (list.size() > 0) {
                requestOptions.transform(list.toArray(new Transformation[0]));
            }
            if (options.getSignature() != null) {
                // Putting the signature in the cache key means a changed signature string makes
                // Glide load again instead of using the cached image.
                requestOptions.signature(new ObjectKey(options.getSignature()));
            }
        }
        return requestOptions;
    }


    /**
     * The shared builder keeps any fields set before, and each call resets only these three.
     * placeHolder is unboxed to int, so it must not be null.
     */
    private ImageOptions placeholderOptions(Integer placeHolder) {
        if (this.optionsBuilder == null) {
            optionsBuilder = new ImageOptions.Builder();
        }
        return optionsBuilder
            .cacheOnDisk(true)
            .skipMemoryCache(false)
            .placeholder(placeHolder)
            .build();
    }
}
