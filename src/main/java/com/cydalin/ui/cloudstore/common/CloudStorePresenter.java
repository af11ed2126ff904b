package com.cydalin.ui.cloudstore.common;

import app.base.BasePresenter2;

/**
 * Loads the package list and starts buying the selected package.
 */
public interface CloudStorePresenter extends BasePresenter2<CloudStoreView> {

    void loadPackages();

    void buyPackage();

}
