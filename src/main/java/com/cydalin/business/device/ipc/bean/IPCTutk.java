/*
 * Models a network camera as a Device: it wraps a TutkCamera, drives live viewing, snapshots and
 * device IO control requests, and keeps the camera's id and password in step with the cloud and
 * the local database. Viewing follows the PlayStatus path Idle, Preparing, Ready, Playing:
 * startIPCMonitor moves to Preparing and runs the shared PlayRunnable, playMonitor connects and
 * starts the show before Ready, and receiveIPCPlaying promotes Ready to Playing on the main
 * thread. Listeners and attached monitors are held only through weak references. Secure data comes
 * from the local database first and from cloud request 107 otherwise, and init must receive a
 * camera before any camera call does anything. Static helpers build snapshot paths and decode the
 * byte payloads the device returns.
 */
package com.cydalin.business.device.ipc.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.tutk.IOTC.AVIOCTRLDEFs.SAvEvent;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlFormatExtStorageReq;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlGetRecordReq;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlListEventReq;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlSetRecordReq;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlTimeZoneExt;
import com.tutk.IOTC.AVIOCTRLDEFs.STimeDay;
import com.tutk.IOTC.CameraListener;
import com.tutk.IOTC.IMonitor;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.TutkCamera;
import com.tutk.IOTC.TutkCamera.TutkCameraListener;
import com.cydalin.business.device.ipc.IPCSettingData;
import com.cydalin.business.device.ipc.impl.IPCServiceImpl;
import com.cydalin.business.device.ipc.api.IPCListener;
import com.cydalin.business.device.ipc.api.IPCService;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.business.product.bean.ProductType;
import com.cydalin.business.user.UserManager;
import com.cydalin.business.user.utils.TokenUtils;
import com.cydalin.business.user.bean.User;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.BitmapUtils;
import com.cydalin.common.util.JsonParser;
import com.cydalin.common.util.ListUtils;
import com.cydalin.common.util.Logger;
import com.cydalin.core.command.bean.ResPayload;
import com.cydalin.core.db.bean.DBDevice;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.core.hal.bean.ExtendData;
import com.cydalin.core.hal.bean.SecureData;
import com.cydalin.core.net.CloudAPI;
import com.cydalin.core.net.volleyframe.OnResultCallback;
import com.cydalin.main.AppContext;
import com.cydalin.main.AppPaths;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A camera-type Device that is also the camera's CameraListener and TutkCameraListener, so
 * connection, playing and snapshot callbacks arrive here.
 */
public class IPCTutk extends Device implements CameraListener, TutkCameraListener {

    /**
     * 存储类型
     */
    public enum StorageType {
        /**
         * Each constant keeps its integer in code.
         */
        AVIOTC_FORMAT_STORAGETYPE_SDCARD_SLOT(0), AVIOTC_FORMAT_STORAGETYPE_INTERNAL_FLASH(1);

        public final int code;

        private StorageType(int code) {
            this.code = code;
        }
    }

    public enum QualityLevel {
        /**
         * 未知
         */
        AVIOCTRL_QUALITY_UNKNOWN(0),
        /**
         * 最高
         */
        AVIOCTRL_QUALITY_MAX(0x01),
        /**
         * 高
         */
        AVIOCTRL_QUALITY_HIGH(0x02),
        /**
         * 中
         */
        AVIOCTRL_QUALITY_MIDDLE(0x03),
        /**
         * 低
         */
        AVIOCTRL_QUALITY_LOW(0x04),
        /**
         * 最低
         */
        AVIOCTRL_QUALITY_MIN(0x05);

        public final int code;

        private QualityLevel(int level) {
            this.code = level;
        }

        /**
         * Maps a raw level to a constant; 0 and any value outside 1 to 5 give
         * AVIOCTRL_QUALITY_UNKNOWN, so valueOf(7) returns UNKNOWN. This overload takes an int and
         * sits beside the enum's own valueOf(String).
         */
        public static QualityLevel valueOf(int level) {
            switch (level) {
                case 1:
                    return AVIOCTRL_QUALITY_MAX;
                case 2:
                    return AVIOCTRL_QUALITY_HIGH;
                case 3:
                    return AVIOCTRL_QUALITY_MIDDLE;
                case 4:
                    return AVIOCTRL_QUALITY_LOW;
                case 5:
                    return AVIOCTRL_QUALITY_MIN;
                case 0:
                default:
                    return AVIOCTRL_QUALITY_UNKNOWN;
            }
        }
    }

    public enum AutoRecordType {
        AVIOTC_RECORDTYPE_OFF(0x00),
        AVIOTC_RECORDTYPE_FULLTIME(0x01),
        AVIOTC_RECORDTYPE_ALARM(0x02),
        AVIOTC_RECORDTYPE_MANUAL(0x03);

        public final int code;

        private AutoRecordType(int type) {
            this.code = type;
        }

        /**
         * Maps a raw record type to a constant; any value outside 0 to 3 falls back to
         * AVIOTC_RECORDTYPE_OFF, the same result as 0.
         */
        public static AutoRecordType valueOf(int type) {
            switch (type) {
                case 0:
                    return AVIOTC_RECORDTYPE_OFF;
                case 1:
                    return AVIOTC_RECORDTYPE_FULLTIME;
                case 2:
                    return AVIOTC_RECORDTYPE_ALARM;
                case 3:
                    return AVIOTC_RECORDTYPE_MANUAL;
                default:
                    return AVIOTC_RECORDTYPE_OFF;
            }
        }
    }

    /**
     * Idle goes to Preparing in startIPCMonitor, to Ready in PlayRunnable.playInternal and to
     * Playing in receiveIPCPlaying; stopIPCMonitor, resetPlayStatus and some connection states
     * bring it back to Idle.
     */
    public enum PlayStatus {Idle, Preparing, Ready, Playing}

    private static final String TAG = "IPCTutk";
    /**
     * Timestamped snapshots go under this folder in a subfolder named by the device id.
     */
    private static final String SNAPSHOT_FOLDER = "/ipc/snapshot";
    /**
     * Holds one header image per device, named by the device id, which each new header snapshot
     * overwrites.
     */
    private static final String SNAPSHOT_HEAD_FOLDER = "/ipc/snapshot/tempHead";
    /**
     * 用于以快照命名
     */
    private static final String SNAPSHOT_TIME_FORMAT = "yyyy-MM-dd-HH-mm-ss";

    /**
     * Stays null until init receives a camera; nearly every camera method logs and returns when it
     * is null.
     */
    public TutkCamera camera;

    public TutkInfo info;

    PlayStatus playStatus = PlayStatus.Idle;

    /**
     * Serialised by getExtraData and replaced by setExtraData and readLocalData.
     */
    public IPCSettingData settingData = new IPCSettingData();

    /**
     * 主线程handler
     */
    private Handler handlerMain = new Handler(Looper.getMainLooper());

    /**
     * A single instance is reused for every play request, so a newer startIPCMonitor call
     * overwrites the monitor and options of a request still waiting to run.
     */
    private PlayRunnable runnablePlay = new PlayRunnable();

    /**
     * Set before each file snapshot so OnSnapshotComplete knows which file to scan; a second
     * snapshot started before the first completes replaces it.
     */
    private String lastSnapshotPath;

    /**
     * Weak references, so a listener that nobody else holds stops receiving calls; cleared entries
     * are skipped when notifying but left in the list.
     */
    private ArrayList<WeakReference<IPCListener>> ipcListeners = new ArrayList<WeakReference<IPCListener>>(2);

    /**
     * Monitors that have joined the current playback; an entry keeps a monitor from being attached
     * twice.
     */
    ArrayList<WeakReference<IMonitor>> attachedMonitors = new ArrayList<WeakReference<IMonitor>>();

    IPCService ipcService = new IPCServiceImpl();

    public IPCTutk(String id) {
        super(id, ProductType.IPCNeo.id);
    }

    /**
     * Calls each live listener on the calling thread, unlike snapshot notifications, which are
     * posted to the main thread.
     */
    private void notifyPlayStatusChanged() {
        for (int i = 0; i < ipcListeners.size(); i++) {
            IPCListener res = ipcListeners.get(i).get();
            if (res != null) {
                res.onPlayStatusChanged(playStatus);
            }
        }
    }

    /**
     * Posts one callback per live listener to the main thread, so it may be called from a scanner
     * or worker thread.
     */
    final void notifySnapshotCompleted(final String snapshotPath) {
        for (int i = 0; i < ipcListeners.size(); i++) {
            final IPCListener res = ipcListeners.get(i).get();
            if (res != null) {
                handlerMain.post(new Runnable() {
                    @Override
                    public void run() {
                        res.onSnapshotCompleted(IPCTutk.this, snapshotPath);
                    }
                });
            }
        }
    }

    /**
     * Does nothing when the status is unchanged, so listeners hear only real transitions.
     */
    final void setPlayStatus(PlayStatus ps) {
        if (!playStatus.equals(ps)) {
            if (null != camera) {
                Logger.d(TAG, "ipc#" + camera.getUID() + "--stat--" + ps);
            }
            playStatus = ps;
            notifyPlayStatusChanged();
        }
    }

    private void setPlayStatusOnMainThread(final PlayStatus ps) {
        handlerMain.post(new Runnable() {
            @Override
            public void run() {
                setPlayStatus(ps);
            }
        });
    }

    /**
     * Builds the unbind request with the device id alone, or with the camera's id and password
     * too, then sends it through ipcService. Code 1004 resends with times raised by one; once
     * times passes 1 the callback gets 1000 and false, so at most two requests go out.
     */
    final void unbindIPCInternal(final int times, final boolean onlyDeviceId,
            final ResultCallback<Boolean> callback) {

        IPCDevUnBindReq req = null;
        if (onlyDeviceId) {
            req = new IPCDevUnBindReq(id);
        } else {
            // Without a camera id the call ends with 1001 before any request or retry check.
            if (camera == null || TextUtils.isEmpty(camera.getUID())) {
                callback.onResultCallback(1001, false);
                return;
            } else {
                req = new IPCDevUnBindReq(id, camera.getUID(), camera.getPassword());
            }
        }

        Logger.d(TAG, "unbind ipc req#" + id + "-" + times);
        if (times > 1) {
            callback.onResultCallback(1000, false);
            return;
        }

        ipcService.request("unbind ipc", req, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int errShould, Boolean res) {
                Logger.d(TAG, "unbind ipc res#" + id + "-" + errShould);
                if (null == callback) {
                    return;
                }
                switch (errShould) {
                    // On success the device is removed from DeviceCenter and deleted from the
                    // local database before the caller hears true.
                    case 200:
                        DeviceCenter.getInstance().removeDeviceMonitorable(id);
                        DeviceCenter.getInstance().removeDevice(id);

                        DBDevice.getInstance().deleteById(id);
                        callback.onResultCallback(errShould, true);
                        break;

                    case 1004:
                        // 重试解绑
                        unbindIPCInternal(times + 1, onlyDeviceId, callback);
                        break;

                    // Any other code reaches the caller with a null result.
                    default:
                        callback.onResultCallback(errShould, null);
                        break;
                }
            }
        });
    }

    /**
     * Completion callback for a file snapshot: the file at lastSnapshotPath is handed to the media
     * scanner, and listeners hear about it only once the scan finishes.
     */
    @Override
    public void OnSnapshotComplete() {
        if (!TextUtils.isEmpty(lastSnapshotPath)) {
            // Copied into a final local so the scan callback reports this path even if
            // lastSnapshotPath changes meanwhile.
            final String path = lastSnapshotPath;
            MediaScannerConnection.scanFile(AppContext.getInstance().getContext(),
                    new String[] {path},
                    new String[] {"image/*"},
                    new MediaScannerConnection.OnScanCompletedListener() {

                        @Override
                        public void onScanCompleted(String scannedPath, Uri uri) {
                            Logger.d(TAG, "Scanned " + scannedPath + ":" + uri);
                            notifySnapshotCompleted(path);
                        }
                    }
            );
        }
    }

    /**
     * Adds the listener only when ListUtils.indexOf finds no existing entry for it, so duplicates
     * are ignored; null is ignored too.
     */
    public void addOnIPCTutkListener(IPCListener listener) {
        if (listener != null && ListUtils.indexOf(ipcListeners, listener) < 0) {
            ipcListeners.add(new WeakReference<IPCListener>(listener));
        }
    }

    /**
     * Requires a camera id, else the callback gets 1001 at once. The request carries the device
     * id, camera id, owner, extra data and the stored family id, and the callback receives the
     * service code together with this device's id whatever Boolean the service returned.
     */
    public void bindDevice(String ownerId, String otherData, String channelId,
            final ResultCallback<String> callback) {
        if (camera == null || TextUtils.isEmpty(camera.getUID())) {
            if (null != callback) {
                callback.onResultCallback(1001, null);
            }
            return;
        }

        int familyId = FamilyStorage.getFamilyId();

        ipcService.request(camera.getUID(), new IPCDevBindUsrReq(id, camera.getUID(), ownerId,
                otherData, familyId), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int i, Boolean o) {
                if (null != callback) {
                    callback.onResultCallback(i, id);
                }
            }
        });
    }

    public void connect() {
        if (camera == null) {
            Logger.e(TAG, "null camera object!");
            return;
        }
        camera.connect();
    }

    public void disconnect() {
        if (camera == null) {
            Logger.e(TAG, "null camera object!");
            return;
        }
        camera.disconnect();
    }

    /**
     * A null settingData is replaced by a fresh IPCSettingData first, so the JSON is never built
     * from null.
     */
    @Override
    public String getExtraData() {
        if (settingData == null) {
            settingData = new IPCSettingData();
        }
        return JsonParser.toJson(settingData);
    }

    /**
     * Builds the header path, which also creates its folder, and returns it only if a header image
     * already exists there; otherwise null.
     */
    public String getHeaderSnapshot() {
        String filepath = generateHeadFilepath(this);
        return new File(filepath).exists() ? filepath : null;
    }

    public PlayStatus getPlayStatus() {
        return playStatus;
    }

    /**
     * Returns JSON holding the camera id and password, or null when there is no camera or its id
     * is empty.
     */
    @Override
    public String getSecureData() {
        if (camera != null && !TextUtils.isEmpty(camera.getUID())) {
            IPCSecureData secureData = new IPCSecureData();
            secureData.ipc_id = camera.getUID();
            secureData.ipc_password = camera.getPassword();
            return JsonParser.toJson(secureData);
        }
        return null;
    }

    /**
     * The first camera passed in is adopted: it gets this object in its field l and this object as
     * its camera listener. Later calls only copy the id and password into the existing camera, so
     * monitors attached to that object keep it. A null argument changes nothing.
     */
    public void init(TutkCamera tutkCamera) {
        if (tutkCamera == null) {
            return;
        }
        if (camera == null) {
            camera = tutkCamera;
            camera.l = this;
            setCameraListener(this);
        } else {
            camera.mUID = tutkCamera.getUID();
            camera.setPassword(tutkCamera.getPassword());
        }
    }

    public boolean isChannelConnected(int avChannel) {
        if (camera == null) {
            Logger.e(TAG, "null camera object!");
            return false;
        }
        return camera.isChannelConnected(avChannel);
    }

    /**
     * True only in Playing; Ready, where the show has been started but not confirmed, returns
     * false.
     */
    public boolean isPlaying() {
        return playStatus.equals(PlayStatus.Playing);
    }

    public boolean isSessionConnected() {
        if (camera == null) {
            Logger.e(TAG, "null camera object!");
            return false;
        }
        return camera.isSessionConnected();
    }

    /**
     * Loads this device's row from the local database and, if it is an IPCTutk, takes its camera
     * through init and replaces settingData with its settings. Returns true only when a non-empty
     * camera id results; a missing row, another device type or a row without camera id returns
     * false.
     */
    public boolean readLocalData() {
        Device d = DBDevice.getInstance().queryById(id);
        if (d instanceof IPCTutk) {
            IPCTutk tutk = (IPCTutk) d;
            init(tutk.camera);
            settingData = tutk.settingData;
            if (camera != null && !TextUtils.isEmpty(camera.getUID())) {
                Logger.d(TAG, "read ipc secure data from loc" + id);
                return true;
            }
        }

        return false;
    }

    /**
     * Ignores reports from any camera object other than the one this device holds. States 3, 4, 5
     * and 8 post Idle to the main thread; other states leave the status alone.
     */
    @Override
    public void receiveConnectChanged(TutkCamera camera, int state) {
        if (null == this.camera || null == camera || camera != this.camera) {
            return;
        }

        Logger.d(TAG, "dev session camera#" + this.camera.getUID() + " connect---- " + state);
        switch (state) {
            case 3:
            case 4:
            case 5:
                setPlayStatusOnMainThread(PlayStatus.Idle);
                break;

            case 8:
                setPlayStatusOnMainThread(PlayStatus.Idle);
                break;
        }
    }

    /**
     * Runs on the main thread and promotes only Ready to Playing, so a report that arrives after a
     * stop has set Idle is dropped.
     */
    @Override
    public void receiveIPCPlaying() {
        handlerMain.post(new Runnable() {
            @Override
            public void run() {
                if (playStatus.equals(PlayStatus.Ready)) {
                    setPlayStatus(PlayStatus.Playing);
                }
            }
        });
    }

    public void registerIOTCListener(IRegisterIOTCListener listener) {
        if (camera == null) {
            Logger.e(TAG, "null camera object!");
            return;
        }
        camera.registerIOTCListener(listener);
    }

    /**
     * Removes only the first entry that ListUtils.indexOf reports for the listener.
     */
    public void removeOnIPCTutkListener(IPCListener listener) {
        if (listener != null) {
            int index = ListUtils.indexOf(ipcListeners, listener);
            if (index >= 0) {
                ipcListeners.remove(index);
            }
        }
    }

    /**
     * Always answers 1001 with no data.
     */
    @Override
    public void reqExtendData(ResultCallback<ExtendData> callback) {
        if (null != callback) {
            callback.onResultCallback(1001, null);
        }
    }

    /**
     * When local data loads, the callback gets 200 with null data at once and the cloud copy is
     * then fetched without a callback to refresh it; only when local loading fails does the
     * callback wait for the cloud result. The user argument is not read.
     */
    @Override
    public void reqSecureData(User user, final ResultCallback<SecureData> callback) {
        if (readLocalData()) {
            if (callback != null) {
                callback.onResultCallback(200, null);
            }
            requestSecureInternal(null);
        } else {
            requestSecureInternal(callback);
        }
    }

    /**
     * Sends cloud request 107 with the current user token and device id. A 200 response rebuilds
     * the camera through init from the returned id and password, saves the device locally and
     * passes status and result on; a null response, another status or a network error gives -1 and
     * null.
     */
    private void requestSecureInternal(final ResultCallback<SecureData> callback) {
        GetIPCSecDataReq dataReq = new GetIPCSecDataReq();
        dataReq.user_token = TokenUtils.getUserToken();
        dataReq.device_id = id;

        Logger.d(TAG, "req get ipc secure data " + dataReq);

        CloudAPI.requestData(TAG, 107, dataReq, new GetIPCSecDataRes(),
                new OnResultCallback<GetIPCSecDataRes>() {

                    @Override
                    public void onError(int errType, Exception e) {
                        Logger.e(TAG, "res get ipc secure data err " + errType);
                        if (null != callback) {
                            callback.onResultCallback(-1, null);
                        }
                    }

                    @Override
                    public void onSuccess(GetIPCSecDataRes response) {
                        Logger.d(TAG, "res get ipc secure data err " + response);
                        if (response == null) {
                            if (null != callback) {
                                callback.onResultCallback(-1, null);
                            }
                        } else if (null != response && response.status == 200) {
                            init(new TutkCamera(name, response.result.ipc_id, response.result.ipc_password));
                            saveLocalData();
                            if (null != callback) {
                                callback.onResultCallback(response.status, response.result);
                            }
                        } else {
                            if (null != callback) {
                                callback.onResultCallback(-1, null);
                            }
                        }
                    }
                });
    }

    /**
     * Always returns null.
     */
    @Override
    public ResPayload transformRealTimeStatus(String extraData) {
        return null;
    }

    /**
     * Always answers 1001 and null.
     */
    @Override
    public void reqUpdateExtendData(User user, ResultCallback<Boolean> callback) {
        if (null != callback) {
            callback.onResultCallback(1001, null);
        }
    }

    /**
     * Uploads the camera id and password with cloud request 108; without a camera id or password
     * the callback gets 1003 and nothing is sent. A 200 response gives 200 and true, anything else
     * -1 and false.
     */
    @Override
    public void reqUpdateSecureData(User user, final ResultCallback<Boolean> callback) {
        if (camera == null || TextUtils.isEmpty(camera.getUID()) ||
                TextUtils.isEmpty(camera.getPassword())) {
            if (null != callback) {
                callback.onResultCallback(1003, null);
            }
            return;
        }

        SetIPCSecDataReq dataReq = new SetIPCSecDataReq();
        dataReq.user_token = TokenUtils.getUserToken();
        dataReq.device_id = id;
        dataReq.ipc_id = camera.getUID();
        dataReq.ipc_password = camera.getPassword();

        Logger.d(TAG, "req set ipc secure data " + dataReq);

        CloudAPI.requestData(TAG, 108, dataReq, new SetIPCSecDataRes(),
                new OnResultCallback<SetIPCSecDataRes>() {

                    @Override
                    public void onError(int errType, Exception e) {
                        Logger.e(TAG, "res set ipc secure data err " + errType);
                        if (null != callback) {
                            callback.onResultCallback(-1, false);
                        }
                    }

                    @Override
                    public void onSuccess(SetIPCSecDataRes response) {
                        Logger.d(TAG, "res set ipc secure data " + response);
                        if (null != response && response.status == 200) {
                            if (null != callback) {
                                callback.onResultCallback(200, true);
                            }
                        } else {
                            if (null != callback) {
                                callback.onResultCallback(-1, false);
                            }
                        }
                    }
                });
    }

    /**
     * Sets Idle without stopping the show, speaking or listening that stopIPCMonitor stops.
     */
    public void resetPlayStatus() {
        setPlayStatus(PlayStatus.Idle);
    }

    /**
     * Saves the bitmap as JPEG over this device's header file and notifies listeners directly,
     * without a media scan. Listeners are notified whatever saveBitmap returned; the result is
     * only logged. A null bitmap does nothing.
     */
    public void saveHeaderSnapShot(Bitmap bmp) {
        if (bmp != null) {
            String savedPath = generateHeadFilepath(this);
            lastSnapshotPath = savedPath;
            boolean result = BitmapUtils
                    .saveBitmap(bmp, Bitmap.CompressFormat.JPEG, savedPath);
            notifySnapshotCompleted(savedPath);
            Logger.d(TAG, "snap save ---" + result);
        }
    }

    /**
     * Runs on the global thread pool and returns before the write, so a read right after may still
     * see the old row. The device is inserted when no row has its id and updated otherwise.
     */
    public void saveLocalData() {
        AppContext.getInstance().getGlobalThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                Device res = DBDevice.getInstance().queryById(id);
                if (null == res) {
                    Logger.d(TAG, "insert ipc secure data from loc" + id);
                    DBDevice.getInstance().insertDevice(IPCTutk.this);
                } else {
                    Logger.d(TAG, "update ipc secure data from loc" + id);
                    DBDevice.getInstance().updateDevice(IPCTutk.this);
                }
            }
        });
    }

    public void sendDevTimezone() {
        if (camera == null) {
            Logger.e(TAG, "null camera object!");
            return;
        }
        // Adds 8 × 3,600,000 = 28,800,000 ms to the current epoch time; divided by 1000 below,
        // this becomes 28,800 seconds ahead of the epoch seconds.
        long gmtTime = System.currentTimeMillis() + 8 * 3600000; // gmt+8
        // Sends IO control 0x0473 on channel 0 with the time zone payload built from the camera's
        // time zone support flag, the offset 8, the "GMT+8" label and the shifted time in seconds.
        sendIOCtrl(0, 0x0473, SMsgAVIoctrlTimeZoneExt.parseContent(276,
                camera.getIsSupportTimeZone(), 8, "GMT+8".getBytes(), gmtTime / 1000, 0));
    }

    /**
     * The storage value goes into the payload; the command always goes on channel 0.
     */
    public void sendFormatExtStorageReq(int storage) {
        sendIOCtrl(0, 896,
                SMsgAVIoctrlFormatExtStorageReq.parseContent(storage));
    }

    public void sendGetAutoRecordTypeReq(int channel) {
        sendIOCtrl(0, 786, SMsgAVIoctrlGetRecordReq.parseContent(channel));
    }

    /**
     * Every IO control sender here routes through this; without a camera the request is logged and
     * dropped.
     */
    public void sendIOCtrl(int avChannel, int nIOCtrlType, byte[] btData) {
        if (camera == null) {
            Logger.e(TAG, "null camera object!");
            return;
        }
        camera.sendIOCtrl(avChannel, nIOCtrlType, btData);
    }

    /**
     * 请求查询事件记录 Args： channel：请求的频道号 startTime：指定起始时间 endTime：指定的终止时间 eventType：事件类型
     * eventCategory：事件分类
     */
    public void sendListEventReq(int channel, long startTime, long endTime, byte eventType, byte eventCategory) {
        // The channel goes into the payload, but the request itself is sent on channel 0.
        Logger.d(TAG, "sendListEventReq...");
        sendIOCtrl(0, 792,
                SMsgAVIoctrlListEventReq.parseConent(channel, startTime, endTime, eventType, eventCategory));
    }

    public void sendSetAutoRecordTypeReq(int channel, int type) {
        Logger.d(TAG, "setAutoRecordType:type=" + type);
        sendIOCtrl(0, 784, SMsgAVIoctrlSetRecordReq.parseContent(channel, type));
    }

    public void setCameraListener(CameraListener listener) {
        if (camera == null) {
            Logger.e(TAG, "null camera object!");
            return;
        }
        camera.SetCameraListener(listener);
    }

    /**
     * Null or empty JSON resets settings to a fresh IPCSettingData instead of keeping the old
     * ones.
     */
    @Override
    public void setExtraData(String json) {
        if (!TextUtils.isEmpty(json)) {
            settingData = JsonParser.fromJson(json, IPCSettingData.class);
        } else {
            settingData = new IPCSettingData();
        }
    }

    /**
     * Null JSON changes nothing. Parsed data builds a new TutkCamera from the stored id and
     * password and passes it through init; a parse failure is caught and logged, and a result that
     * is not IPCSecureData is ignored.
     */
    @Override
    public void setSecureData(String json) {
        if (json == null) {
            return;
        }
        try {
            Object data = JsonParser.fromJson(json, new TypeToken<IPCSecureData>() {
            }.getType());

            if (data instanceof IPCSecureData) {
                IPCSecureData secure = (IPCSecureData) data;
                init(new TutkCamera(name, secure.ipc_id, secure.ipc_password));
            }
        } catch (Exception e) {
            Logger.d(TAG, "--set secure data-" + e);
        }
    }

    @Deprecated
    public void snapShotWhenQuit() {
        if (camera == null) {
            Logger.e(TAG, "null camera object!");
            return;
        }
        // Aims at the header file, so the snapshot replaces this device's header image; completion
        // then goes through OnSnapshotComplete.
        lastSnapshotPath = generateHeadFilepath(this);
        camera.setSnapshot(AppContext.getInstance().getContext(), lastSnapshotPath);
    }

    /**
     * Returns the camera's bitmap directly; nothing is written to disk and no listener is told.
     */
    public Bitmap snapshot(int nIndex) {
        if (camera == null) {
            Logger.e(TAG, "null camera object!");
            return null;
        }
        return camera.Snapshot(nIndex);
    }

    /**
     * Starts a file snapshot under a timestamped path in this device's folder; completion arrives
     * later through OnSnapshotComplete, which scans the file and notifies listeners.
     */
    public void snapshot(Context context) {
        if (camera == null || context == null) {
            Logger.e(TAG, "null context, camera object!");
            return;
        }
        String savedPath = generateFilepath(this);
        lastSnapshotPath = savedPath;
        camera.setSnapshot(context, savedPath);
    }

    public void start(int av_chid) {
        if (camera == null) {
            Logger.e(TAG, "null camera object!");
            return;
        }
        camera.start(av_chid);
    }

    /**
     * Plays channel 0 with soft decoding and middle quality.
     */
    public void startIPCMonitor(IMonitor monitor, boolean delay) {
        startIPCMonitor(monitor, 0, true, QualityLevel.AVIOCTRL_QUALITY_MIDDLE, delay);
    }

    public void startIPCMonitor(IMonitor monitor, final QualityLevel level, boolean delay) {
        startIPCMonitor(monitor, 0, true, level, delay);
    }

    /**
     * Needs a valid camera and a remote connection, else nothing happens. From Idle it moves to
     * Preparing and schedules play; in Ready or Playing it only attaches a new monitor to the
     * running camera on channel 0; in Preparing it replaces the pending request with the new
     * arguments.
     */
    public void startIPCMonitor(IMonitor monitor, final int selectedChannel,
            boolean isSoftCodec, final QualityLevel qualityLevel, boolean delay) {
        if (!isValidIPC(this) || !isRemoteConnected()) {
            return;
        }

        switch (playStatus) {
            case Idle:
                setPlayStatus(PlayStatus.Preparing);
                break;

            case Ready:
            case Playing:
                if ((monitor != null) && (ListUtils.indexOf(attachedMonitors, monitor) < 0)) {
                    attachedMonitors.add(new WeakReference<IMonitor>(monitor));
                    monitor.attachCamera(camera, 0);
                }
                return;

            default:
                break;
        }

        // Any pending run is cancelled before the shared runnable's fields are overwritten, so
        // only the latest request plays.
        handlerMain.removeCallbacks(runnablePlay);
        runnablePlay.monitor = monitor;
        runnablePlay.selectedChannel = selectedChannel;
        runnablePlay.isSoftCodec = isSoftCodec;
        runnablePlay.qualityLevel = qualityLevel;
        // A delayed run waits 450 ms on the main thread; otherwise play starts on the calling
        // thread.
        if (delay) {
            // 延时播放
            handlerMain.postDelayed(runnablePlay, 450);
        } else {
            runnablePlay.playInternal();
        }
    }

    public void startListenning(int avChannel, boolean restart) {
        if (camera == null) {
            Logger.e(TAG, "null camera object!");
            return;
        }
        camera.startListening(avChannel, restart);
    }

    public void startShow(int avChannel, boolean restart, boolean isSoftCodec,
            boolean autoCollectJpg) {
        if (camera == null) {
            Logger.e(TAG, "null camera object!");
            return;
        }
        camera.startShow(avChannel, restart, isSoftCodec, autoCollectJpg);
    }

    public void startSpeaking(int avChannel) {
        if (camera == null) {
            Logger.e(TAG, "null camera object!");
            return;
        }
        camera.startSpeaking(avChannel);
    }

    public void stop(int avChannel) {
        if (camera == null) {
            Logger.e(TAG, "null camera object!");
            return;
        }
        camera.stop(avChannel);
    }

    /**
     * Only needs a valid camera, not a connection. The monitor leaves attachedMonitors and any
     * pending play is cancelled, so a stop during the 450 ms delay prevents playback.
     */
    public void stopIPCMonitor(IMonitor monitor) {
        if (!isValidIPC(this)) {
            return;
        }

        Logger.d(TAG, "pause---status=" + playStatus);
        if (monitor != null) {
            int index = ListUtils.indexOf(attachedMonitors, monitor);
            if (index >= 0) {
                attachedMonitors.remove(index);
            }
        }

        handlerMain.removeCallbacks(runnablePlay);

        // From Ready or Playing, listening, speaking and show on channel 0 are stopped for the
        // whole camera, whether or not other monitors remain in attachedMonitors.
        switch (playStatus) {
            case Ready:
            case Playing:
                if (monitor != null) {
                    monitor.deattachCamera();
                }
                stopListenning(0);
                stopSpeaking(0);
                stopShow(0);
                setPlayStatus(PlayStatus.Idle);
                break;

            // Nothing has been started yet, so returning to Idle is enough; a play run that comes
            // later finds no Preparing and does nothing.
            case Preparing:
                setPlayStatus(PlayStatus.Idle);
                break;

            default:
                break;
        }
    }

    public void stopListenning(int avChannel) {
        if (camera == null) {
            Logger.e(TAG, "null camera object!");
            return;
        }
        camera.stopListening(avChannel);
    }

    public void stopShow(int avChannel) {
        if (camera == null) {
            Logger.e(TAG, "null camera object!");
            return;
        }
        camera.stopShow(avChannel);
    }

    public void stopSpeaking(int avChannel) {
        if (camera == null) {
            Logger.e(TAG, "null camera object!");
            return;
        }
        camera.stopSpeaking(avChannel);
    }

    /**
     * Unbinds with the camera's id and password, as unbindIPCInternal does; ownerId and flag are
     * not used.
     */
    public void unbindDevice(String ownerId, int flag, final ResultCallback<Boolean> callback) {
        unbindIPCInternal(0, false, new ResultCallback<Boolean>() {

            @Override
            public void onResultCallback(int errCode, Boolean o) {
                // unbindIPCInternal has already handled retries, so this sees only its final code.
                Logger.d(TAG, "unbind ipc res#" + id + "-" + errCode);
                if (null == callback) {
                    return;
                }
                // Every code other than 200 reaches the caller with a null result, including the
                // 1000 and 1001 that unbindIPCInternal reports with false.
                switch (errCode) {
                    case 200:
                        DeviceCenter.getInstance().removeDeviceMonitorable(id);
                        DeviceCenter.getInstance().removeDevice(id);

                        DBDevice.getInstance().deleteById(id);
                        callback.onResultCallback(errCode, true);
                        break;

                    default:
                        callback.onResultCallback(errCode, null);
                        break;
                }
            }
        });
    }

    /**
     * Sends the device id only, so it works even when this device has no camera; ownerId and flag
     * are not read.
     */
    public void unbindDeviceWithoutIPCID(String ownerId, int flag,
            final ResultCallback<Boolean> callback) {
        unbindIPCInternal(0, true, callback);
    }

    public void unregisterIOTCListener(IRegisterIOTCListener listener) {
        if (camera == null) {
            Logger.e(TAG, "null camera object!");
            return;
        }
        // A null listener is ignored rather than passed to the camera.
        if (listener != null) {
            camera.unregisterIOTCListener(listener);
        }
    }

    /**
     * Needs a camera id and a logged-in user, else nothing is sent. The log entry carries the
     * device id, camera id, user id, the "/ctrl/view_realtime_video" path and "200"; the service
     * result is only logged.
     */
    public void uploadLookingLog() {
        if (camera != null && !TextUtils.isEmpty(camera.getUID())) {
            User user = UserManager.getInstance().getCurrentUser();
            if (user == null) {
                return;
            }
            IPCOperateLog operateLog = new IPCOperateLog(id, camera.getUID(), user.user_id,
                    "/ctrl/view_realtime_video", "200");
            ipcService.request(camera.getUID(), operateLog, new ResultCallback<Boolean>() {
                @Override
                public void onResultCallback(int errCode, Boolean result) {
                    Logger.d(TAG, "--upload look ipc view-" + errCode);
                }
            });
        }
    }

    /**
     * The delayed play job: startIPCMonitor fills its fields just before posting or running it,
     * and it reads the outer device's status and monitor list.
     */
    class PlayRunnable implements Runnable {
        public IMonitor monitor;
        public int selectedChannel = 0;
        public boolean isSoftCodec = true;
        public QualityLevel qualityLevel = QualityLevel.AVIOCTRL_QUALITY_MIDDLE;

        /**
         * Checks validity and connection again, because the camera or connection may have changed
         * during the delay. It acts only in Preparing, so a stop or a second run in the meantime
         * does nothing; it records the monitor, starts playback and moves to Ready.
         */
        public void playInternal() {
            if (!isValidIPC(IPCTutk.this) || !isRemoteConnected()) {
                return;
            }

            Logger.d(TAG, "play--status=" + playStatus);
            if (playStatus.equals(PlayStatus.Preparing)) {
                if ((monitor != null) && (ListUtils.indexOf(attachedMonitors, monitor) < 0)) {
                    attachedMonitors.add(new WeakReference<IMonitor>(monitor));
                }
                playMonitor(monitor, IPCTutk.this, selectedChannel, isSoftCodec, qualityLevel);
                IPCTutk.this.setPlayStatus(PlayStatus.Ready);
            }
        }

        @Override
        public void run() {
            playInternal();
        }
    }

    /**
     * Oldest first. Equal times give 0.
     */
    static class FileComparator implements Comparator<File> {
        @Override
        public int compare(File file_a, File file_b) {
            // File.lastModified returns 0 for a file that no longer exists, so such files sort
            // first.
            long time_a = file_a.lastModified();
            long time_b = file_b.lastModified();
            return time_a < time_b ? -1 : (time_a == time_b ? 0 : 1);
        }
    }

    /**
     * Filled by parseTutkInfo from a device info reply.
     */
    public static class TutkInfo {
        public String model;
        public String vender;
        public int version;
        public int freeSDszie;
        public int totalSDSize;

        @Override
        public String toString() {
            return "TutkInfo [model=" + model + ", verder=" + vender + ", verion=" + version
                    + ", freeSDszie="
                    + freeSDszie + ", totalSDSize=" + totalSDSize + "]";
        }
    }

    /**
     * Both arguments are cast to EventInfo, so only EventInfo lists may be sorted with it.
     */
    public static class EventSortComparator implements Comparator<Object> {
        @Override
        public int compare(Object left, Object right) {
            EventInfo a = (EventInfo) left;
            EventInfo b = (EventInfo) right;
            // Returns 1 when left's Time compares lower, so later Times come first.
            return a.Time.compareTo(b.Time) < 0 ? 1 : -1;
        }
    }

    /**
     * Does nothing unless the camera is valid. A new session is connected, started on channel 0
     * and sent IO controls 808 and 810; then, connected or not, 816, 810, 800 with nIndex and 3,
     * and 786 with nIndex follow. All of them go on channel 0, with nIndex only inside the
     * payloads.
     */
    public static void connectCamera(int nIndex, IPCTutk devTutk, IRegisterIOTCListener listener) {

        if (isValidIPC(devTutk)) {

            Logger.d(TAG, "@---------will connect #" + devTutk.camera.getUID());
            if (listener != null) {
                devTutk.registerIOTCListener(listener);
            }

            // Connect and start run only for a session that is not yet up, so calling this again
            // on a live session only resends the requests below.
            if (!devTutk.isSessionConnected()) {
                Logger.d(TAG, "@---------try connect #" + devTutk.camera.getUID());
                devTutk.connect();
                devTutk.start(0);

                devTutk.sendIOCtrl(0, 808,
                        SMsgAVIoctrlGetSupportStreamReq.parseContent());

                devTutk.sendIOCtrl(0, 810,
                        SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
            }

            devTutk.sendIOCtrl(0, 816, SMsgAVIoctrlDeviceInfoReq.parseContent());

            devTutk.sendIOCtrl(0, 810, SMsgAVIoctrlGetAudioOutFormatReq.parseContent());

            devTutk.sendIOCtrl(0, 800, SMsgAVIoctrlSetStreamCtrlReq.parseContent(nIndex,
                    (byte) 3));

            devTutk.sendIOCtrl(0, 786, SMsgAVIoctrlGetRecordReq.parseContent(nIndex));
        }
    }

    /**
     * Returns rootDir + "/ipc/snapshot/" + id + "/" + a yyyy-MM-dd-HH-mm-ss name + ".jpg",
     * creating the folder first. Two snapshots within the same second get the same path.
     */
    public static String generateFilepath(IPCTutk tutk) {
        if (tutk == null) {
            return null;
        }

        String path = AppPaths.rootDir + SNAPSHOT_FOLDER + File.separator + tutk.id;
        mkdir(path);
        String fileName =
                new SimpleDateFormat(SNAPSHOT_TIME_FORMAT, Locale.CHINA).format(new Date()) + ".jpg";
        path = path + File.separator + fileName;
        return path;
    }

    /**
     * Returns rootDir + "/ipc/snapshot/tempHead/" + id + ".jpg", creating the folder first; a null
     * device gives null.
     */
    public static String generateHeadFilepath(IPCTutk tutk) {
        if (tutk == null) {
            return null;
        }

        String path = AppPaths.rootDir + SNAPSHOT_HEAD_FOLDER;
        mkdir(path);
        String fileName = tutk.id + ".jpg";
        path = path + File.separator + fileName;
        return path;
    }

    /**
     * 根据快照filename，读取拍摄时间
     */
    public static Date getSnapshotTime(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            SimpleDateFormat format =
                    new SimpleDateFormat(SNAPSHOT_TIME_FORMAT, Locale.CHINA);
            Date d;
            try {
                // SimpleDateFormat.parse(String) may stop before the end of the text, so a full
                // name with ".jpg" still parses from its leading timestamp; text that does not
                // start with the pattern gives null.
                d = format.parse(fileName);
                return d;
            } catch (ParseException e) {
                Logger.e(TAG, "parse snapshot time err-" + fileName);
                return null;
            }
        }
        return null;
    }

    /**
     * True only for an IPCTutk whose camera has both a non-empty id and a non-empty password; null
     * and other device types give false.
     */
    public static boolean isValidIPC(Device dev) {
        if (!(dev instanceof IPCTutk)) {
            return false;
        }

        IPCTutk tutk = (IPCTutk) dev;
        return tutk.camera != null && !TextUtils.isEmpty(tutk.camera.getUID()) &&
                !TextUtils.isEmpty(tutk.camera.getPassword());
    }

    /**
     * Lists this device's snapshot folder, keeps plain files and sorts them with FileComparator. A
     * missing folder or one with no entries gives null, but a folder holding only subfolders gives
     * an empty list.
     */
    public List<File> getSnapshots() {
        String path = AppPaths.rootDir + SNAPSHOT_FOLDER + File.separator + id;
        File file = new File(path);
        if (file.exists()) {
            File[] fileArray = file.listFiles();
            if (fileArray != null && fileArray.length > 0) {
                List<File> fileList = new ArrayList<File>();
                for (File f : fileArray) {
                    if (!f.isDirectory()) {
                        fileList.add(f);
                    }
                }
                Collections.sort(fileList, new FileComparator());
                return fileList;
            }
        }
        return null;
    }

    /**
     * Creates missing parent folders as well; the mkdirs result is not checked and exceptions are
     * only logged.
     */
    private static void mkdir(String path) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            Logger.e(TAG, "ipc mkdir err-" + Log.getStackTraceString(e));
        }
    }

    /**
     * Passes its arguments through with middle quality; note that the device comes last here but
     * second in the other overload.
     */
    public static void playMonitor(IMonitor monitor, int selectedChannel, boolean isSoftCodec, IPCTutk devTutk) {
        playMonitor(monitor, devTutk, selectedChannel, isSoftCodec, QualityLevel.AVIOCTRL_QUALITY_MIDDLE);
    }

    /**
     * Needs a valid camera. Any monitor gets the camera's dither setting and is attached on
     * selectedChannel; a new session is connected and started on channel 0 first. IO controls 816,
     * 810 and 800 follow on channel 0, then the show starts with restart and automatic JPEG
     * collection on.
     */
    public static void playMonitor(final IMonitor monitor, final IPCTutk devTutk,
            final int selectedChannel,
            boolean isSoftCodec, final QualityLevel level) {
        if (isValidIPC(devTutk)) {
            Logger.d(TAG, "@---------try play #" + devTutk.camera.getUID());

            if (monitor != null) {
                monitor.enableDither(devTutk.camera.mEnableDither);
                monitor.attachCamera(devTutk.camera, selectedChannel);
            }

            if (!devTutk.isSessionConnected()) {
                devTutk.connect();
                devTutk.start(0);
                devTutk.sendIOCtrl(0, 808,
                        SMsgAVIoctrlGetSupportStreamReq.parseContent());
                devTutk.sendIOCtrl(0, 810,
                        SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
            }
            devTutk.sendIOCtrl(0, 816, SMsgAVIoctrlDeviceInfoReq.parseContent());
            devTutk.sendIOCtrl(0, 810, SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
            devTutk.sendIOCtrl(0, 800,
                    SMsgAVIoctrlSetStreamCtrlReq.parseContent(selectedChannel, (byte) 3));

            // Called directly on the camera, so it bypasses the null check that startShow does.
            devTutk.camera.startShow(selectedChannel, true, isSoftCodec, true);
        }
    }

    /**
     * Returns the raw int at byte offset 4, which AutoRecordType.valueOf can map; null data or a
     * failed read returns 0, the code of AVIOTC_RECORDTYPE_OFF.
     */
    public static int parseGetAutoRecordRes(byte[] data) {
        Logger.d(TAG, "data=" + (data != null ? new String(data) : null));
        int type = AutoRecordType.AVIOTC_RECORDTYPE_OFF.code;
        if (data != null) {
            try {
                type = Packet.byteArrayToInt_Little(data, 4);
            } catch (Exception e) {
                Logger.e(TAG, "parse get auto record res err--" + Log.getStackTraceString(e));
            }
        }
        return type;
    }

    /**
     * Reads model from bytes 0–15, vender from 16–31, version from 32–35, skips 36–39, then
     * totalSDSize from 40–43 and freeSDszie from 44–47. Null data, or an exception such as fewer
     * than 32 bytes making arraycopy fail, gives null; a partly filled object is never returned.
     */
    public static TutkInfo parseTutkInfo(byte[] data) {
        int offset = 0;
        int size = 16;
        TutkInfo info = null;
        if (data != null) {
            try {
                TutkInfo parsed = new TutkInfo();
                byte[] model = new byte[16];
                byte[] vender = new byte[16];
                System.arraycopy(data, offset, model, 0, size);
                offset += size;
                System.arraycopy(data, offset, vender, 0, size);
                offset += size;

                parsed.model = byteToString(model);
                parsed.vender = byteToString(vender);
                parsed.version = Packet.byteArrayToInt_Little(data, offset);
                offset += 4;
                // 跳过4字节
                offset += 4;
                parsed.totalSDSize = Packet.byteArrayToInt_Little(data, offset);
                offset += 4;
                parsed.freeSDszie = Packet.byteArrayToInt_Little(data, offset);

                info = parsed;
            } catch (Exception e) {
                Logger.e(TAG, "parse tutk info err--" + Log.getStackTraceString(e));
            }
        }
        return info;
    }

    /**
     * True only when the int at offset 0 is 0; null data or a failed read gives false.
     */
    public static boolean parseSetAutoRecordRes(byte[] data) {
        boolean result = false;
        if (data != null) {
            try {
                int results = Packet.byteArrayToInt_Little(data, 0);
                if (results == 0) {
                    result = true;
                }
            } catch (Exception e) {
                Logger.e(TAG, "parse set auto record res err--" + Log.getStackTraceString(e));
            }
        }
        return result;
    }

    public static boolean parseFormatExtStorageRes(byte[] data) {
        boolean result = false;
        if (data != null) {
            try {
                byte[] resultByte = new byte[1];
                // Reads the single byte at offset 4; 0 means true. Data shorter than 5 bytes makes
                // arraycopy throw, which is caught and gives false.
                System.arraycopy(data, 0 + 4, resultByte, 0, 1);
                if (resultByte[0] == 0) {
                    result = true;
                }
            } catch (Exception e) {
                Logger.e(TAG, "parse format ext storage res err--" + Log.getStackTraceString(e));
            }
        }
        return result;
    }

    /**
     * Data shorter than 12 bytes gives null. Otherwise the count comes from byte 10 and records
     * start at offset 12, each SAvEvent.getTotalSize() bytes long, holding an 8-byte STimeDay
     * time, then the event type and record type bytes. A count of 0, or a byte above 127 read as
     * negative, gives an empty list.
     */
    public static List<EventInfo> parseListEventReq(byte[] data) {
        List<EventInfo> eventInfos = null;
        if (data.length >= 12) {
            eventInfos = new ArrayList<EventInfo>();
            int channel = 12;
            int eventType = data[10];
            if (eventType > 0) {
                int stEventSize = SAvEvent.getTotalSize();
                for (int i = 0; i < eventType; ++i) {
                    // Stops once a record's first 10 bytes would pass the end. If
                    // SAvEvent.getTotalSize() returns 12 and data has 40 bytes, records 0 and 1
                    // need 22 and 34 bytes, record 2 would need 46, so two events are returned.
                    if (channel + stEventSize * i + 10 > data.length) {
                        break;
                    }
                    byte[] standradTime = new byte[8];
                    System.arraycopy(data, channel + stEventSize * i, standradTime, 0, standradTime.length);
                    STimeDay day = new STimeDay(standradTime);
                    byte eType = data[channel + stEventSize * i + 8];
                    byte recordTypes = data[channel + stEventSize * i + 9];
                    eventInfos.add(new EventInfo(eType, day, recordTypes));
                }
            }
        }
        return eventInfos;
    }

    /**
     * Decodes the bytes as UTF-8 and trims; trim drops characters up to U+0020, zero bytes
     * included, so a 16-byte field holding "ABC" and 13 zero bytes becomes "ABC".
     */
    public static String byteToString(byte[] b) {
        String result = "";
        try {
            result = new String(b, 0, b.length, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result.trim();
    }
}
