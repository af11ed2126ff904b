/*
 * View contract for the cloud store screen: it shows packages, banner headers and the selected
 * price, warns when there is no storage device, and opens the buy page.
 */
package com.cydalin.ui.cloudstore.common;

import app.base.ContextProvider;

import com.cydalin.business.advert.model.Advert;
import com.cydalin.business.cloudstore.model.CloudStorePackageInfo;

import java.util.List;

public interface CloudStoreView extends ContextProvider<CloudStorePresenter> {

    void showNoMdbTips();

    void showSelectedPrice(CloudStorePackageInfo cloudStorePackageInfo);

    void showPackages(List<CloudStorePackageInfo> packages);

    void showHeaders(List<Advert> advertise);

    void showNoHeaderHint();

    void openRegisterPage();
}
