/*
 * Abstract base for a networked camera that tracks the play mode (live or playback) and the play
 * status, and reports each status change to weakly held listeners on the main thread. Entering
 * TryPlaying starts a 10-second timeout, and any other new status cancels it. PlayTask starts
 * streaming only when the device is Ready and a mode is set, then hands off to the subclass's
 * playWithQuality or playWithKey. Snapshots go from takeSnapshot or takeSnapshotForPlayer to
 * onReady, which media-scans the saved file and then calls onFileStatusChanged; snapshotPath and
 * shouldAddPending carry the latest request between those steps. Settings live in an IpcSetting
 * that the extra-data methods convert to and from JSON.
 */
package com.cydalin.spotmau.dev.ipc;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.ResultCallback2;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.FileUtils;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.common.util.ListUtils;
import com.cydalin.core.av.GlMediaPlayer;
import com.cydalin.core.av.interfaces.FrameTimeListener;
import com.cydalin.core.p2p.protocol.media.SpRecordFileBody;
import com.cydalin.spotmau.coredev.command2.CoreFactory;
import com.cydalin.spotmau.coredev.coap.payload.PlaybackResult;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.store.DeviceStore;
import com.cydalin.spotmau.dev.ipc.bean.DeviceAttributes;
import com.cydalin.spotmau.dev.ipc.bean.IpcSetting;
import com.cydalin.spotmau.dev.ipc.listener.IPCPlayer;
import com.cydalin.spotmau.dev.ipc.listener.PlayStatusListener;
import com.cydalin.spotmau.dev.ipc.listener.RecordPlayCallback;
import com.cydalin.spotmau.dev.ipc.listener.RecordPlaybackHelper;
import com.cydalin.spotmau.main.App;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseIPC extends DeviceBase implements RecordPlaybackHelper.PlaybackListener {
    public DeviceAttributes info;
    /**
     * Starts as an empty IpcSetting; setExtraData and readLocalData replace the whole object
     * instead of editing it.
     */
    public IpcSetting config = new IpcSetting();
    public boolean enabled = false;

    /**
     * Set through setAvSink; volatile, so a sink set on one thread is seen by reads on another.
     */
    protected volatile FrameTimeListener avSink;
    /**
     * Uptime in ms of the last accepted takeSnapshotForPlayer call; -1 means none yet, so the
     * first call is never throttled.
     */
    private long lastSnapshotTime = -1L;
    /**
     * Both paths are relative to the app files directory: user snapshots go in a per-device
     * subfolder, and temporary ones go in tempHead with one file per device.
     */
    protected static final String SNAPSHOT_DIR = File.separator + "ipc/snapshot";
    protected static final String TEMP_SNAPSHOT_DIR = SNAPSHOT_DIR + "/tempHead";

    static {
        String recordDir = File.separator + "ipc/record";
    }

    /**
     * User-action flag of the latest snapshot request; onReady reads and clears it, so each flag
     * is used once.
     */
    private AtomicBoolean shouldAddPending = new AtomicBoolean(false);

    /**
     * Path of the latest snapshot request, read by onReady; a newer request overwrites it even if
     * the older one has not finished.
     */
    protected String snapshotPath;

    /**
     * Volatile so a change made on one thread is seen by the next read on another; None means no
     * monitoring mode is set.
     */
    protected volatile PlayMode playMode = PlayMode.None;
    protected volatile PlayStatus playStatus = PlayStatus.Idle;
    /**
     * Bound to the main looper, so the timeout task and posted listener calls run on the UI
     * thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Weak references let a listener be collected without unregistering; cleared entries are
     * skipped during notification but stay in the list.
     */
    protected ArrayList<WeakReference<PlayStatusListener>> statusListeners = new ArrayList<>(2);

    /**
     * listenersForMode picks this list or the playback list from playMode, and PlayTask tells the
     * chosen list that play is starting.
     */
    protected ArrayList<WeakReference<IPCPlayer>> liveListeners =
            new ArrayList<>();

    protected ArrayList<WeakReference<IPCPlayer>> playbackListeners =
            new ArrayList<>();

    protected RecordPlayCallback renderer;

    /**
     * Each device has one reusable instance of each task, and the same Runnable is always posted,
     * so removeCallbacks cancels any pending post of it.
     */
    protected PlayTask playTask = new PlayTask();
    protected PlayTimeoutTask timeoutTask = new PlayTimeoutTask();

    public BaseIPC(String name, int major, CategoryType type) {
        super(name, major, type);
    }

    @TargetApi(8)
    public static class SnapshotScanListener implements MediaScannerConnection.OnScanCompletedListener {
        private WeakReference<BaseIPC> ipcRef;
        private String snapshotFile;
        private boolean isUserAction = false;

        public SnapshotScanListener(BaseIPC ipc, String filePath, boolean userAction) {
            ipcRef = new WeakReference<>(ipc);
            snapshotFile = filePath;
            isUserAction = userAction;
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // If the device has been collected, the scan result is dropped and no file
            // notification is sent.
            BaseIPC ipc = ipcRef.get();
            if (ipc != null) {
                SpLogger.logVerbose("WsIPCBase", "#" + ipc.id + "Scanned " + path + ":" + uri);
                ipc.notifyListeners(snapshotFile, isUserAction);
            }
        }
    }

    public enum PlayMode {
        Live,
        Playback,
        None
    }

    public abstract void reportP2pResult(int code, int p2pSource, int result);

    public boolean isPlaying() {
        return PlayStatus.Playing.equals(playStatus);
    }

    /**
     * 是否在监控中
     */
    public boolean hasPlayMode() {
        return !PlayMode.None.equals(playMode);
    }

    public PlayStatus getPlayStatus() {
        return playStatus;
    }

    public String getTempSnapshotIfExists() {
        // Builds the per-device temp path, creating its folder if needed, and returns it only if a
        // file already exists there; otherwise returns null.
        String path = tempSnapshotPath(this);
        File checkFile = new File(path);
        if (checkFile.exists()) {
            return path;
        }

        return null;
    }

    public void startLowQualityPlay() {
        // Low quality runs at 10 fps; the variants that take a chosen quality use 15 fps.
        updateQuality(QualityLevel.QualityLow, 10);
    }


    public void playLowQualityWithListener(IPCPlayer listener, boolean audioOn) {
        startLive(listener, QualityLevel.QualityLow, 10, audioOn);
    }

    public void playWithQuality(IPCPlayer listener, QualityLevel quality, boolean audioOn) {
        startLive(listener, quality, 15, audioOn);
    }

    public void playAtQuality(QualityLevel qualityLevel) {
        updateQuality(qualityLevel, 15);
    }

    public abstract void startLive(IPCPlayer listener, QualityLevel qualityLevel, int frameRate, boolean audioOn);

    protected abstract void updateQuality(QualityLevel qualityLevel, int frameRate);

    public abstract RecordPlaybackHelper getRenderer();

    protected abstract void resetPlayStatus(PlayStatus newStat);

    protected void setPlayStatus(PlayStatus stat) {
        // A repeated status returns at once, so a second TryPlaying neither restarts the timeout
        // nor notifies listeners.
        if (playStatus.equals(stat)) {
            return; // 不需要更新
        } else if (PlayStatus.TryPlaying == stat) {
            // 10秒，连接超时
            timeoutTask.ipcRef = new WeakReference<>(this);
            handler.postDelayed(timeoutTask, 10000);
        } else {
            // Because every other new status cancels the timeout, at most one timeout is pending
            // at a time.
            handler.removeCallbacks(timeoutTask);
        }

        SpLogger.logDebug("WsIPCBase", "ipc status changed#" + id + "--stat--" + stat);

        // The status is stored before listeners run, so getPlayStatus inside a callback already
        // returns the new value.
        playStatus = stat;
        notifyStatusListeners(stat);
    }

    /**
     * 播放超时监听
     */
    protected static class PlayTimeoutTask implements Runnable {
        public WeakReference<BaseIPC> ipcRef;

        @Override
        public void run() {
            // Does nothing if no device was ever set or the device was collected; otherwise the
            // status stayed TryPlaying for 10 s, so the subclass resets to IdleUnknownErr and a
            // failure is reported with fixed codes.
            if (null != ipcRef) {
                BaseIPC ipc = ipcRef.get();
                if (ipc != null) {
                    ipc.resetPlayStatus(PlayStatus.IdleUnknownErr);
                    ipc.reportP2pResult(105, 1001, 10000);
                }
            }
        }
    }

    protected abstract void playWithQuality(IPCPlayer listener, boolean useMainStream,
                                            QualityLevel qualityLevel,
                                            int frameRate,
                                            boolean audioOn);

    public abstract SpRecordFileBody getStreamSource();

    public abstract void stopLive();

    public abstract void reqPauseViewVideoPlayback(ResultCallback<Boolean> resultCallback);

    public abstract void startRecord();

    public abstract void reqCaptureImage(int duration, int ss, ResultCallback<Boolean> resultCallback);

    public void updateSetting(int duration, ResultCallback<Boolean> resultCallback) {
    }

    public void applySetting(int duration, ResultCallback<Boolean> resultCallback) {
    }

    public void applyOption(int duration, ResultCallback<Boolean> resultCallback) {
    }

    public void updateOption(int duration, ResultCallback<Boolean> resultCallback) {
    }

    public abstract void reqCaptureVideoDuration(long seconds, ResultCallback<Boolean> resultCallback);

    public abstract void reqStopViewVideoPlayback(ResultCallback<Boolean> resultCallback);

    public boolean isNightVision() {
        return false;
    }

    public abstract void reqStopRealtimeVideo(ResultCallback<Boolean> resultCallback);

    public abstract void reqFlip(IPCFlipType type, ResultCallback<Boolean> resultCallback);

    public abstract void reqViewVideoPlayback(String date, int duration, ResultCallback<PlaybackResult> resultCallback);

    public abstract void startPlaybackFile(IPCPlayer listener, int index, String fileName);

    protected abstract void playWithKey(IPCPlayer listener, boolean mainStream, String fileKey);

    public abstract String getWifiSsid();

    public abstract void getRealtimeIpcId(ResultCallback<String> resultCallback);

    public abstract void disconnect(int code);

    public abstract void attachAudioListener(int audioType, int s1, int s2);

    public abstract void detachAudioListener(int audioType);

    public abstract void startListener(int listenerType);

    public abstract void stopAudio(int audioType);

    public abstract void stopListener(int listenerType);

    public class PlayTask implements Runnable {
        /**
         * The player that asked to play; if it has been collected, run does nothing.
         */
        public WeakReference<IPCPlayer> listenerRef;
        /**
         * These values are passed to playWithQuality in Live mode or to playWithKey in Playback
         * mode; the defaults are main stream, high quality, 15 fps, audio off and an empty path.
         */
        public boolean mainStream = true;
        public QualityLevel quality = QualityLevel.QualityHigh;
        public boolean audioOn = false;
        public int frameRate = 15;
        public String playbackPath = "";
        public boolean active = false;

        protected PlayTask() {
        }

        @Override
        public void run() {
            // Three guards must all pass: IpcManager must treat this as the monitored device, the
            // remote link must be up, and the requesting player must still exist.
            if (!IpcManager.isMonitorDevice(BaseIPC.this)) {
                return;
            }

            if (!isRemoteConnected()) {
                return;
            }

            IPCPlayer listener = listenerRef == null ? null : listenerRef.get();
            if (listener == null) {
                return;
            }

            SpLogger.logDebug("WsIPCBase", "play--status=" + playStatus);
            // Only a Ready device with Live or Playback mode starts; listenersForMode is non-null
            // here because hasPlayMode rules out None.
            if (playStatus.equals(PlayStatus.Ready) && hasPlayMode()) {
                // 通知ready的监听
                for (WeakReference<IPCPlayer> listenerRef : listenersForMode()) {
                    IPCPlayer playListener = listenerRef.get();
                    if (playListener != null) {
                        playListener.onPlayStatus(BaseIPC.this, 0);
                    }
                }

                // Set before the subclass call so that the 10-second timeout covers the whole
                // start-up.
                setPlayStatus(PlayStatus.TryPlaying);
                switch (playMode) {
                    case Live:
                        playWithQuality(listener, mainStream, quality, frameRate, audioOn);
                        break;
                    case Playback:
                        playWithKey(listener, mainStream, playbackPath);
                        break;
                    default:
                        break;
                }

            }
        }
    }

    /**
     * Base defaults; none of these is final, so a device class may override them.
     */
    public int getChannel() {
        return 0;
    }

    public int getHeight() {
        return 0;
    }

    public int getBitrate() {
        return 0;
    }

    public int getVolume() {
        return 0;
    }

    public int getFrameRate() {
        return 0;
    }

    public int getBrightness() {
        return 0;
    }

    public int getContrast() {
        return 0;
    }

    public int getSaturation() {
        return 0;
    }

    public int getHue() {
        return 0;
    }

    public int getStorageState() {
        return 0;
    }

    public int getSpeed() {
        return 0;
    }

    public int getRecordMode() {
        return 0;
    }

    public boolean hasMotion(List<String> fileKeys) {
        return false;
    }

    public boolean hasAlert(List<String> fileKeys) {
        return false;
    }

    public abstract void setCaptureVideo(boolean on);

    public abstract void reqStopCaptureVideo(ResultCallback<Boolean> resultCallback);

    public abstract void queryCaptureTime(ResultCallback<Integer> resultCallback);

    public abstract void startPlayback(IPCPlayer listener);

    public abstract void stopPlayback(IPCPlayer listener);

    public abstract void stopPlayback();

    public abstract void pausePlayback(IPCPlayer listener);

    public abstract void resumePlayback(IPCPlayer listener);

    public abstract boolean isAudioEnabled();

    public boolean isMuted() {
        return false;
    }

    public boolean isLiveReady() {
        return false;
    }

    public boolean isRecording() {
        return false;
    }

    public abstract boolean hasCaptureStatus(List<String> fileKeys);

    public boolean hasStatusChanged(List<String> fileKeys) {
        return false;
    }

    public boolean isPlaybackReady() {
        return false;
    }

    public abstract void loadImage(String path, ResultCallback<String> resultCallback);

    private List<WeakReference<IPCPlayer>> listenersForMode() {
        // Returns null for None, so callers must check hasPlayMode first.
        List<WeakReference<IPCPlayer>> listeners = null;

        switch (playMode) {
            case Live:
                listeners = liveListeners;
                break;
            case Playback:
                listeners = playbackListeners;
                break;
            default:
                break;
        }

        return listeners;
    }

    public void takeSnapshotForPlayer(IPCPlayer player, boolean isUserAction) {
        long now = SystemClock.uptimeMillis();
        // Calls within 1200 ms of the last accepted one are dropped: with the last call at 5000
        // ms, a call at 5800 is ignored and one at 6300 proceeds. The time is recorded before any
        // other check, so a call that later does nothing still starts a new window.
        if (lastSnapshotTime > 0 && (now - lastSnapshotTime < 1200)) {
            // 1.2秒内不重复截图
            return;
        }
        lastSnapshotTime = now;

        // Players that are not GlMediaPlayer go through takeSnapshot and the renderer path.
        if (!(player instanceof GlMediaPlayer)) {
            takeSnapshot(isUserAction);
            return;
        }

        final RecordPlaybackHelper helper = getRenderer();
        if (null == helper) {
            SpLogger.logError("WsIPCBase", "null context, camera object!");
            return;
        }

        // Nothing is captured unless the status is Playing.
        if (isPlaying()) {
            final String fileName;
            if (isUserAction) {
                fileName = snapshotPath(this);
            } else {
                fileName = tempSnapshotPath(this);
            }
            // The path and flag are set before the asynchronous capture so that onReady can read
            // them.
            snapshotPath = fileName;
            shouldAddPending.set(isUserAction);

            player.captureFrame(new ResultCallback2<Bitmap>() {
                @Override
                public void onSuccess(Bitmap data) {
                    // Saved at quality 75; onReady is then called with the helper fetched above,
                    // which it compares with getRenderer(). If saving fails, there is no scan and
                    // no notification.
                    boolean compat = FileUtils.saveBitmap(data, 75, fileName);
                    SpLogger.logDebug("save snapshot#" + fileName + "-" + compat);
                    if (compat) {
                        BaseIPC.this.onReady(helper);
                    }
                }

                @Override
                public void onError(int errorCode, Exception e) {
                    // Errors are only logged; snapshotPath and the flag stay set until the next
                    // request.
                    SpLogger.logDebug("snapshot snapshot err=" + e);
                }
            });
        }
    }

    /**
     * The renderer writes the file itself; unlike the GL path, this method does not call onReady.
     */
    public void takeSnapshot(boolean isUserAction) {
        final RecordPlaybackHelper helper = getRenderer();
        if (null == helper) {
            SpLogger.logError("WsIPCBase", "null context, camera object!");
            return;
        }

        if (isPlaying()) {
            String fileName;
            if (isUserAction) {
                fileName = snapshotPath(this);
            } else {
                fileName = tempSnapshotPath(this);
            }
            snapshotPath = fileName;
            shouldAddPending.set(isUserAction);

            try {
                helper.start(App.getInstance().getAppContext(), fileName);

            } catch (Exception e) {
                // An exception is only logged, and snapshotPath still points to a file that may
                // not exist.
                SpLogger.logDebug("WsIPCBase", "ipc snap err--" + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Returns -1 only when an exception is thrown; a false result from mkdirs still yields 0, and
     * callers ignore the value.
     */
    private static int ensureDirectory(String dbDirectory) {
        try {
            File f = new File(dbDirectory);
            if (!f.exists()) {
                f.mkdirs();
            }
        } catch (Exception e) {
            SpLogger.logError("WsIPCBase", "ipc mkdir err-" + Log.getStackTraceString(e));
            return -1;
        }
        return 0;
    }

    public static String tempSnapshotPath(BaseIPC ipc) {
        if (null == ipc) {
            return null;
        }
        String directory = App.getInstance().getFilesDir().getAbsolutePath() + TEMP_SNAPSHOT_DIR;
        ensureDirectory(directory);

        // One file per device id, so id 7 gives .../ipc/snapshot/tempHead/7.jpg, and each
        // automatic snapshot overwrites it.
        String filename = ipc.id + ".jpg";
        return directory + File.separator + filename;
    }

    public static String snapshotPath(BaseIPC ipc) {
        if (null == ipc) {
            return null;
        }
        String directory = App.getInstance().getFilesDir().getAbsolutePath() + SNAPSHOT_DIR + File.separator + ipc.id;

        ensureDirectory(directory);

        // File names have one-second resolution, so two user snapshots in the same second get the
        // same name.
        SimpleDateFormat format =
                new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.CHINA);
        String filename = format.format(new Date()) + ".jpg";

        return directory + File.separator + filename;
    }

    public void setAvSink(FrameTimeListener sink) {
        this.avSink = sink;
    }

    public void addStatusListener(PlayStatusListener listener) {
        if (null != listener) {
            // The listener is not added again when ListUtils.indexOf already finds it.
            int index = ListUtils.indexOf(statusListeners, listener);
            if (index < 0) {
                statusListeners.add(new WeakReference<PlayStatusListener>(listener));
            }
        }
    }

    public void removeStatusListener(PlayStatusListener listener) {
        if (null != listener) {
            int index = ListUtils.indexOf(statusListeners, listener);
            if (index >= 0) {
                statusListeners.remove(index);
            }
        }
    }

    protected void notifyStatusListeners(final PlayStatus status) {
        // On the main thread, listeners are called at once; from other threads, each call is
        // posted to the main handler, whose Runnable holds the listener strongly until it runs.
        boolean ui = Looper.getMainLooper() == Looper.myLooper();
        for (int i = 0; i < statusListeners.size(); ++i) {
            final PlayStatusListener statListener = statusListeners.get(i).get();
            if (null != statListener) {
                if (ui) {
                    statListener.onPlayStatusChanged(BaseIPC.this, status);
                } else {

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            statListener.onPlayStatusChanged(BaseIPC.this, status);
                        }
                    });
                }

            }
        }
    }

    public void setRenderer(RecordPlayCallback renderer) {
        this.renderer = renderer;
    }

    protected void notifyListeners(final String filePath, final boolean isUserAction) {
        // Always posted, even from the main thread, so file notifications arrive after onReady
        // returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < statusListeners.size(); ++i) {
                    PlayStatusListener statListener = statusListeners.get(i).get();
                    if (null != statListener) {
                        statListener.onFileStatusChanged(BaseIPC.this, filePath, isUserAction);
                    }
                }
            }
        });
    }

    @TargetApi(8)
    @Override
    public void onReady(RecordPlaybackHelper helper) {
        // Ignores calls from any helper other than the current renderer (compared by reference)
        // and calls when no path is pending.
        if (helper != getRenderer() || TextUtils.isEmpty(snapshotPath)) {
            return;
        }

        // The flag is read and cleared, but snapshotPath itself is not cleared.
        boolean isUserAction = shouldAddPending.get();
        shouldAddPending.set(false);
        SpLogger.logDebug("WsIPCBase", "on snapshot completed isUserAction:" + isUserAction);

        Context context = App.getInstance().getAppContext();
        String storePath = snapshotPath;
        // The SnapshotScanListener calls notifyListeners when the scan completes.
        MediaScannerConnection.scanFile(context, new String[]{storePath}, new String[]{"image/*"},
                new SnapshotScanListener(this, storePath, isUserAction));
    }

    public int getSdUsedSize() {
        return 0;
    }

    /**
     * On 200 this key and its "_type" entry are merged into the map, keeping entries for other
     * keys. The callback runs on every result code.
     */
    public void setPitchConfig(final String key, final int pitch, final int pitchType, final ResultCallback<Void> resultCallback) {
        // The local config changes only after the cloud call returns 200.
        CoreFactory.getCloudApi().updateDeviceInfo(id, key, pitch, pitchType, new ResultCallback<Void>() {
            @Override
            public void onResultCallback(int resultCode, Void value) {
                if (resultCode == 200) {
                    // Existing entries are copied into a fresh map, so the old map object is never
                    // modified; for example, key "pan", pitch 30 and type 1 add pan=30 and
                    // pan_type=1.
                    Map<String, Integer> pitchConfig = new HashMap<>();
                    if (config.pitchConfig != null) {
                        pitchConfig.putAll(config.pitchConfig);
                    }
                    pitchConfig.put(key + "", pitch);
                    pitchConfig.put(key + "_type", pitchType);
                    config.pitchConfig = pitchConfig;
                    saveLocalData();
                }
                if (resultCallback != null) {
                    resultCallback.onResultCallback(resultCode, value);
                }
            }
        });
    }

    public int getPitchValue(String key) {
        // Returns 0 when the config, the map or the entry is missing; with {pan=30},
        // getPitchValue("pan") returns 30.
        int pitch = 0;
        if (config != null && config.pitchConfig != null) {
            Integer value = config.pitchConfig.get(key);
            if (value != null) {
                pitch = value;
            }
        }
        return pitch;
    }

    public int getPitchType(String key) {
        // Returns 2 when the config, the map or the "_type" entry is missing; with {pan_type=1},
        // "pan" gives 1 and "tilt" gives 2.
        int pitchType = 2;
        if (config != null && config.pitchConfig != null) {
            Integer value = config.pitchConfig.get(key + "_type");
            if (value != null) {
                pitchType = value;
            }
        }
        return pitchType;
    }

    /**
     * 是否支持录像操作
     */
    public boolean isRecordingSupported() {
        return false;
    }

    /**
     * 是否可以回放
     */
    public boolean supportsPlayback() {
        return true;
    }

    public abstract int getSdTotalSize();


    /**
     * 是否PTZ兼容
     */
    public abstract boolean isPtzSupported();

    @Override
    public int getCoapVer() {
        return 3;
    }

    @Override
    public boolean isStandalone() {
        return true;
    }

    @Override
    public String getExtraData() {
        // The config is recreated if it is null, so the JSON is never of a null object.
        if (null == config) {
            config = new IpcSetting();
        }
        return JsonUtils.toJson2(config);
    }

    @Override
    public boolean readLocalData() {
        // Takes the config of the stored device with the same id; returns false if the store has
        // none or the stored device is not a BaseIPC.
        DeviceBase dev = DeviceStore.getInstance().queryDevice(id);
        if (dev instanceof BaseIPC) {
            IpcSetting remoteConfig = ((BaseIPC) dev).config;

            // A non-empty local ipcId wins over the stored one. After the assignment, both
            // instances share one IpcSetting, so writing ipcId also changes the stored device's
            // config.
            String backupId = config.ipcId;
            if (TextUtils.isEmpty(backupId)) {
                backupId = remoteConfig.ipcId;
            }
            config = remoteConfig;
            config.ipcId = backupId;
            return true;
        }

        return false;
    }

    @Override
    public void setExtraData(String extra) {
        if (!TextUtils.isEmpty(extra)) {
            // A null or empty string gives a default IpcSetting, never null.
            config = JsonUtils.fromJson2(extra, IpcSetting.class);
        } else {
            config = new IpcSetting();
        }
    }

    public void onStarted() {
    }

    public abstract void pauseLive(IPCPlayer listener);

    public abstract void clearPendingTasks();

    public abstract void reqCheckCapture(ResultCallback<Boolean> resultCallback);

    public abstract boolean isBatteryPowered();

    public abstract boolean supportsLive();

    public abstract boolean supportsTalk();

    public abstract boolean supportsDoorbell();

    public abstract int getBatteryLevel();

    public abstract boolean hasAlertStatus(List<String> names);

    public abstract boolean hasRecordStatus(List<String> names);

    public abstract boolean hasStorageStatus(List<String> names);

    public abstract void stop();

    public abstract void release();

    /**
     * Formats the camera's memory card through its CoAP commands.
     */
    public void reqFormatSdCard(ResultCallback<Boolean> callback) {
        sendCommand(getCoapApi().formatSd(callback));
    }

    /**
     * Sets the alarm sound the camera plays (attribute alarm_audio_type).
     */
    public void setAlarmAudioType(int type, ResultCallback<Boolean> callback) {
        reqSetAttr(new com.cydalin.spotmau.coredev.hal.attr.Attr("alarm_audio_type", type), callback);
    }

    /**
     * LED status (attribute led_status); cameras that report it override this.
     */
    public int getWidth() {
        // The base class returns 0.
        return 0;
    }

    /**
     * Sets the camera's speaker volume (attribute volume).
     */
    public void setVolume(int volume, ResultCallback<Boolean> callback) {
        reqSetAttr(new com.cydalin.spotmau.coredev.hal.attr.Attr("volume", volume), callback);
    }

    /**
     * Switches the camera on or off (attribute run_status).
     */
    public void setRunStatus(int status, ResultCallback<Boolean> callback) {
        reqSetAttr(new com.cydalin.spotmau.coredev.hal.attr.Attr("run_status", status), callback);
    }

    /**
     * Turns continuous recording on or off (attribute rec_vid_setting).
     */
    public void setRecVidEnabled(int enable, ResultCallback<Boolean> callback) {
        // The type is fixed at 0; only enable comes from the caller.
        com.cydalin.spotmau.dev.ipc.bean.IpcInfo.RecVidSetting setting =
                new com.cydalin.spotmau.dev.ipc.bean.IpcInfo.RecVidSetting();
        setting.enable = enable;
        setting.type = 0;
        reqSetAttr(new com.cydalin.spotmau.coredev.hal.attr.Attr("rec_vid_setting", setting), callback);
    }

    /**
     * Whether files of the device's album can be deleted from the app. Only cameras that serve
     * their records themselves take the delete command (IPCPlayer).
     */
    public boolean canEditAlbum() {
        // The base class returns false.
        return false;
    }
}
