/*
 * Main screen actions by item position, plus back, as a ContextProvider of MainView.
 */
package com.cydalin.ui.mdb.contract;

import app.base.ContextProvider;

public interface MainPresenter extends ContextProvider<MainView> {

    void onItemSelected(int pos);

    void onRetry(int pos);

    void onDelete(int pos);

    void onBack();
}
