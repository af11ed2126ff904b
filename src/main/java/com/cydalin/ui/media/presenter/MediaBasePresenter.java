/*
 * Base class for media presenters: it holds the MediaData item, the view and, when the item's
 * device id resolves through DeviceCenter to an IPCPlayer, that device. It passes visibility,
 * play-state and context calls on to the view, each doing nothing when the view is null. It also
 * supplies shared helpers for signed-URL requests, the local save path and media scanning.
 * deleteMedia picks by item type between deleting a local file, a device request and a cloud
 * record delete, and hands the caller's callback to the chosen route. The lifecycle methods only
 * log; subclasses override them and call super.
 */
package com.cydalin.ui.media.presenter;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.cydalin.business.albumplayer.bean.MediaData;
import com.cydalin.business.visitor.bean.DeleteRecordsRequest;
import com.cydalin.business.visitor.cloud.VisitorCloudManager;
import com.cydalin.business.visitor.download.FileDownloadManager;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.coredev.coap.payload.CapacityRes;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.dev.ipc.device.IPCPlayer;
import com.cydalin.spotmau.util.UserSettings;
import com.cydalin.ui.media.view.IpcProvider;
import com.cydalin.ui.media.view.MediaView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * description：媒体数据实现类基类
 */
public abstract class MediaBasePresenter implements IpcProvider, MediaView {

    /**
     * The media item; the constructor reads it at once, so it must not be null.
     */
    protected MediaData mediaData;
    /**
     * May be null; every forwarding method checks it first.
     */
    protected MediaView view;
    /**
     * Null when the item has no device id or the device found is not an IPCPlayer.
     */
    protected IPCPlayer ipcDevice;

    public MediaBasePresenter(MediaView view, MediaData mediaData) {
        this.view = view;
        this.mediaData = mediaData;
        // Only items with a device id look up a device, and the result is kept only if it is an
        // IPCPlayer.
        if (!TextUtils.isEmpty(mediaData.getDevId())) {
            DeviceBase deviceBase = DeviceCenter.getInstance().getDevice(mediaData.getDevId());
            if (deviceBase instanceof IPCPlayer)
                ipcDevice = (IPCPlayer) deviceBase;
        }
    }

    /**
     * 删除媒体记录
     */
    private void deleteRecord(ResultCallback<Boolean> callback) {
        // Builds a request for a single record (the item's id under its device, with the current
        // user token) and passes the callback straight to the cloud manager.
        DeleteRecordsRequest request = new DeleteRecordsRequest();
        request.device_id = mediaData.getDevId();
        request.user_token = UserSettings.getUserToken();
        List<String> ids = new ArrayList<String>();
        ids.add(mediaData.getId());
        request.record_ids = ids;
        VisitorCloudManager.deleteVisitorRecords(request, callback);
    }

    /**
     * 从设备删除媒体文件
     */
    private void downloadFromDevice(final ResultCallback<Boolean> callback) {
        // Sends the source URL to the device and reports true only for status 200, passing the raw
        // status along; without a device it reports 1003 with false.
        if (ipcDevice != null) {
            ipcDevice.reqDeviceInfos(new String[]{mediaData.getSourceUrl()}, new ResultCallback<CapacityRes>() {
                @Override
                public void onResultCallback(int statusCode, CapacityRes capacityRes) {
                    if (callback != null)
                        callback.onResultCallback(statusCode, 200 == statusCode);
                }
            });
        } else {
            if (callback != null) {
                callback.onResultCallback(1003, false);
            }
        }
    }

    /**
     * 删除本地文件
     */
    private void deleteLocalFile(ResultCallback<Boolean> callback) {
        // A missing file counts as deleted: result stays true and the callback gets 200 with true;
        // otherwise it gets File.delete's result.
        File file = new File(mediaData.getSourceUrl());
        boolean result = true;
        if (file.exists()) {
            result = file.delete();
        }
        if (callback != null)
            callback.onResultCallback(200, result);
    }

    /**
     * 删除媒体资源
     */
    public void deleteMedia(ResultCallback<Boolean> callback) {
        // Types 0 and 1 are local files, 2 and 3 live on the device, 4 and 5 are cloud records;
        // for example type 3 goes to downloadFromDevice, and an unknown type gets 1001 with false.
        int type = mediaData.getType();
        if (type == 0 || type == 1) {
            deleteLocalFile(callback);
        } else if (type == 2 || type == 3) {
            downloadFromDevice(callback);
        } else if (type == 4 || type == 5) {
            deleteRecord(callback);
        } else {
            if (callback != null)
                callback.onResultCallback(1001, false);
        }
    }

    public void onDestroy() {
        SpLogger.logDebug("MediaBasePresenter", mediaData.getTitle() + "onDestroy");
    }

    public void onPause() {
        SpLogger.logDebug("MediaBasePresenter", mediaData.getTitle() + "onPause");
    }

    public void onResume() {
        SpLogger.logDebug("MediaBasePresenter", mediaData.getTitle() + "onResume");
    }

    public void onDownload() {
    }

    public void onShare() {
    }

    public void onMark() {
        // Reports a usage event with count 1 and the item's device id; subclasses call this before
        // opening the marking screen.
        UsageReporter.reportAppBehavior("yxc", "yxc-xiangqing", "yxc-xiangqing-biaoji", 1, mediaData.getDevId());
    }

    @Override
    public void setPlayIconVisible(boolean visible) {
        if (view != null)
            view.setPlayIconVisible(visible);
    }

    @Override
    public Context getContext() {
        // Null when no view is attached, and callers that build intents or toasts need a context.
        return view != null ? view.getContext() : null;
    }

    protected void requestUrl(String url, final ResultCallback<String> callback) {
        // Status and signed URL are forwarded unchanged; with a null callback the result is
        // dropped.
        VisitorCloudManager.getSignUrl(url, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int statusCode, String s) {
                if (callback != null)
                    callback.onResultCallback(statusCode, s);
            }
        });
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        if (view != null)
            view.setLoadingVisible(visible);
    }

    public long getCreateTime() {
        return mediaData.getCreateTime();
    }

    public String getId() {
        return mediaData.getId();
    }

    protected String getLocalPath(final String path) {
        // mkdir creates only the Media folder itself, so the DCIM directory must already exist.
        String dir = Environment.getExternalStorageDirectory() + File.separator
                + Environment.DIRECTORY_DCIM + File.separator + "Media";
        File dirFile = new File(dir);
        if (!dirFile.exists())
            dirFile.mkdir();
        // Example: if the name taken from the URL is a.jpg, the result ends with DCIM/Media/a.jpg.
        String name = FileDownloadManager.getInstance().getFileNameFromUrl(path);
        return dir + File.separator + name;
    }

    @Override
    public void setControlsVisible(boolean visible) {
        if (view != null)
            view.setControlsVisible(visible);
    }

    /**
     * 扫描媒体文件，以便在相册显示出来
     */
    protected void scanMedia(final String path) {
        // No MIME types and no completion listener are passed; the context comes from the view.
        MediaScannerConnection.scanFile(getContext(), new String[]{path}, null, null);
    }

    @Override
    public void showPlayState(final int stringId) {
        if (view != null)
            view.showPlayState(stringId);
    }

    /**
     * Shows a short toast with the text, when a view (and so a context) is attached.
     */
    protected void showToastResource(int resId) {
        Context context = getContext();
        if (context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public BaseIPC getIpc() {
        // Returns the device found in the constructor, which may be null.
        return ipcDevice;
    }
}
