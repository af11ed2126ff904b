/*
 * Loads one image for a media item into a VideoMediaView and offers save, share and face-mark
 * actions on the decoded bitmap. load picks a source from the item's type: type 4 goes through the
 * cloud (a direct http URL, or a signed URL from requestUrl), type 2 fetches a file from the IPC
 * device and then decodes it as a local file, and any other type decodes a local path. Successful
 * paths end in onBitmapLoaded, which stores the bitmap that onShare, onDownload and onMark read
 * later. onResume starts a load only while the loaded flag is still false, and each path decides
 * itself whether to set that flag.
 */
package com.cydalin.ui.media.presenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.cydalin.business.albumplayer.bean.MediaData;
import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.third.share.bean.ShareParams;
import com.cydalin.spotmau.util.UserSettings;
import com.cydalin.ui.facerecog.activity.FaceSignActivity;
import com.cydalin.ui.media.view.PlayableSource;
import com.cydalin.ui.media.view.VideoMediaView;
import com.cydalin.ui.share.ShareListFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * description：图片媒体数据类
 */
public class ImageMediaPresenter2 extends MediaBasePresenter implements PlayableSource {

    /**
     * Decoded image, null until a load succeeds; onShare and onDownload treat null as still
     * downloading, while onMark passes it on as it is.
     */
    private Bitmap bitmap;
    /**
     * Bound to the main looper, so device callbacks can be moved onto the main thread before they
     * touch the view.
     */
    private Handler handler;
    /**
     * Once a load path sets this, onResume stops calling load; branches that leave it false are
     * retried on the next resume.
     */
    private boolean loaded = false;

    public ImageMediaPresenter2(VideoMediaView view, MediaData mediaData) {
        super(view, mediaData);
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Called after a bitmap is stored so the view resets its display; does nothing unless the view
     * is a VideoMediaView.
     */
    private void refreshView() {
        if (view != null && view instanceof VideoMediaView) {
            VideoMediaView videoMediaView = (VideoMediaView) view;
            videoMediaView.reset();
        }
    }

    public void load() {
        // Expired items show status 3 and skip loading without setting loaded, so every resume
        // repeats this check.
        if (mediaData.isOutDate()) {
            showError(3);
            return;
        }
        showLoading();
        // Example: type 4 with a non-http key goes through requestUrl, type 2 asks the device, and
        // any other type, including 0, is read as a local file path.
        switch (mediaData.getType()) {
            case 4:
                loadFromUrl(mediaData.getSourceUrl());
                break;
            case 2:
                loadFromDevice(mediaData.getSourceUrl());
                break;
            default:
                loadLocalImage(mediaData.getSourceUrl());
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before a load has been marked done, the play icon, controls and loading indicator are
        // hidden and then load runs.
        if (!loaded) {
            setPlayIconVisible(false);
            setControlsVisible(false);
            setLoadingVisible(false);
            load();
        }
    }

    @Override
    public void onShare() {
        // Only type 4 items can be shared; other types return without doing anything.
        if (mediaData.getType() == 4) {
            if (bitmap != null) {
                // saveBitmap writes synchronously and calls back on this thread, so the share
                // dialog is built right after the write.
                saveBitmap(bitmap, new ResultCallback<String>() {
                    @Override
                    public void onResultCallback(int statusCode, String s) {
                        if (200 == statusCode) {
                            // s is the saved file path; the item title is the share title and the
                            // text is empty.
                            ShareParams shareParams = ShareParams.createImageShareParams(mediaData.getTitle(), "", s);
                            ArrayList<Integer> shareTypes = new ArrayList<>();
                            // Share types 0 and 2 are the only ones offered.
                            shareTypes.add(0);
                            shareTypes.add(2);
                            ShareListFragment shareListFragment = ShareListFragment.newInstance(getContext(), shareParams, shareTypes);
                            // getContext must be a FragmentActivity here, otherwise the cast
                            // throws ClassCastException.
                            shareListFragment.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "share");
                        } else {
                            showPlayState(R.string.album_media_share_failed);
                        }
                    }
                });
            } else {
                // No bitmap yet, so the user sees the downloading string instead of a share sheet.
                showPlayState(R.string.album_downloading);
            }
        }
    }

    @Override
    public void onMark() {
        super.onMark();
        // bitmap is still null if no load has finished yet.
        Intent intent = FaceSignActivity.createIntent(getContext(), bitmap);
        getContext().startActivity(intent);
    }

    /**
     * 从云端请求图片url
     */
    private void loadFromUrl(final String url) {
        if (!TextUtils.isEmpty(url)) {
            // The token is appended after "&", so the http URL is expected to already carry a
            // query string.
            if (url.startsWith("http")) {
                loadFromHttpUrl(url + "&user_token=" + UserSettings.getUserToken());
                // loaded is set before the image arrives, so a failed http load is not retried on
                // resume.
                loaded = true;
            } else {
                // Other non-empty values are treated as keys that requestUrl turns into a signed
                // URL; loaded is set only on status 200, so a failed signing request is retried on
                // the next resume.
                requestUrl(url, new ResultCallback<String>() {
                    @Override
                    public void onResultCallback(int statusCode, String s) {
                        if (200 == statusCode) {
                            loadFromHttpUrl(s);
                            loaded = true;
                        } else {
                            showError(2);
                        }
                    }
                });
            }
        } else {
            // An empty URL shows status 2 and is marked loaded, so it is not retried.
            showError(2);
            loaded = true;
        }
    }

    /**
     * 加载本地图片
     */
    private void loadLocalImage(final String file) {
        // An empty path shows status 0; loaded is set in both branches, so local loads are never
        // retried on resume.
        if (!TextUtils.isEmpty(file)) {
            decodeLocalFile(file);
        } else {
            showError(0);
        }
        loaded = true;
    }

    /**
     * 显示错误状态
     */
    private void showError(final int errorType) {
        // The error code reaches VideoMediaView.showStatus unchanged; it is ignored for other view
        // types.
        if (view != null && view instanceof VideoMediaView) {
            VideoMediaView videoMediaView = (VideoMediaView) view;
            videoMediaView.showStatus(errorType);
        }
    }

    /**
     * 显示加载状态
     */
    private void showLoading() {
        if (view != null && view instanceof VideoMediaView) {
            VideoMediaView videoMediaView = (VideoMediaView) view;
            videoMediaView.showLoading();
        }
    }

    /**
     * 加载本地文件
     */
    private void decodeLocalFile(final String localFile) {
        // The view decodes the file; status 200 stores the bitmap and resets the view, and any
        // other status shows status 0.
        if (view != null && view instanceof VideoMediaView) {
            VideoMediaView videoMediaView = (VideoMediaView) view;
            videoMediaView.loadImage(localFile, new ResultCallback<Bitmap>() {
                @Override
                public void onResultCallback(int statusCode, Bitmap bitmap) {
                    if (statusCode == 200) {
                        onBitmapLoaded(bitmap);
                        refreshView();
                    } else {
                        showError(0);
                    }
                }
            });
        }
    }

    @Override
    public void onDownload() {
        // Same gate as onShare: only type 4 items with a decoded bitmap are saved, and the result
        // is shown as a play-state string.
        if (mediaData.getType() == 4) {
            if (bitmap != null) {
                saveBitmap(bitmap, new ResultCallback<String>() {
                    @Override
                    public void onResultCallback(int statusCode, String s) {
                        if (200 == statusCode) {
                            showPlayState(R.string.album_download_success);
                        } else {
                            showPlayState(R.string.album_download_failed);
                        }
                    }
                });
            } else {
                showPlayState(R.string.album_downloading);
            }
        }
    }

    /**
     * 保存bitmap到本地并扫描
     */
    private void saveBitmap(Bitmap bitmap, final ResultCallback<String> callback) {
        // saved starts true, so a file already at the target path counts as success and is not
        // rewritten.
        boolean saved = true;
        // Target is DCIM/Media on external storage plus a file name taken from the source URL.
        String fullPath = getLocalPath(mediaData.getSourceUrl());
        File file = new File(fullPath);
        if (!file.exists()) {
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                // JPEG at quality 100; any exception while opening or writing sets saved to false.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
                outputStream.close();
            } catch (Exception e) {
                saved = false;
            }
            if (saved) {
                // Only a newly written file is scanned, so it shows up in the gallery.
                scanMedia(fullPath);
            }
        }
        if (callback != null) {
            // The callback gets 200 with the path, or -1 with null.
            if (saved)
                callback.onResultCallback(200, fullPath);
            else
                callback.onResultCallback(-1, null);
        }
    }

    /**
     * bitmap解码完成后回调
     */
    private void onBitmapLoaded(Bitmap bitmap) {
        // Stores the bitmap for share, download and mark, then passes true to the play icon,
        // controls and loading setters.
        this.bitmap = bitmap;
        setPlayIconVisible(true);
        setControlsVisible(true);
        setLoadingVisible(true);
    }

    /**
     * 从url加载图片
     */
    private void loadFromHttpUrl(final String httpUrl) {
        if (view != null && view instanceof VideoMediaView) {
            VideoMediaView videoMediaView = (VideoMediaView) view;
            // Status 200 stores the image; 1009 splits on data type (1 shows status 1, others
            // status 0); any other status shows 2.
            videoMediaView.loadThumbnail(httpUrl, new ResultCallback<Bitmap>() {
                @Override
                public void onResultCallback(int statusCode, Bitmap bitmap) {
                    if (statusCode == 200) {
                        onBitmapLoaded(bitmap);
                        refreshView();
                    } else if (statusCode == 1009) {
                        if (mediaData.getDataType() == 1) {
                            showError(1);
                        } else {
                            showError(0);
                        }
                    } else {
                        showError(2);
                    }
                }
            });
        }
    }

    /**
     * 从设备加载url
     */
    private void loadFromDevice(String url) {
        // The device answers with a string that is treated as a local path and decoded through
        // loadLocalImage.
        if (ipcDevice != null) {
            ipcDevice.loadImage(url, new ResultCallback<String>() {
                @Override
                public void onResultCallback(final int statusCode, final String s) {
                    // The result is posted to the main looper, so the view work and the loaded
                    // update run on the main thread whatever thread the device calls back on.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (200 == statusCode) {
                                // Success sets loaded through loadLocalImage; failure shows status
                                // 0 without setting it, so the next resume tries again.
                                loadLocalImage(s);
                            } else {
                                showError(0);
                            }
                        }
                    });
                }
            });
        } else {
            // Without a device the item cannot load, so it is marked loaded to stop retries.
            showError(0);
            loaded = true;
        }
    }
}
