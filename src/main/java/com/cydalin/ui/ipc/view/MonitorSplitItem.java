/*
 * Contract for one tile of a multi-camera split view: binding an IPC device to a player, reporting
 * focus, loading and active state, and switching the tile among overlay states such as idle,
 * loading, playing, paused, offline or asleep.
 */
package com.cydalin.ui.ipc.view;

import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.dev.ipc.listener.IPCPlayer;
import com.cydalin.ui.ipc.monitor2.MonitorSplitItemViewController;

public interface MonitorSplitItem {

    public void setStyle(int style);

    public Object getTag();

    public IPCPlayer getMonitorView();

    public MonitorSplitItemViewController getMonitorController();

    /**
     * In MonitorSplitItemView, binding replaces any earlier player view and controller.
     */
    public void bindIpc(BaseIPC ipc);

    public boolean isCurrentFocus();

    public void setNameText(String name);

    public boolean isLoading();

    public void showIdleUI();

    public void showPausedUI();

    public void showLoadingUI();

    public void showPlayUI();

    public void setRecordTime(String value);

    public void showRecordView();

    public void hideRecordView();

    public void setSleepLeftTime(boolean isSleep, long leftTime);

    public void showTips();

    public void hideTips();

    public boolean isActive();

    public void setActive(boolean active);

    public void showMonitorView();

    public void hideMonitorView();

    public void removeMonitorView();

    public void showEmptyUI();

    /**
     * Each url parameter from here down is a snapshot path used as the tile's cover image.
     */
    public void showOffUI(String url);

    public void showOfflineUI(String url);

    public void showNoAccessUI(String url);

    public void updateSnapshot(String url);

    public void showWaitingUI(String url);

    public void showSleepUI(String url);

    public void showDetachUI(String url);
}
