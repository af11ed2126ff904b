/*
 * Callbacks a setting presenter uses to drive the camera's basic setting page, implemented by
 * SetFragment. State setters take the value plus enabled, dim and sync-icon flags, the open
 * methods launch sub-pages for a device, and the show methods raise messages.
 */
package com.cydalin.ui.ipc.setting.camera;

import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.ui.ipc.setting.IpcSettingView;

public interface SetView extends IpcSettingView<SetPresenter> {
    void setSwitchEnabled(boolean b);

    void openDeviceSelector(DeviceBase device, boolean multi);

    void setSwitchState(boolean turnOn, boolean enabled, boolean alpha, boolean synVisible);

    /**
     * SetFragment shows the toggle as on only when recordState is 1.
     */
    void setRecordState(int recordState, boolean enabled, boolean alpha, boolean synVisible);

    void openLinkedDevice(DeviceBase device);

    void openDetectZone(DeviceBase ipc);

    void showZoneResult(boolean success);

    void setLightState(int lightState, boolean enabled, boolean alpha, boolean synVisible);
    void showClosed();
    void setSensitivity(int sens, int flags,int photos, int seconds, boolean enabled, boolean alpha, boolean synVisible);
    void showOffline();

    void setNightViewState(int nightState, boolean enabled, boolean alpha, boolean synVisible);

    void showNoPermission();

    void setRecordAvailable(boolean available);

    void showMemoryCardError();
}
