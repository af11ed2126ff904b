/*
 * Coordinates a multi-pane monitor view. It resolves a pane position to its item view through the
 * split view, then to that item's controller, and runs queries and commands on it. Methods named
 * for the current item use the split view's focus index as the position, and each lookup that
 * finds no item or no controller falls back to false, null or doing nothing. As the controllers'
 * listener, it turns each item's tag into a position and forwards events, together with the split
 * view, to one optional MonitorSplitListener. switchFocus moves the focus index, stops recording
 * and listening on the old pane and re-applies the speaking flag on the new one.
 * onPlayStatusChanged pauses listening on panes that try to play while they are not focused.
 */
package com.cydalin.ui.ipc.monitor2;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.dev.ipc.PlayStatus;
import com.cydalin.ui.ipc.view.BaseMonitorSplitView;
import com.cydalin.ui.ipc.view.MonitorSplitItem;

import java.util.List;

/**
 * Every query and command goes through the split view each time, so it sees the panes as they are
 * at the moment of the call.
 */
public class MonitorSplitManager implements MonitorSplitItemViewController.Listener {

    /**
     * Source of item views by position, of the focus index and of the mode.
     */
    private BaseMonitorSplitView splitView;

    /**
     * Log tag used with SpLogger by the playing and focus-switch paths.
     */
    public static final String TAG = "WsIPCV" + MonitorSplitManager.class.getSimpleName();

    /**
     * Every callback receives the split view and the pane position, which is taken from the item
     * view's tag.
     */
    public interface MonitorSplitListener {

        /**
         * Item view closed callback
         */
        void onItemClosed(BaseMonitorSplitView ipcMonitorSplitView, int pos);

        /**
         * Volume changed
         */
        void onVolumeChanged(BaseMonitorSplitView ipcMonitorSplitView, int pos, double volume);

        /**
         * Request talk listener
         */
        void onTalkRequest(BaseMonitorSplitView ipcMonitorSplitView, int pos, BaseIPC ipc, String text, boolean hasError);

        /**
         * Play status changed
         */
        void onPlayStatusChanged(BaseMonitorSplitView ipcMonitorSplitView, int pos, PlayStatus status);


        /**
         * Capture record finished
         */
        void onRecordFinished(BaseMonitorSplitView ipcMonitorSplitView, int pos, String path, String fileName, long duration);

        /**
         * Fired from onConnectionChanged, and receives the connection flag.
         */
        void onListenChanged(BaseMonitorSplitView ipcMonitorSplitView, int pos, boolean isListen);

        /**
         * Fired from onCaptureTimeChanged, and receives its boolean.
         */
        void onSpeakChanged(BaseMonitorSplitView ipcMonitorSplitView, int pos, boolean isSpeak);
    }

    /**
     * No listener is set yet, so controller events arriving before setListener are dropped.
     */
    public MonitorSplitManager(BaseMonitorSplitView ipcMonitorSplitView) {
        splitView = ipcMonitorSplitView;
    }

    /**
     * Returns null when the position has no item view or the item has no controller.
     */
    public BaseIPC getIpcAt(int pos) {
        MonitorSplitItemViewController vc = getMonitorController(pos);
        if (vc != null) {
            return vc.getIpc();
        }
        return null;
    }

    /**
     * Holds only one listener. Each setListener call replaces it, and null turns forwarding off.
     */
    private MonitorSplitListener listener;

    public void setListener(MonitorSplitListener l) {
        listener = l;
    }

    /**
     * Common lookup for the per-position methods; an empty slot yields null.
     */
    private MonitorSplitItemViewController getMonitorController(int pos) {
        MonitorSplitItem monitorSplitItemView = splitView.getSplitItemView(pos);
        if (monitorSplitItemView != null) {
            return monitorSplitItemView.getMonitorController();
        }
        return null;
    }

    public boolean isCurrentListening() {
        MonitorSplitItem monitorSplitItemView = splitView.getSplitItemView(splitView.getCurrentFocusIndex());
        if (monitorSplitItemView != null && monitorSplitItemView.getMonitorController() != null) {
            MonitorSplitItemViewController vc = monitorSplitItemView.getMonitorController();
            return vc.isCapturingVideo();
        }
        return false;
    }

    /**
     * Returns false when the slot has no controller.
     */
    public boolean isListening(int pos) {
        MonitorSplitItemViewController vc = getMonitorController(pos);
        if (vc != null) {
            return vc.isPlaying();
        }
        return false;
    }

    public boolean isCurrentMuted() {
        return isListening(splitView.getCurrentFocusIndex());
    }

    public void stopListenCurrent() {
        stopListenAt(splitView.getCurrentFocusIndex());
    }

    /**
     * Returns false when the slot has no controller.
     */
    public boolean isSpeaking(int pos) {
        MonitorSplitItemViewController vc = getMonitorController(pos);
        if (vc != null) {
            return vc.isSpeaking();
        }
        return false;
    }

    public void stopListenAt(int pos) {
        MonitorSplitItemViewController vc = getMonitorController(pos);
        if (vc != null) {
            vc.startPlayback();
        }
    }

    public void stopSpeakCurrent() {
        stopSpeakAt(splitView.getCurrentFocusIndex());
    }

    /**
     * Does nothing when the slot has no controller.
     */
    public void stopSpeakAt(int pos) {
        MonitorSplitItemViewController vc = getMonitorController(pos);
        if (vc != null) {
            vc.stopPlayback();
        }

    }

    /**
     * A null or empty list does nothing, and items without a controller are skipped.
     */
    public void pauseAll() {
        List<MonitorSplitItem> list = splitView.getMonitorSplitItemViewList();
        if (list != null && list.size() > 0) {
            for (MonitorSplitItem item : list) {
                MonitorSplitItemViewController vc = item.getMonitorController();
                if (vc != null) {
                    vc.destroy();
                }
            }
        }
    }

    /**
     * A null or empty list does nothing, and items without a controller are skipped.
     */
    public void resumeAll() {
        List<MonitorSplitItem> list = splitView.getMonitorSplitItemViewList();
        if (list != null && list.size() > 0) {
            for (MonitorSplitItem item : list) {
                MonitorSplitItemViewController vc = item.getMonitorController();
                if (vc != null) {
                    vc.onPaused();
                }
            }
        }
    }

    public void refreshAllSpeak() {
        List<MonitorSplitItem> list = splitView.getMonitorSplitItemViewList();
        if (list != null && list.size() > 0) {
            for (MonitorSplitItem item : list) {
                MonitorSplitItemViewController vc = item.getMonitorController();
                // Mode 1 refreshes every item, mode 0 only the focused one
                if (1 == splitView.getMode()) {
                    if (vc != null) {
                        vc.onResume();
                    }
                } else if (0 == splitView.getMode()) {
                    // The focus index is boxed and compared with equals, so this matches only when
                    // the tag is an Integer of the same value. A null tag throws here.
                    if (item.getTag().equals(splitView.getCurrentFocusIndex())) {
                        if (vc != null) {
                            vc.onResume();
                        }
                    }
                }
            }
        }
    }

    /**
     * When the slot has no item or no controller, the callback is never invoked, so callers must
     * not wait on it in that case.
     */
    public void startRemoteRecordAt(int pos, ResultCallback<Boolean> callback) {
        MonitorSplitItem monitorSplitItemView = splitView.getSplitItemView(pos);
        if (monitorSplitItemView != null && monitorSplitItemView.getMonitorController() != null) {
            monitorSplitItemView.getMonitorController().startRemoteRecord(callback);
        }
    }


    /**
     * As with starting, an empty slot leaves the callback uncalled.
     */
    public void stopRemoteRecordAt(int pos, ResultCallback<Boolean> callback) {
        MonitorSplitItem monitorSplitItemView = splitView.getSplitItemView(pos);
        if (monitorSplitItemView != null && monitorSplitItemView.getMonitorController() != null) {
            monitorSplitItemView.getMonitorController().stopRemoteRecord(callback);
        }
    }

    public boolean canListenCurrent() {
        MonitorSplitItem monitorSplitItemView = splitView.getSplitItemView(splitView.getCurrentFocusIndex());
        if (monitorSplitItemView != null && monitorSplitItemView.getMonitorController() != null) {
            MonitorSplitItemViewController vc = monitorSplitItemView.getMonitorController();
            // Both conditions must hold, and a missing item or controller gives false.
            return vc.isConnected() && vc.isRecording();
        }
        return false;
    }

    public boolean canSpeakCurrent() {
        MonitorSplitItem monitorSplitItemView = splitView.getSplitItemView(splitView.getCurrentFocusIndex());
        if (monitorSplitItemView != null && monitorSplitItemView.getMonitorController() != null) {
            MonitorSplitItemViewController vc = monitorSplitItemView.getMonitorController();
            // Requires a connected pane that is not running and has motion sound set. Otherwise,
            // or when the slot is empty, it returns false.
            return vc.isConnected() && !vc.isRunning() && vc.isMotionSound();
        }
        return false;
    }

    /**
     * Reads the same isRunning flag that canSpeakCurrent requires to be false.
     */
    public boolean isCurrentTalking() {
        MonitorSplitItem monitorSplitItemView = splitView.getSplitItemView(splitView.getCurrentFocusIndex());
        if (monitorSplitItemView != null && monitorSplitItemView.getMonitorController() != null) {
            MonitorSplitItemViewController vc = monitorSplitItemView.getMonitorController();
            return vc.isRunning();
        }
        return false;
    }

    public boolean isCurrentPowerSaving() {
        MonitorSplitItem monitorSplitItemView = splitView.getSplitItemView(splitView.getCurrentFocusIndex());
        if (monitorSplitItemView != null && monitorSplitItemView.getMonitorController() != null) {
            return monitorSplitItemView.getMonitorController().isPowerSaving();
        }
        return false;
    }

    public boolean isCurrentConnected() {
        MonitorSplitItem monitorSplitItemView = splitView.getSplitItemView(splitView.getCurrentFocusIndex());
        if (monitorSplitItemView != null && monitorSplitItemView.getMonitorController() != null) {
            return monitorSplitItemView.getMonitorController().isConnected();
        }
        return false;
    }

    public boolean isCurrentSpeaking() {
        return isSpeaking(splitView.getCurrentFocusIndex());
    }

    public boolean setCurrentSpeaking(boolean isSpeaking) {
        return setSpeakingAt(splitView.getCurrentFocusIndex(), isSpeaking);
    }

    /**
     * Passes the speaking flag to the controller of the item at the given position.
     *
     * @return whether the controller accepted it
     */
    public boolean setSpeakingAt(int pos, boolean isSpeaking) {
        // Returns false without calling anything when the slot has no item or controller.
        MonitorSplitItem monitorSplitItemView = splitView.getSplitItemView(pos);
        if (monitorSplitItemView != null && monitorSplitItemView.getMonitorController() != null) {
            // The result is whatever setMotionSound reports.
            return monitorSplitItemView.getMonitorController().setMotionSound(isSpeaking);
        }
        return false;
    }

    /**
     * Always acts on the focused item; pos is not used.
     */
    public boolean startSpeakAt(int pos, boolean isSpeaking, Integer type) {
        MonitorSplitItem monitorSplitItemView = splitView.getSplitItemView(splitView.getCurrentFocusIndex());
        if (monitorSplitItemView != null && monitorSplitItemView.getMonitorController() != null) {
            // The pitch type is stored before toggleSpeaking runs, and a null type is passed
            // through as is.
            monitorSplitItemView.getMonitorController().setPitchType(type);
            return monitorSplitItemView.getMonitorController().toggleSpeaking(isSpeaking);
        }
        return false;
    }

    /**
     * Passes the focus index, which startSpeakAt ignores in any case.
     */
    public boolean startSpeakCurrent(boolean isStart, Integer type) {
        return startSpeakAt(splitView.getCurrentFocusIndex(), isStart, type);
    }

    @Override
    public void onPlayStatusChanged(MonitorSplitItem ipcMonitorSplitItemView, PlayStatus status) {
        // The tag is unboxed to an int, so a non-Integer tag throws ClassCastException and a null
        // tag throws NullPointerException. The same applies to every callback below.
        int pos = (int) ipcMonitorSplitItemView.getTag();
        // A pane that starts trying to play while it is not focused has its listening paused.
        if (PlayStatus.TryPlaying == status) {
            if (pos != splitView.getCurrentFocusIndex()) {
                ipcMonitorSplitItemView.getMonitorController().pauseListening();
            }
        }

        // When the focused pane reaches Playing and its controller reports speaking, speaking is
        // applied again with the stored pitch type. Because startSpeakAt acts on the focused item,
        // this is the same pane.
        if (PlayStatus.Playing == status && pos == splitView.getCurrentFocusIndex()) {
            if (ipcMonitorSplitItemView.getMonitorController() != null) {
                boolean isSpeaking = ipcMonitorSplitItemView.getMonitorController().isSpeaking();
                if (isSpeaking){
                    Integer type = ipcMonitorSplitItemView.getMonitorController().getPitchType();
                    startSpeakAt(pos, isSpeaking, type);
                    SpLogger.logDebug(TAG, "#Listening# set speaking after playing=" + isSpeaking + ",tag=" + ipcMonitorSplitItemView.getTag() + " , type : " + type);
                }
            }
        }
        // Every status is forwarded, after the local handling above.
        if (listener != null) {
            listener.onPlayStatusChanged(splitView, pos, status);
        }
    }

    @Override
    public void onConnectionChanged(MonitorSplitItem ipcMonitorSplitItemView, boolean isConnect) {
        int pos = (int) ipcMonitorSplitItemView.getTag();
        if (listener != null) {
            listener.onListenChanged(splitView, pos, isConnect);
        }
    }

    @Override
    public void onDecibelChanged(MonitorSplitItem ipcMonitorSplitItemView, double weight) {
        int pos = (int) ipcMonitorSplitItemView.getTag();
        if (listener != null) {
            listener.onVolumeChanged(splitView, pos, weight);
        }
    }

    @Override
    public void onCaptureTimeChanged(MonitorSplitItem ipcMonitorSplitItemView, boolean isSpeak) {
        int pos = (int) ipcMonitorSplitItemView.getTag();
        if (listener != null) {
            listener.onSpeakChanged(splitView, pos, isSpeak);
        }
    }

    @Override
    public void onRecordFinished(MonitorSplitItem ipcMonitorSplitItemView, String path, String title, long duration) {
        int pos = (int) ipcMonitorSplitItemView.getTag();
        if (listener != null) {
            listener.onRecordFinished(splitView, pos, path, title, duration);
        }
    }

    @Override
    public void onStateReset(MonitorSplitItem ipcMonitorSplitItemView) {
        int pos = (int) ipcMonitorSplitItemView.getTag();
        if (listener != null) {
            listener.onItemClosed(splitView, pos);
        }
    }

    @Override
    public void onIpcNameChanged(MonitorSplitItem ipcMonitorSplitItemView, BaseIPC ipc, String name, boolean isConnected) {
        int pos = (int) ipcMonitorSplitItemView.getTag();
        if (listener != null) {
            listener.onTalkRequest(splitView, pos, ipc, name, isConnected);
        }
    }

    /**
     * Does nothing unless the target position has an item with a controller. The focus index is
     * changed before the old pane is touched, so the focused-pane checks already see the new pane.
     * When fromIndex equals toIndex, the same pane is stopped and paused first and then checked
     * again below.
     */
    public void switchFocus(final int fromIndex, final int toIndex) {
        MonitorSplitItem monitorSplitItemViewV2 = splitView.getSplitItemView(toIndex);
        if (monitorSplitItemViewV2 != null && monitorSplitItemViewV2.getMonitorController() != null) {
            // Switch focus index
            splitView.setCurrentFocusIndex(toIndex);
            // Stop recording at last focus index
            MonitorSplitItem lastMonitorSplitItemView = splitView.getSplitItemView(fromIndex);
            // Recording state is read first, and only an active recording is stopped.
            boolean isCapturing = false;
            if (lastMonitorSplitItemView != null && lastMonitorSplitItemView.getMonitorController() != null) {
                isCapturing = lastMonitorSplitItemView.getMonitorController().isRecording();
            }

            if (isCapturing) {
                lastMonitorSplitItemView.getMonitorController().stopRecording();
            }
            // Stop playing at last focus index
            if (lastMonitorSplitItemView != null && lastMonitorSplitItemView.getMonitorController() != null) {
                SpLogger.logDebug(TAG, "#Listening#  mute Listening dev=" + lastMonitorSplitItemView.getMonitorController().getIpc().id);
                // Listening on the previous pane is paused on every switch, whether or not it was
                // recording.
                lastMonitorSplitItemView.getMonitorController().pauseListening();
            }

            MonitorSplitItemViewController vc = monitorSplitItemViewV2.getMonitorController();
            if (vc != null) {
                // Start listening at new focus index, if playing before.
                boolean isListening = vc.isMotionSound() && vc.isPlaying();
                SpLogger.logDebug(TAG, "#Listening# reset currentIndex Listener:" + isListening);
                if (isListening) {
                    // This routes through setMotionSound(true) on the new pane, and only when it
                    // reports both motion sound and playing.
                    setSpeakingAt(toIndex, true);
                }
            }
        }
    }

}
