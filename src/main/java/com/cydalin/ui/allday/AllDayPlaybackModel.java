/*
 * Supplies the all-day playback screen with data: it fetches a day's records through
 * VisitorCloudManager, loads cover bitmaps through ImageLoader, and queues video downloads on a
 * VideoCachePolicy built with the main handler from MainHandlerProvider. An image or video field
 * that is empty or not an "http" URL is first exchanged for a signed URL, and only an "http"
 * result goes further. Callers receive bitmap results as code 200 on success, 1009 when the load
 * failed with FileNotFoundException, and -1 otherwise. Video outcomes go to the CacheCallback
 * registered through setPlaybackListener.
 */
package com.cydalin.ui.allday;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.cydalin.business.visitor.bean.CloudVisitorRecord;
import com.cydalin.business.visitor.bean.GetCloudVisitorRecordRequest;
import com.cydalin.business.visitor.cloud.VisitorCloudManager;
import com.cydalin.business.visitor.download.FileDownloadManager;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.NetworkUtil;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.callback.ImageResultListener;
import com.cydalin.spotmau.exception.HttpStatusChecker;
import com.cydalin.spotmau.util.UserSettings;
import com.cydalin.ui.MainHandlerProvider;
import com.cydalin.ui.allday.callback.CacheCallback;

import java.io.FileNotFoundException;
import java.util.List;

public class AllDayPlaybackModel extends MainHandlerProvider {

    private VideoCachePolicy loader = new VideoCachePolicy(getMainHandler());

    /**
     * Clears the download tasks queued on the cache policy. The presenter calls this when its view
     * is detached.
     */
    public void cancelLoading() {
        loader.clearTasks();
    }

    private void loadBitmap(Context context, String url, final ResultCallback<Bitmap> callback) {
        ImageLoader.load(context, url, null, null, new ImageResultListener<Bitmap>() {
            @Override
            public void onFailure(Object key, Throwable e, String msg) {
                if (callback != null) {
                    // FileNotFoundException maps to 1009, which the presenter treats as a missing
                    // file. Any other failure, including a null throwable, gives -1.
                    if (e != null && e instanceof FileNotFoundException) {
                        callback.onResultCallback(1009, null);
                    } else {
                        callback.onResultCallback(-1, null);
                    }
                }
            }

            @Override
            public void onSuccess(Object key, Bitmap response) {
                if (callback != null) {
                    callback.onResultCallback(200, response);
                }
            }
        });
    }

    public void fetchRecords(GetCloudVisitorRecordRequest request, final ResultCallback<List<CloudVisitorRecord>> callback) {
        // Writes the current user token into the caller's request object before sending it, so the
        // request is changed in place.
        request.user_token = UserSettings.getUserToken();
        VisitorCloudManager.getVisitorRecords(request, callback);
    }

    public boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }

    public void setPlaybackListener(CacheCallback callback) {
        loader.setCallback(callback);
    }

    public void loadVideo(final String recordId, final String url, final boolean highPriority) {
        // An empty or non-"http" url is resolved to a signed URL first. The recursive call can
        // only reach the else branch, because the resolved value must start with "http", so it
        // recurses at most once.
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            resolveImageUrl(url, new ResultCallback<String>() {
                @Override
                public void onResultCallback(int resultCode, String response) {
                    if (200 == resultCode && !TextUtils.isEmpty(response) && response.startsWith("http")) {
                        loadVideo(recordId, response, highPriority);
                    } else {
                        // A failed or non-"http" resolution is reported as error -1 for this
                        // record, and only when a playback listener has been set.
                        if (loader.getCallback() != null) {
                            loader.getCallback().onError(recordId, -1);
                        }
                    }
                }
            });
        } else {
            loader.addTask(recordId, url, highPriority);
        }
    }

    public boolean isVideoCached(String video) {
        // Maps the remote video URL to its local download path and reports whether that file has
        // already been downloaded.
        String path = FileDownloadManager.getInstance().getLocalPath(video);
        return FileDownloadManager.getInstance().isDownloaded(path);
    }

    public void loadCover(final Context context, String url, final ResultCallback<Bitmap> callback) {
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            resolveImageUrl(url, new ResultCallback<String>() {
                @Override
                public void onResultCallback(int resultCode, String response) {
                    if (callback != null) {
                        // Success here is judged by HttpStatusChecker rather than a literal 200. A
                        // failed resolution is always reported as -1, never as 1009.
                        if (HttpStatusChecker.isSuccess(resultCode) && !TextUtils.isEmpty(response) && response.startsWith("http")) {
                            loadBitmap(context, response, callback);
                        } else {
                            callback.onResultCallback(-1, null);
                        }
                    }
                }
            });
        } else {
            loadBitmap(context, url, callback);
        }
    }

    /**
     * Forwards the signing result unchanged and tolerates a null callback.
     */
    private void resolveImageUrl(String url, final ResultCallback<String> callback) {
        VisitorCloudManager.getSignUrl(url, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int resultCode, String response) {
                if (callback != null) {
                    callback.onResultCallback(resultCode, response);
                }
            }
        });
    }
}
