/*
 * Presenter contract: loads the package list, then buys the selected package.
 */
package com.cydalin.ui.cloudstore.common;

import app.base.MvpPresenter;

public interface CloudStorePresenter extends MvpPresenter<CloudStoreView> {

    void loadPackages();

    void buyPackage();

}
