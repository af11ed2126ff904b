package com.cydalin.ui.ipc.setting.storage;

import app.base.BasePresenter2;

/**
 * Formatting goes through the user check in onFormatClicked first.
 */
public interface StoragePresenter extends BasePresenter2<StorageView> {

    void onFormatClicked();

    /**
     * Called only after the user confirms in the format dialog.
     */
    void formatSdCard();
}
