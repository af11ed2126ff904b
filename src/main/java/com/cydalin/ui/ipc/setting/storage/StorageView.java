/*
 * Display callbacks driven by the storage presenter: capacity and enabled state for the row,
 * format confirmation, progress and result, and three toasts for blocked actions.
 */
package com.cydalin.ui.ipc.setting.storage;

import app.base.ContextProvider;

public interface StorageView extends ContextProvider<StoragePresenter> {

    void showFormatDialog();

    void showFormatResult(boolean isSucess);

    void showFormatProgress(boolean show);

    void showStorageStatus(int totalMb, int usedMb, boolean canFormat, boolean canSetting);

    void showNoPermission();

    void showDeviceOffline();

    void showDeviceClosed();
}
