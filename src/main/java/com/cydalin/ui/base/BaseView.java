/*
 * Screen contract for presenters: loading indicator control and messages by resource id or text.
 */
package com.cydalin.ui.base;

import app.base.ContextProvider;

public interface BaseView<T> extends ContextProvider<T> {
    void dismissLoading();

    void showMessage(int resId);

    void showMessage(String msg);

    void showLoading(String text);

    boolean isLoadingShown();
}
