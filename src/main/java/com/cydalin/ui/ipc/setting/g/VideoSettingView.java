/*
 * Calls the presenter makes on the video settings page: fill the quality and flip rows, open
 * either select page, or show an offline, closed or no-permission notice.
 */
package com.cydalin.ui.ipc.setting.g;

import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.QualityLevel;
import com.cydalin.ui.ipc.setting.IpcSettingView;

public interface VideoSettingView extends IpcSettingView<VideoSettingPresenter> {
    void showQuality(QualityLevel level, boolean hasArrow, boolean enabled);

    void openFlipSettings(DeviceBase deviceBase);

    void openFormatSettings(DeviceBase deviceBase);

    void showNoPermission();

    void showFlipMode(int flipModeIndex, boolean hasArrow, boolean enabled, boolean synStatus);

    void showOffline();

    void showClosed();
}
