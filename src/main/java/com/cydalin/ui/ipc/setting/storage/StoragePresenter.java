/*
 * Storage screen actions: checks before formatting, and the format request itself.
 */
package com.cydalin.ui.ipc.setting.storage;

import app.base.MvpPresenter;

public interface StoragePresenter extends MvpPresenter<StorageView> {

    void onFormatClicked();

    void formatSdCard();
}
