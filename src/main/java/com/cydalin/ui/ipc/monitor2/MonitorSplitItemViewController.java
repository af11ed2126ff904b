/*
 * Binds one camera device to one split-screen tile view and its renderer, and drives playback,
 * talk-back, record timers and a power-saving countdown for that tile. A start goes through
 * startPlayback, which checks access and network, then ensureIpcReady and ensureSecureKey; each of
 * these may fetch asynchronously and then restart play from its callback through startRealPlay.
 * Device events arrive through the listener interfaces registered in the constructor and removed
 * in destroy. They redraw the tile through updateViewState or updateForPlayStatus and are
 * forwarded to a weakly held Listener. All runnables run on one Handler and share the playing,
 * paused/resumed, keyAcquiring and record-timer flags.
 */
package com.cydalin.ui.ipc.monitor2;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.component.AppServices;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.NetworkUtil;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.core.av.interfaces.FrameTimeListener;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.spotmau.core.R;
import com.cydalin.spotmau.coredev.coap.CoapManager;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHost;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.hal.DeviceExtendData;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.dev.ipc.PlayStatus;
import com.cydalin.spotmau.dev.ipc.QualityLevel;
import com.cydalin.spotmau.dev.ipc.bean.IpcSetting;
import com.cydalin.spotmau.dev.ipc.bean.MdbInfo;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;
import com.cydalin.spotmau.dev.ipc.device.NativeMdbIpc;
import com.cydalin.spotmau.dev.ipc.listener.IPCPlayer;
import com.cydalin.spotmau.dev.ipc.listener.PlayStatusListener;
import com.cydalin.spotmau.exception.HttpStatusChecker;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.main.App;
import com.cydalin.ui.ipc.view.MonitorSplitItem;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

public class MonitorSplitItemViewController implements PlayStatusListener, MonitorHost.ConnectStateListener,
        MonitorHost.NamedAttributeListener, IPCPlayer.OnRenderListener {
    private static final String TAG = "WsIPCV$" + MonitorSplitItemViewController.class.getSimpleName();

    /**
     * Held weakly, so every use checks both the reference and get() for null; a host that drops
     * its own strong reference silently stops getting callbacks.
     */
    private WeakReference<Listener> listener;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the controller must be
     * built on a Looper thread; every runnable below runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Application context used for toasts, permission checks and network checks.
     */
    private Context appContext;

    private MonitorSplitItem view;
    private IPCPlayer renderer;

    private BaseIPC ipc;

    /**
     * When non-null, replaces the device's per-user pitch value in controlSpeak.
     */
    private Integer pitchType;
    /**
     * Default until onResume reloads it from ipc.config.qualityLevel.
     */
    private QualityLevel qualityLevel = QualityLevel.QualityMiddle;
    /**
     * Set by switchToLowLevel and cleared by restoreQuality; startRealPlay uses it to pick the
     * low-quality play call.
     */
    private boolean lowLevel = false;
    /**
     * Stays null until the first onResume, so onPaused does nothing before the tile has been
     * resumed once.
     */
    private Boolean paused;
    /**
     * Makes onResume run once per resume; onPaused clears it again.
     */
    private boolean resumed;
    /**
     * Playback intent, not device state: set in startPlayback and cleared in stopPlayback or
     * resetPlayback. pausePlayback leaves it true, so canAutoPlay can restart play later.
     */
    private boolean playing = false;
    /**
     * Read only by canAutoPlay, where it alone decides auto-play while the device is power-saving
     * and connected.
     */
    private boolean talkBackEnabled = false;
    private boolean motionSound = false;
    /**
     * Stops a second key request while one is in flight; the request callback clears it.
     */
    private boolean keyAcquiring = false;
    //自动播放标识
    private boolean firstPlayed = false;
    /**
     * Records the wanted talk state; onResume uses it to reopen talk when the device is already
     * playing.
     */
    private boolean speaking = false;
    private boolean recording = false;
    /**
     * Passed unchanged to Listener.onRecordFinished by stopRecording.
     */
    private String recordName, recordPath;
    /**
     * Wall-clock start in milliseconds; the record timer and stopRecording derive elapsed seconds
     * from it.
     */
    private long recordStartTime;
    /**
     * Makes startRecordTimer a no-op while a timer chain is already posted.
     */
    private boolean recordTimerRunning = false;
    /**
     * Posted 3000 ms after showLoadingTimeout shows the tips; hideLoading cancels it.
     */
    private Runnable hideLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            view.hideTips();
        }
    };
    /**
     * Re-checks the playing flag and the device's auto-play setting when it runs, because either
     * may change before a delayed post fires.
     */
    private Runnable autoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            if (isPlaying() && IpcSetting.shouldAutoPlaying(ipc)) {
                startPlayback();
            }
        }
    };
    /**
     * Runs 500 ms after toggleSpeaking(true). Devices without recording support stop their
     * listener first, then the speak channel opens and audioListener is attached to receive
     * decibel frames.
     */
    private Runnable talkRunnable = new Runnable() {
        @Override
        public void run() {
            if (!ipc.isRecordingSupported()) {
                pauseListening();
            }
            controlSpeak(true);
            ipc.setAvSink(audioListener);
        }
    };
    /**
     * Each tick formats the elapsed time and reposts itself after 1000 ms until hideRecordTimer or
     * destroy removes it.
     */
    private Runnable recordTimerRunnable = new Runnable() {
        @Override
        public void run() {
            int totalSecond = (int) ((System.currentTimeMillis() - recordStartTime) / 1000);
            // For example, 3725 s gives hour 1, min (3725-3600)/60 = 2, second 5, shown as
            // "01:02:05"; 125 s has hour 0 and is shown as "02:05".
            int hour = totalSecond / 3600;
            int min = (totalSecond - hour * 3600) / 60;
            int second = totalSecond - hour * 3600 - min * 60;
            if (hour != 0) {
                view.setRecordTime(String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, min, second));
            } else {
                view.setRecordTime(String.format(Locale.getDefault(), "%02d:%02d", min, second));
            }
            handler.postDelayed(recordTimerRunnable, 1000);
        }
    };
    // 省电策略相关
    private Runnable powerSavingRunnable = new Runnable() {
        @Override
        public void run() {
            // Only MdbIpcDevice carries the MdbInfo power-saving window that this countdown reads.
            if (ipc instanceof MdbIpcDevice) {
                if (ipc == null || ipc.info == null || !(ipc.info instanceof MdbInfo)) {
                    return;
                }
                // With no power_saving data, time stays 0 and the else branch shows the tile
                // without a countdown.
                long start = 0L;
                long time = 0L;
                if (((MdbInfo) ipc.info).power_saving != null) {
                    start = ((MdbInfo) ipc.info).power_saving.start_time;
                    time = ((MdbInfo) ipc.info).power_saving.time;
                }
                if (time > 0) {
                    // start_time is compared with currentTimeMillis, so it is in ms, while time is
                    // in seconds. For example, time 600 with start 60 000 ms ago gives 600 - 60 =
                    // 540 seconds left.
                    long end = time - (System.currentTimeMillis() - start) / 1000;
                    if (end < 0) {
                        end = 0L;
                    }
                    view.setSleepLeftTime(false, end);
                    // Reposts once per second while time remains; after the clamp to 0 the chain
                    // ends by itself.
                    if (end > 0) {
                        handler.postDelayed(powerSavingRunnable, 1000);
                    }
                } else {
                    view.setSleepLeftTime(true, 0L);
                }
            }
        }
    };
    /**
     * Forwards each speaking frame's decibel level to the Listener, for example to drive a level
     * meter.
     */
    private FrameTimeListener audioListener = new FrameTimeListener() {
        @Override
        public void onFrameTime(long timeMs, double decibel) {
            SpLogger.logDebug(TAG, "#Speaking# decibel=" + decibel);
            if (listener != null && listener.get() != null) {
                listener.get().onDecibelChanged(view, decibel);
            }
        }
    };

    /**
     * ipc may be null, but renderer and view must not be, because registerListeners and the
     * refresh calls use them unconditionally.
     */
    public MonitorSplitItemViewController(Context context, BaseIPC ipc, IPCPlayer renderer, MonitorSplitItem view) {
        this.ipc = ipc;
        this.renderer = renderer;
        this.view = view;
        this.appContext = context.getApplicationContext();

        if (ipc != null) {
            // Loads the persisted config before refreshMotionSound reads ipc.config.isMotionSound
            // from it.
            ipc.readLocalData();
        }
        refreshMotionSound();
        refreshView();
        // Passes the current power-saving value so the extend-data callback can tell whether it
        // changed meanwhile.
        onRemoteRecordChanged(isPowerSaving());

        registerListeners();
    }

    /**
     * Device-level listeners are added only for a real device, but the render listener is always
     * set; unregisterListeners mirrors both parts.
     */
    private void registerListeners() {
        if (ipc != null) {
            DeviceCenter.getInstance().addOnConnectionChangeListener(this);
            ipc.addStatusListener(this);
            DeviceCenter.getInstance().addOnRealtimeStateListener(this);
        }
        renderer.setOnRenderListener(this);
    }

    /**
     * Returns true at once when config.ipcId is present. Otherwise it starts an async fetch, shows
     * loading and returns false so startPlayback stops; the callback then continues the start.
     */
    private boolean ensureIpcReady() {
        final long startTime = SystemClock.elapsedRealtime();
        if (!hasIpcId()) {
            SpLogger.logDebug(TAG, "ipc is no valid#" + ipc.config);
            ipc.getRealtimeIpcId(new ResultCallback<String>() {
                @Override
                public void onResultCallback(int status, String message) {
                    // A tile that went inactive while the fetch ran ignores the result entirely.
                    if (!view.isActive()) {
                        SpLogger.logDebug(TAG, "view is no active!");
                        return;
                    }
                    // Success is judged by whether an id is now present, not by status; status
                    // only decides what gets reported below.
                    if (hasIpcId()) {
                        ipc.stopPlayback();
                        ipc.startRecord();
                        // ensureSecureKey may start its own request here; if it does, its callback
                        // calls startRealPlay instead of this one.
                        if (canAutoPlay() && ensureSecureKey(0)) {
                            startRealPlay();
                        }
                    } else {
                        SpLogger.logDebug(TAG, "ipc is still no valid#" + status + "#" + ipc.config);
                        ToastUtil.showShort(appContext, R.string.ipc_play_error);
                        resetPlayback();
                    }
                    // Non-success results from IPCPlayer devices are reported with the elapsed ms
                    // since the fetch began; status 1000 is reported as -1.
                    if (!HttpStatusChecker.isSuccess(status)) {
                        if (ipc instanceof com.cydalin.spotmau.dev.ipc.device.IPCPlayer) {
                            if (status == 1000) {
                                ipc.reportP2pResult(101, -1, (int) (SystemClock.elapsedRealtime() - startTime));
                            } else {
                                ipc.reportP2pResult(101, status, (int) (SystemClock.elapsedRealtime() - startTime));
                            }
                        }
                    }
                }
            });
            view.showLoadingUI();
            return false;
        }
        return true;
    }

    /**
     * Without network nothing is shown; otherwise the tips disappear after 3000 ms unless
     * hideLoading removes them sooner.
     */
    private void showLoadingTimeout() {
        if (NetworkUtil.isNetworkAvailable(App.getInstance().getAppContext())) {
            view.showTips();
            handler.postDelayed(hideLoadingRunnable, 3000);
        }
    }

    /**
     * Remote-only devices drop any cached key and always report no key, so every start on them
     * requests a fresh one.
     */
    private boolean hasSecureKey() {
        if (ipc.isRemoteOnly()) {
            CoapManager.getInstance().removeKey(ipc.id);
            return false;
        }
        return CoapManager.getInstance().hasValidKey(ipc.id);
    }

    /**
     * times counts retries. A failure with status 500 at times 0 calls again with times 1; a
     * second failure, or any other failure, shows an error and resets playback. Returns false
     * while a request is pending.
     */
    private boolean ensureSecureKey(final int times) {
        final long startTime = SystemClock.elapsedRealtime();
        if (!hasSecureKey()) {
            if (keyAcquiring) {
                SpLogger.logDebug(TAG, "ipc key is acquiring#" + ipc.id);
                return false;
            }
            keyAcquiring = true;
            SpLogger.logDebug(TAG, "ipc is no secure key#" + ipc.id);

            // Marked on the shared CoapManager and unmarked in the callback, so the two calls stay
            // paired for each request.
            CoapManager.getInstance().markAcquiring(ipc.id);
            // The same 7200 value is used for the request and for updateKey below.
            ipc.requestSecureKey((short) 7200, new ResultCallback<String>() {
                @Override
                public void onResultCallback(int status, String key) {
                    // Cleared before the active check so an inactive view never leaves the flag
                    // set, and markAcquiring/unmarkAcquiring stay paired.
                    keyAcquiring = false;
                    CoapManager.getInstance().unmarkAcquiring(ipc.id);
                    if (!view.isActive()) {
                        SpLogger.logDebug(TAG, "view is no active!");
                        return;
                    }

                    SpLogger.logDebug(TAG, "req ipc key#" + status + " id:" + ipc.id + ",retry:" + times);
                    if (HttpStatusChecker.isSuccess(status) && !TextUtils.isEmpty(key)) {
                        // Caching the key makes later hasSecureKey calls return true without
                        // another request.
                        CoapManager.getInstance().updateKey(ipc.id, key, (short) 7200);
                        if (canAutoPlay()) {
                            startRealPlay();
                        }
                    } else {
                        // 状态500时重试一次
                        if (times < 1 && status == 500) {
                            ensureSecureKey(1);
                        } else {
                            ToastUtil.showShort(appContext, R.string.ipc_play_error);
                            resetPlayback();
                            // Reported with code 102 and the elapsed ms; status 1000 becomes -1,
                            // as in ensureIpcReady.
                            if (ipc instanceof com.cydalin.spotmau.dev.ipc.device.IPCPlayer) {
                                if (status == 1000) {
                                    ipc.reportP2pResult(102, -1, (int) (SystemClock.elapsedRealtime() - startTime));
                                } else {
                                    ipc.reportP2pResult(102, status, (int) (SystemClock.elapsedRealtime() - startTime));
                                }
                            }
                        }
                    }
                }
            });
            view.showLoadingUI();
            return false;
        }
        return true;
    }

    private boolean hasIpcId() {
        // A null or empty ipcId both count as missing; ipc and its config must be non-null.
        return !TextUtils.isEmpty(ipc.config.ipcId);
    }

    private boolean isViewLoading() {
        return view != null && view.isLoading();
    }

    /**
     * Redraws state first, then starts or stops playback only when auto-play conditions hold and
     * the tile is active. firstPlayed is set here so onPlayStatusChanged does not show the loading
     * tips a second time.
     */
    private void refreshPlayback() {
        refreshView();
        if (canAutoPlay() && view.isActive()) {
            if (IpcSetting.shouldAutoPlaying(ipc)) {
                startPlayback();
                showLoadingTimeout();
                firstPlayed = true;
            } else {
                stopPlayback();
            }
        }
    }

    /**
     * Only updates state and UI and tells the Listener the status is Idle; the renderer is not
     * touched.
     */
    private void resetPlayback() {
        updateViewState();
        setPlaying(false);
        notifyPlayStatus(PlayStatus.Idle);
    }

    private void hideLoading() {
        view.hideTips();
        handler.removeCallbacks(hideLoadingRunnable);
    }

    /**
     * Unlike stopPlayback, this keeps playing true, so a later refreshPlayback or onResume can
     * restart play when canAutoPlay allows it.
     */
    private void pausePlayback() {
        handler.removeCallbacks(autoPlayRunnable);
        if (renderer == null || ipc == null) {
            return;
        }
        SpLogger.logDebug(TAG, "#playing# pause play when paused tag:" + view.getTag());
        showIdleState();
        ipc.pausePlayback(renderer);
    }

    /**
     * Prefers a non-empty nickName, falls back to name, and passes null when there is no device.
     */
    private void updateNameText() {
        String nickName = null;
        if (ipc != null) {
            if (!TextUtils.isEmpty(ipc.nickName)) {
                nickName = ipc.nickName;
            } else {
                nickName = ipc.name;
            }
        }
        view.setNameText(nickName);
    }

    /**
     * The first matching check wins, so the order is significant. Each helper calls a view method
     * of its own: no access uses showNoAccessUI, isWaiting uses showWaitingUI, isPowerSaving uses
     * showSleepUI, not connected uses showOfflineUI, isRunning uses showOffUI, isDetached uses
     * showDetachUI, and otherwise showIdleUI.
     */
    private void updateViewState() {
        if (ipc == null) {
            view.showEmptyUI();

        } else if (!isAccessible()) {
            showOfflineState();

        } else if (isWaiting()) {
            showUnavailableState();

        } else if (isPowerSaving()) {
            showConnectingState();

        } else if (!isConnected()) {
            showDetachState();

        } else if (isRunning()) {
            showSleepState();

        } else if (isDetached()) {
            showWaitingState();

        } else {
            showEmptyState();
        }
    }

    private void updateSubtitle() {
        // Clears the snapshot by passing null when there is no device.
        String path = (ipc != null ? ipc.getTempSnapshotIfExists() : null);
        view.updateSnapshot(path);
    }

    /**
     * Asks the device how long it has been capturing and aligns the record timer with that value.
     */
    private void requestRecordTime() {
        if (!ipc.isPlaying()) {
            return;
        }
        ipc.queryCaptureTime(new ResultCallback<Integer>() {
            @Override
            public void onResultCallback(int status, Integer time) {
                SpLogger.logDebug(TAG, "req get capture video time :" + time + ",status=" + status);
                if (status == 200) {
                    //录像时间已经开始，处于播放期间，则更新开始时间
                    if (isCapturingVideo() && isPlaying()) {
                        //录像时间,time:录制时长
                        long capStartTime = System.currentTimeMillis() - time * 1000;
                        startRecordTimer(capStartTime);
                    } else {
                        hideRecordTimer();
                    }
                    if (listener != null && listener.get() != null) {
                        listener.get().onCaptureTimeChanged(view, isCapturingVideo());
                    }
                }
            }
        });
    }

    private void unregisterListeners() {
        if (ipc != null) {
            ipc.removeStatusListener(this);
            DeviceCenter.getInstance().removeOnConnectionChangeListener(this);
            DeviceCenter.getInstance().removeOnRealtimeStateListener(this);
        }

        renderer.setOnRenderListener(null);
    }

    /**
     * 请求固件版本信息
     */
    private void requestFirmwareVersion() {
        if (ipc == null) {
            return;
        }
        ipc.reqFirmwareVer("firmware", new ResultCallback<String>() {
            @Override
            public void onResultCallback(int status, String versionInfo) {
                SpLogger.logDebug(TAG, " req firmware version status:" + status + ",data=" + versionInfo);
                if (200 == status && ipc != null) {
                    ipc.firmwareVerion = versionInfo;
                }
            }
        });
    }

    //公共逻辑
    private boolean canAutoPlay() {
        // In the power-saving and connected case, playing is not consulted; only talkBackEnabled
        // decides.
        if (isPowerSaving() && isConnected()) {
            return talkBackEnabled;

        } else {
            // Otherwise play needs intent, a connection, isRunning false and isDetached false.
            return playing && isConnected() && !isRunning() && !isDetached();
        }
    }

    /**
     * 1、停止对播放时间监听
     **/
    private void showWaitingState() {
        hideRecordTimer();
        stopPowerSavingCheck();

        // Every helper that reads the snapshot is reached from updateViewState after its ipc null
        // check, which is what keeps ipc non-null here.
        view.showDetachUI(ipc.getTempSnapshotIfExists());
    }

    /**
     * 1、停止等待状态下的倒计时
     **/
    private void showEmptyState() {
        stopPowerSavingCheck();

        view.showIdleUI();
    }

    /**
     * 1、停止对播放时间监听
     **/
    private void showOfflineState() {
        hideRecordTimer();
        stopPowerSavingCheck();

        view.showNoAccessUI(ipc.getTempSnapshotIfExists());
    }

    /**
     * 1、停止对播放时间监听
     **/
    private void showSleepState() {
        hideRecordTimer();
        stopPowerSavingCheck();

        view.showOffUI(ipc.getTempSnapshotIfExists());
    }

    /**
     * 1、停止对播放时间监听
     **/
    private void showDetachState() {
        hideRecordTimer();
        stopPowerSavingCheck();

        view.showOfflineUI(ipc.getTempSnapshotIfExists());
    }

    /**
     * 1、停止等待状态下的倒计时
     **/
    private void showIdleState() {
        // Used by pause, stop and updateForPlayStatus; it does not hide the record timer, so
        // callers that need that do it themselves.
        stopPowerSavingCheck();

        view.showPausedUI();
    }

    /**
     * 1、停止对播放时间监听
     **/
    private void showConnectingState() {
        hideRecordTimer();

        view.showSleepUI(ipc.getTempSnapshotIfExists());

        // The only state helper that starts the countdown; every other helper stops it.
        if (ipc instanceof MdbIpcDevice) {
            startPowerSavingCheck();
        }
    }

    /**
     * 1、停止对播放时间监听
     **/
    private void showUnavailableState() {
        hideRecordTimer();
        stopPowerSavingCheck();

        view.showWaitingUI(ipc.getTempSnapshotIfExists());
    }

    /**
     * On API 23 and later, returns without doing anything when external storage write permission
     * is missing; otherwise takes a snapshot from the renderer.
     */
    private void startAudioIfPermitted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        ipc.takeSnapshotForPlayer(renderer, false);
    }

    /**
     * Last step of every start path, also reached from the id and key callbacks. It requires a
     * renderer, a connection and an active tile.
     */
    private void startRealPlay() {
        SpLogger.logDebug(TAG, "start real play:" + ipc.id + ",isConnected:" + isConnected() + ",isActive:" + view.isActive());
        if (renderer == null || !isConnected()) {
            return;
        }

        if (!view.isActive()) {
            return;
        }

        // Motion-sound listening is started only for the tile that currently has focus.
        if (this.view.isCurrentFocus() && isMotionSound()) {
            ipc.startListener(0);
        }
        // The low-quality call is used only when low level is both requested and supported by the
        // device.
        if (lowLevel && isLowLevelSupported()) {
            SpLogger.logDebug(TAG, "#playing# start play by low level tag:" + view.getTag());
            ipc.playLowQualityWithListener(renderer, false);

        } else {
            SpLogger.logDebug(TAG, "#playing# start play by level:" + qualityLevel + ",tag:" + view.getTag());
            QualityLevel playQuality = qualityLevel;
            // Auto resolves only once the device reports playback ready: Wi-Fi gives High, and any
            // other network gives Middle.
            if (ipc.isPlaybackReady() && QualityLevel.QualityAuto.equals(qualityLevel)) {
                if (NetworkUtils.isWifi(appContext)) {
                    playQuality = QualityLevel.QualityHigh;
                } else {
                    playQuality = QualityLevel.QualityMiddle;
                }
            }
            // A Low request on a device without low-level support is played at Middle instead.
            if (playQuality == QualityLevel.QualityLow && !isLowLevelSupported()) {
                playQuality = QualityLevel.QualityMiddle;
            }
            ipc.playWithQuality(renderer, playQuality, false);
        }

        // Loading stays visible until a Playing status or onRender switches the tile to the play
        // UI.
        view.showLoadingUI();
    }

    //有节能策略的设备才需要定时查询
    private void startPowerSavingCheck() {
        // Removing first keeps at most one countdown chain posted when the state is shown
        // repeatedly.
        handler.removeCallbacks(powerSavingRunnable);
        handler.post(powerSavingRunnable);
    }

    private void stopPowerSavingCheck() {
        handler.removeCallbacks(powerSavingRunnable);
    }

    /**
     * 对事件的监听
     **/
    @Override
    public void onFileStatusChanged(BaseIPC ipc, String snapshotPath, boolean ready) {
        // Ignores events for other devices and for an inactive tile.
        if (this.ipc == null || !this.ipc.equals(ipc) || !view.isActive()) {
            return;
        }
        // The tile snapshot is updated only when ready is false, but the Listener always receives
        // the path and the flag.
        if (!ready) {
            view.updateSnapshot(snapshotPath);
        }
        if (listener != null && listener.get() != null) {
            listener.get().onIpcNameChanged(view, ipc, snapshotPath, ready);
        }
    }

    /**
     * Clears low level and mutes the renderer. It switches the live stream only when playing,
     * active and supported; otherwise the change only affects the next startRealPlay.
     */
    public void restoreQuality() {
        lowLevel = false;
        if (renderer != null) {
            renderer.setMuted(true);
        }
        if (playing && view.isActive() && isLowLevelSupported()) {
            ipc.playAtQuality(qualityLevel);
            SpLogger.logDebug(TAG, "#playing# switchQualityLevel :" + qualityLevel + ",tag=" + view.getTag());
        }
    }

    /**
     * Mirror of restoreQuality: it sets low level, unmutes the renderer and switches only under
     * the same three conditions.
     */
    public void switchToLowLevel() {
        lowLevel = true;
        if (renderer != null) {
            renderer.setMuted(false);
        }
        if (playing && view.isActive() && isLowLevelSupported()) {
            ipc.startLowQualityPlay();
            SpLogger.logDebug(TAG, "#playing# switch low level ,tag=" + view.getTag());
        }
    }

    /**
     * Unregisters first so later device events no longer reach this controller. stopPlayback then
     * removes the auto-play and loading runnables when renderer and ipc exist.
     */
    public void destroy() {
        unregisterListeners();
        stopPlayback();
        handler.removeCallbacks(recordTimerRunnable);
        view.removeMonitorView();
    }

    /**
     * Acts only when paused is exactly false, meaning after an onResume; repeated calls do
     * nothing.
     */
    public void onPaused() {
        if (paused != null && paused == false) {
            SpLogger.logDebug(TAG, "#life# onPaused dev=" + ipc.id + ",tag=" + view.getTag());
            paused = true;
            resumed = false;

            pausePlayback();
            stopRecording();

            // Re-checks paused after 50 ms, so an onResume within that window keeps the monitor
            // view shown.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (paused) {
                        view.hideMonitorView();
                    }
                }
            }, 50);
        }
    }

    /**
     * Uses ipc without a null check, so the device must be present. It reloads quality and motion
     * sound, redraws, and then decides on auto-play before showing the monitor view.
     */
    public void onResume() {
        if (resumed) {
            return;
        }

        SpLogger.logDebug(TAG, "#life# onResume dev=" + ipc.id + ",tag=" + view.getTag());
        if (ipc.config != null) {
            qualityLevel = QualityLevel.valueOf(ipc.config.qualityLevel);
        }
        refreshMotionSound();
        refreshView();

        if (canAutoPlay()) {
            SpLogger.logDebug(TAG, "#playing# onResume shouldAutoPlaying=" + IpcSetting.shouldAutoPlaying(ipc));
            if (IpcSetting.shouldAutoPlaying(ipc)) {
                startPlayback();
            } else {
                stopPlayback();
            }
        }
        view.showMonitorView();
        if (isConnected() && ipc.info != null && TextUtils.isEmpty(ipc.firmwareVerion)) {
            requestFirmwareVersion();
        }
        // The flags are flipped only after the playback decision, so onPaused during this method
        // still sees the previous state.
        resumed = true;
        paused = false;
        // Reopens talk when the device is already playing and speaking was wanted; toggleSpeaking
        // defers the actual open by 500 ms.
        if (ipc.getPlayStatus() == PlayStatus.Playing) {
            boolean isSpeak = isSpeaking();
            if (isSpeak) {
                toggleSpeaking(isSpeak);
                SpLogger.logDebug(TAG, "playing to set speaking");
            }
        }
    }

    public void pauseListening() {
        if (ipc != null) {
            SpLogger.logDebug(TAG, "pause Listening when pause,tag=" + view.getTag());
            ipc.stopListener(0);
        }
    }

    /**
     * Clears the play intent even when renderer or ipc is missing. Talk is closed here only for
     * devices with recording support.
     */
    public void stopPlayback() {
        handler.removeCallbacks(autoPlayRunnable);
        playing = false;
        if (renderer == null || ipc == null) {
            return;
        }
        hideLoading();
        showIdleState();
        if (ipc.isRecordingSupported()) {
            toggleSpeaking(false);
        }
        ipc.pausePlayback(renderer);
        SpLogger.logDebug(TAG, "#playing# pause play tag:" + view.getTag());
    }

    /**
     * 监听状态刷新
     **/
    public void refreshView() {
        updateNameText();
        updateViewState();
        updateSubtitle();
    }

    /**
     * Reads the persisted flag that setMotionSound saves.
     */
    public void refreshMotionSound() {
        if (ipc == null) {
            return;
        }
        this.motionSound = ipc.config.isMotionSound;
        SpLogger.logDebug(TAG, "#Listening# refreshMotionSound listening=" + motionSound + ",devId=" + ipc.id + ",tag=" + view.getTag());
    }

    /**
     * Checks access, then a loading tile to avoid a second start. It sets playing before the
     * network check so resetPlayback can clear it. The id check runs before the key check, so a
     * key is requested only once an id exists.
     */
    public void startPlayback() {
        SpLogger.logDebug(TAG, "start play:" + ipc.id + ",isAccess:" + isAccessible() + ",isNetworkAvailable:" + NetworkUtils.isNetworkConnected(appContext) +
                ",play status:" + ipc.getPlayStatus());
        if (!isAccessible()) {
            return;
        }
        if (isViewLoading()) {
            SpLogger.logDebug(TAG, "ipc is loading return!!!");
            return;
        }
        handler.removeCallbacks(autoPlayRunnable);
        playing = true;
        if (!NetworkUtils.isNetworkConnected(appContext)) {
            ToastUtil.showShort(appContext, R.string.ipc_play_error_net);
            resetPlayback();
            return;
        }

        if (!ensureIpcReady() || !ensureSecureKey(0)) {
            return;
        }
        startRealPlay();
    }

    /**
     * Returns true only if a recording was stopped. Duration is whole seconds, so a recording
     * started 12.5 s ago reports 12.
     */
    public boolean stopRecording() {
        if (recording) {
            ipc.stopAudio(0);
            recording = false;
            hideRecordTimer();
            int duration = (int) ((System.currentTimeMillis() - recordStartTime) / 1000);
            if (listener != null && listener.get() != null) {
                listener.get().onRecordFinished(view, recordPath, recordName, duration);
            }
            return true;
        }
        return false;
    }

    /**
     * Clearing the flag lets the next startRecordTimer set a new start time.
     */
    public void hideRecordTimer() {
        view.hideRecordView();
        handler.removeCallbacks(recordTimerRunnable);
        recordTimerRunning = false;
    }

    private void notifyPlayStatus(PlayStatus playStatus) {
        if (listener != null && listener.get() != null) {
            listener.get().onPlayStatusChanged(view, playStatus);
        }
    }

    @Override
    public void onPlayStatusChanged(BaseIPC ipc, final PlayStatus playStatus) {
        SpLogger.logDebug(TAG, "#playing# onIPCPlayStatusChanged playStatus=" + playStatus + ",ipc =" + ipc.id);
        if (this.ipc == null || !this.ipc.equals(ipc) || !view.isActive() || !isConnected() || isRunning()) {
            return;
        }

        SpLogger.logDebug(TAG, "#playing# deal playStatus=" + playStatus + ",tag =" + view.getTag());
        if (!playStatus.equals(PlayStatus.Playing)) {
            if (recording) {
                stopRecording();
            }
            if (PlayStatus.IdleConnectErr.equals(playStatus)) {
                ToastUtil.showShort(appContext, R.string.ipc_play_error);
            }
        } else {
            startAudioIfPermitted();
            if (!firstPlayed) {
                showLoadingTimeout();
                firstPlayed = true;
            }
        }

        // Runs for every accepted status so the record timer follows the device's capture state.
        requestRecordTime();

        updateForPlayStatus(playStatus);
        notifyPlayStatus(playStatus);
    }

    //开始渲染时做处理
    @Override
    public void onRender(View renderView, final BaseIPC renderedIpc) {
        SpLogger.logDebug(TAG, "start render===" + renderedIpc.id);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (renderedIpc.equals(ipc) && ipc.isPlaying()) {
                    updateForPlayStatus(PlayStatus.Playing);
                    requestRecordTime();
                }
            }
        });
    }


    private boolean canShowIdle(final PlayStatus playStatus) {
        // Idle is shown only for a present device with no play mode; everything else falls back to
        // loading.
        if (ipc == null || ipc.hasPlayMode()) {
            return false;
        }
        return true;
    }

    public BaseIPC getIpc() {
        return ipc;
    }

    /**
     * 根据播放状态刷新界面
     **/
    private void updateForPlayStatus(PlayStatus playStatus) {
        // Both non-playing branches hide the record timer, and only the idle branch also stops the
        // countdown.
        if (PlayStatus.Playing == playStatus) {
            view.showPlayUI();
        } else if (canShowIdle(playStatus)) {
            hideRecordTimer();
            showIdleState();
        } else {
            hideRecordTimer();
            view.showLoadingUI();
        }
    }

    /**
     * 根据连接状态刷新界面
     **/
    @Override
    public void onConnectState(DeviceMonitor deviceMonitor, DeviceConnectState state, String message, Querying.QueryResultType resultType) {
        // The countdown is stopped first because refreshPlayback redraws state and restarts it if
        // the device is still power-saving.
        if (ipc == null || !ipc.equals(deviceMonitor.device)) {
            return;
        }

        stopPowerSavingCheck();

        SpLogger.logDebug(TAG, "onConnectionChanged =" + deviceMonitor.device.id + ",state=" + state);

        // Pauses rather than stops, so playing stays true and the refresh can auto-restart once
        // the device reconnects.
        if (playing && !isConnected()) {
            pausePlayback();
        }

        refreshPlayback();

        if (listener != null && listener.get() != null) {
            // The Listener receives true only for the Connected state.
            listener.get().onConnectionChanged(view, state == DeviceConnectState.Connected);
        }
    }

    /**
     * 对外提供设置 设备监听状态 的接口
     */
    public boolean setMotionSound(boolean on) {
        // Works only while connected: it toggles the device listener and persists the choice
        // through saveLocalData. When disconnected it returns false and changes nothing.
        if (isConnected()) {
            if (on) {
                ipc.startListener(0);
            } else {
                ipc.stopListener(0);
            }
            SpLogger.logDebug(TAG, "#Listening# set Listening=" + on + ",devId=" + ipc.id + ",tag=" + view.getTag());
            motionSound = on;

            ipc.config.isMotionSound = on;
            ipc.saveLocalData();
            return true;
        } else {
            SpLogger.logDebug(TAG, "#Listening# dev is no connected value=" + on + ",devId=" + ipc.id + ",tag=" + view.getTag());
            return false;
        }
    }

    public Integer getPitchType() {
        return pitchType;
    }

    /**
     * 对外提供设置 对讲状态 的接口
     */
    public void setSpeaking(boolean speaking) {
        // Sets only the flag; toggleSpeaking is what opens or closes talk.
        this.speaking = speaking;
    }

    public boolean toggleSpeaking(boolean speaking) {
        // Cancelling a pending open first means a quick on-then-off never opens the speak channel.
        handler.removeCallbacks(talkRunnable);

        // The flag is stored even when the method returns false for a disconnected device.
        setSpeaking(speaking);
        if (speaking) {
            if (!isConnected()) {
                return false;
            }
            handler.postDelayed(talkRunnable, 500);

        } else {
            controlSpeak(false);
            // Restores the motion listener that talkRunnable stopped for devices without recording
            // support.
            if (!ipc.isRecordingSupported()) {
                setMotionSound(motionSound);
            }
            ipc.setAvSink((FrameTimeListener) null);
        }
        return true;
    }

    /**
     * 对外提供设置 对讲权限 的接口
     */
    public void setTalkBackEnabled(boolean talkBackEnabled) {
        this.talkBackEnabled = talkBackEnabled;
    }

    public interface Listener {
        void onDecibelChanged(MonitorSplitItem monitorSplitItemView, double decibel);

        void onIpcNameChanged(MonitorSplitItem item, BaseIPC mBaseIPC, String fullpath, boolean savelocal);

        void onPlayStatusChanged(MonitorSplitItem item, PlayStatus playStatus);

        void onRecordFinished(MonitorSplitItem item, String recordPath, String recordName, long recordTime);

        void onConnectionChanged(MonitorSplitItem item, boolean isConnected);

        void onCaptureTimeChanged(MonitorSplitItem item, boolean isCapturingVideo);

        void onStateReset(MonitorSplitItem item);
    }

    /**
     * 是否有权限
     *
     * @return
     */
    public boolean isAccessible() {
        if (FamilyStorage.isFamilyHead()) {
            return true;
        } else {
            if (this.ipc != null) {
                ZoneGroup group = AppServices.getFamilyDeviceService().getZoneByName(ipc.id);
                if (AppServices.getFamilyDeviceService().isFixedZone(group) ||
                        AppServices.getFamilyDeviceService().hasScene(group, AppServices.getUserManager().getUserId()) ||
                        AppServices.getFamilyDeviceService().hasUser(group, AppServices.getUserManager().getUserId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 是否在连接中
     **/
    public boolean isConnected() {
        return ipc != null && ipc.isRemoteConnected();
    }

    /**
     * These predicates report device flags under names of their own; for example isRunning returns
     * ipc.isAudioEnabled and isPowerSaving returns ipc.isLiveReady. Each is false when there is no
     * device.
     */
    public boolean isRunning() {
        return ipc != null && ipc.isAudioEnabled();
    }

    public boolean isDetached() {
        // NativeMdbIpc devices never count as detached here.
        return ipc != null && !(ipc instanceof NativeMdbIpc) && ipc.isNightVision();
    }

    public boolean isLowLevelSupported() {
        return ipc != null && ipc.isMuted();
    }

    public boolean isSpeaking() {
        return speaking;
    }

    public boolean isWaiting() {
        return ipc != null && ipc.isWaiting();
    }

    public boolean isPowerSaving() {
        return ipc != null && ipc.isLiveReady();
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isCapturingVideo() {
        // True only while connected, playing, and the device reports isPtzSupported.
        return isConnected() && ipc.isPlaying() && ipc.isPtzSupported();
    }

    public boolean isMotionSound() {
        return motionSound;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isTalkBackEnabled() {
        return talkBackEnabled;
    }

    public void setListener(Listener listener) {
        // Replaces any earlier listener; only a weak reference is kept.
        this.listener = new WeakReference(listener);
    }

    public void setPitchType(Integer pitchType) {
        this.pitchType = pitchType;
    }

    private void controlSpeak(boolean open) {
        // Logged under its own tag, not TAG.
        SpLogger.logDebug("MonitorFragment", "#Speaking# control speak:" + open + ",dev=" + ipc.id + ",tag=" + view.getTag() + " , pitchType : " + pitchType);
        if (!isConnected()) {
            return;
        }
        if (open) {
            // Voice type and pitch are read per current user id; a non-null pitchType replaces
            // only the pitch.
            int type = ipc.getPitchType(AppServices.getUserManager().getUserId() + "");//男女声
            int pitch = pitchType != null ? pitchType : ipc.getPitchValue(AppServices.getUserManager().getUserId() + "");//变声
            ipc.attachAudioListener(0, type, pitch);
        } else {
            ipc.detachAudioListener(0);
        }
    }

    /**
     * The argument is the power-saving value before the extend data is fetched; a 200 result that
     * changes it triggers a full refresh.
     */
    public void onRemoteRecordChanged(final boolean isPowerSaving) {
        if (ipc instanceof MdbIpcDevice && isConnected()) {
            ((MdbIpcDevice) ipc).reqExtendData(new ResultCallback<DeviceExtendData>() {
                @Override
                public void onResultCallback(int i, DeviceExtendData deviceExtendData) {
                    if (200 == i) {
                        if (isPowerSaving != isPowerSaving()) {
                            refreshPlayback();
                        }
                    }
                }
            });
        }
    }

    /**
     * 开始远端录像，在与录像定时器相绑定
     * */
    public void startRemoteRecord(final ResultCallback<Boolean> listener) {
        SpLogger.logDebug(TAG, "start remote record");
        if (ipc == null) {
            if (listener != null) {
                listener.onResultCallback(1003, false);
            }
            return;
        }
        ipc.reqCaptureVideoDuration(30L, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int status, Boolean enable) {
                // 状态501也视为已开启
                if (501 == status) {
                    enable = true;
                }
                if (enable) {
                    if (ipc != null && ipc.info != null) {
                        ipc.setCaptureVideo(true);
                    }
                    startRecordTimer(System.currentTimeMillis());
                }
                if (listener != null) {
                    listener.onResultCallback(status, enable);
                }
            }
        });
    }

    /**
     * 结束远端录像，在与录像定时器相绑定
     * */
    public void stopRemoteRecord(final ResultCallback<Boolean> listener) {
        SpLogger.logDebug(TAG, "stop remote record");
        if (ipc == null) {
            if (listener != null) {
                listener.onResultCallback(1003, false);
            }
            return;
        }
        ipc.reqStopCaptureVideo(new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int status, Boolean enable) {
                if (enable) {
                    if (ipc != null && ipc.info != null) {
                        ipc.setCaptureVideo(false);
                    }
                    hideRecordTimer();
                }
                if (listener != null) {
                    listener.onResultCallback(status, enable);
                }
            }
        });
    }

    /**
     * Ignored while a timer runs. The first tick is posted at once, so the view shows the time
     * without waiting a second.
     */
    public void startRecordTimer(long capStartTime) {
        if (recordTimerRunning) {
            return;
        }
        handler.removeCallbacks(recordTimerRunnable);
        recordStartTime = capStartTime;
        view.showRecordView();
        //开始计时
        handler.post(recordTimerRunnable);
        recordTimerRunning = true;
    }

    /**
     * 实时属性变化
     */
    @Override
    public void onNamedAttributes(DeviceMonitor deviceMonitor, String state, List<String> attrs) {
        // Matches by id rather than equals, unlike the other callbacks.
        if (ipc == null || !deviceMonitor.device.id.equals(ipc.id)) {
            return;
        }
        // Applied first so every predicate below reads the new state.
        ipc.transformRealTimeStatus(state);

        boolean update = false;
        // Capture changes alone do not set update, so they never trigger the refresh at the end.
        if (ipc.hasCaptureStatus(attrs)) {
            SpLogger.logDebug(TAG, "#record# on real time state updated capture video=" + ipc.isPtzSupported());
            if (ipc.isPtzSupported()) {
                if (ipc.isPlaying()) {
                    startRecordTimer(System.currentTimeMillis());
                }
            } else {
                hideRecordTimer();
            }
            if (listener != null && listener.get() != null) {
                listener.get().onCaptureTimeChanged(view, ipc.isPtzSupported());
            }
        }
        // Each of the following groups pauses play only while playing is true, which keeps the
        // intent so a later refresh can restart.
        if (attrs.contains("run_status")) {
            update = true;
            SpLogger.logDebug(TAG, "#status# on real time state updated run status=" + ipc.isAudioEnabled());
            if (playing && ipc.isAudioEnabled()) {
                pausePlayback();
                hideRecordTimer();
            }
        }
        if (ipc.hasAlert(attrs)) {
            update = true;
            SpLogger.logDebug(TAG, "#status# on real time state updated power saving=" + ipc.isLiveReady());
            if (playing && isPowerSaving()) {
                pausePlayback();
                hideRecordTimer();
            }
        }
        if (ipc.hasMotion(attrs)) {
            update = true;
            SpLogger.logDebug(TAG, "#status# on real time state updated talk back=" + ipc.isLiveReady());
            if (!ipc.isRecordingSupported() && ipc.isPlaying()) {
                toggleSpeaking(false);
            }
        }

        if (ipc.hasStatusChanged(attrs)) {
            update = true;
            SpLogger.logDebug(TAG, "#status# on real time state updated detach=" + ipc.isNightVision());
            if (playing && isDetached()) {
                pausePlayback();
                hideRecordTimer();
            }
        }
        // Runs one refresh and one reset notice however many groups changed.
        if (update) {
            refreshPlayback();
            if (listener != null && listener.get() != null) {
                listener.get().onStateReset(view);
            }
        }
    }
}
