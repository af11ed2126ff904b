/*
 * Contract for IPC settings views: a loading dialog, a message, dismissing the dialog, plus
 * ContextProvider access.
 */
package com.cydalin.ui.ipc.setting;

import app.base.ContextProvider;

public interface IpcSettingView<T> extends ContextProvider<T> {
    void showLoading(String message);

    void showMessage(String message);

    void dismissDialog();

}
