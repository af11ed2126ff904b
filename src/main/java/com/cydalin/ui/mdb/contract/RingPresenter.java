/*
 * Ring screen calls for loading, refresh and messages, as a ContextProvider of RingView.
 */
package com.cydalin.ui.mdb.contract;

import app.base.ContextProvider;

public interface RingPresenter extends ContextProvider<RingView> {

    void dismissLoading();

    void setRingLoading(boolean isLoading);

    void onRingRefresh();

    void showMessage(int resId);

    void showLoading(String text);
}
