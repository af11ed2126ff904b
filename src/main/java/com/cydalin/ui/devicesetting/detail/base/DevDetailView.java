/*
 * Callbacks a device detail presenter uses to report an offline device and to show or hide loading
 * and toast messages.
 */
package com.cydalin.ui.devicesetting.detail.base;

import app.base.ContextProvider;

public interface DevDetailView <P> extends ContextProvider<P>{
    void onOffline();
    void showTip(String tip);
    void showToastRes(int resId);
    void showToast(String msg);
    void hideLoading();
}
