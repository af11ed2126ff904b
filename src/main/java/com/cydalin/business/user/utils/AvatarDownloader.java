/*
 * Fetches a user's avatar image over the network with a Volley queue, saves it to that user's
 * avatar path, and tells the caller and any broadcast receivers. Instances can keep a
 * soft-reference cache keyed by avatar URL, so a repeat request for the same URL is answered
 * without a download until memory pressure clears the bitmap; the static downloadAvatar skips the
 * cache entirely. Both paths share one lazily created static request queue and write to
 * AvatarUtils.getAvatarDir. On success they send an intent with the USER_HEAD_ACTION action and
 * is_update set to true. Download failures are only logged: no listener is called and no broadcast
 * is sent.
 */
package com.cydalin.business.user.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.cydalin.business.user.bean.User;
import com.cydalin.common.util.FileUtils;
import com.cydalin.common.util.LogUtils;
import com.cydalin.main.AppContext;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Hashtable;
import java.util.Map;

public class AvatarDownloader {

    private static final String TAG = AvatarDownloader.class.getSimpleName();

    public static final String USER_HEAD_ACTION = "com.e1719.maa.view.left.LeftFragment";

    /**
     * Static, so all instances and the static downloadAvatar reuse one queue; it is built on the
     * first download from the application context.
     */
    private static RequestQueue queue;
    /**
     * Created only when caching is enabled and otherwise left null, which is why clearCache and
     * removeCache check for null; soft references let the system reclaim bitmaps under memory
     * pressure.
     */
    private Map<String, SoftReference<Bitmap>> avatarCache = null;
    private boolean isSaveToSD = true;
    private boolean isUsingCache = false;

    public AvatarDownloader(boolean isSaveToSD, boolean isUseCache) {
        this.isSaveToSD = isSaveToSD;
        isUsingCache = isUseCache;
        if(isUsingCache) {
            avatarCache = new Hashtable<String, SoftReference<Bitmap>>();
        }
    }

    /**
     * The default instance saves every download to storage and keeps no in-memory cache.
     */
    public AvatarDownloader() {
        this(true, false);
    }

    public void downloadAvatarUsingCache(final User user, final OnAvatarDownloadListener listener) {
        if (user == null) {
            LogUtils.e(TAG, "user is null");
            return;
        }
        LogUtils.d(TAG, "downloadAvatar:uri=" + user.avatar);
        if(isUsingCache) {
            SoftReference<Bitmap> softRef = avatarCache.get(user.avatar);
            if(softRef != null) {
                Bitmap bm = softRef.get();
                if(bm != null) {
                    LogUtils.d(TAG, "get avatar from cache");
                    notifyAvatarDownloaded(user.avatar, listener, bm);
                    return;
                }
                // A reference whose bitmap was reclaimed is dropped so the map keeps no empty
                // entries, then the code falls through to a fresh download.
                avatarCache.remove(user.avatar);
            }

        }
        try {
            if (queue == null) {
                queue = Volley.newRequestQueue(AppContext.getInstance().getApplication());
            }

            // A width and height of 0 ask Volley to decode the image at full size, and ARGB_8888
            // keeps four bytes per pixel.
            ImageRequest request = new ImageRequest(user.avatar, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap bm) {
                    LogUtils.d(TAG, "onResponse:download avatar success!");
                    try {
                        if(isSaveToSD) {
                            FileUtils.saveBitmapToSd(bm, new File(AvatarUtils.getAvatarDir(user.user_id)).getPath());
                        }
                        if(isUsingCache) {
                            LogUtils.d(TAG, "put avatar to cache");
                            avatarCache.put(user.avatar, new SoftReference<Bitmap>(bm));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        // Runs in finally, so the listener and the broadcast still fire when
                        // saving or caching throws.
                        notifyAvatarDownloaded(user.avatar, listener, bm);
                    }
                }
            }, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.d(TAG, "onErrorResponse:download avatar failed!");
                }
            });
            // Turns off Volley's own response cache, so each call that misses the soft cache goes
            // to the network.
            request.setShouldCache(false);
            queue.add(request);
        } catch (Exception ex) {
            LogUtils.e(TAG, "downloadAvatar error:" + Log.getStackTraceString(ex));
        }
    }

    public static void downloadAvatar(final User user, final OnAvatarDownloadListener listener) {
        if (user == null) {
            LogUtils.e(TAG, "user is null");
            return;
        }
        LogUtils.d(TAG, "downloadAvatar...");
        try {
            if (queue == null) {
                queue = Volley.newRequestQueue(AppContext.getInstance().getApplication());
            }

            ImageRequest request = new ImageRequest(user.avatar, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap bm) {
                    LogUtils.d(TAG, "onResponse:download avatar success!");
                    try {
                        LogUtils.d(TAG, "onResponse:save avatar!");
                        boolean isSaved = FileUtils.saveBitmapToSd(bm, new File(AvatarUtils.getAvatarDir(user.user_id)).getPath());

                        // Here the listener gets a null URI and is called only when the save
                        // reports success, unlike the instance path, which notifies whether or not
                        // the save succeeds.
                        if (listener != null) {
                            if (isSaved) {
                                listener.onDownload(bm, null);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        Intent intent = new Intent(USER_HEAD_ACTION);
                        intent.putExtra("is_update", true);
                        AppContext.getInstance().getApplication().sendBroadcast(intent);
                    }
                }
            }, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.d(TAG, "onErrorResponse:download avatar failed!");
                }
            });
            request.setShouldCache(false);
            queue.add(request);
        } catch (Exception ex) {
            LogUtils.e(TAG, "downloadAvatar error:" + Log.getStackTraceString(ex));
        }
    }

    /**
     * The listener receives the bitmap with its source URL; the broadcast is sent even when no
     * listener is given.
     */
    private void notifyAvatarDownloaded(String uri, OnAvatarDownloadListener listener, Bitmap bm) {
        if (listener != null) {
            listener.onDownload(bm, uri);
        }

        Intent intent = new Intent(USER_HEAD_ACTION);
        intent.putExtra("is_update", true);
        AppContext.getInstance().getApplication().sendBroadcast(intent);
    }

    public void clearCache() {
        if(avatarCache != null) {
            avatarCache.clear();
        }
    }

    public void removeCache(String uri) {
        if(avatarCache != null) {
            avatarCache.remove(uri);
        }
    }
}
