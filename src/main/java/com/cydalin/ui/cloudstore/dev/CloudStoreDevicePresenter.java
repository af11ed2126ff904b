/*
 * Presenter contract: reload the purchasable packages and start a purchase.
 */
package com.cydalin.ui.cloudstore.dev;

import app.base.MvpPresenter;

public interface CloudStoreDevicePresenter extends MvpPresenter<CloudStoreDeviceView2> {
    void loadDevices();

    void buy();
}
