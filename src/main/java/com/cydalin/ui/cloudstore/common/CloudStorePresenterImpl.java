/*
 * Drives the cloud storage purchase page: start() fires the package request and then the advert
 * request. Both requests are asynchronous, and each callback writes to the view only while it is
 * still attached. The package callback marks the first package as selected and stores it in the
 * model before rendering. buyPackage gates the purchase on family ownership and on MDB gateway
 * presence.
 */
package com.cydalin.ui.cloudstore.common;

import com.cydalin.business.advert.model.Advert;
import com.cydalin.business.cloudstore.model.CloudStorePackageInfo;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ListUtils;
import com.cydalin.ui.BasePresenter;

import java.util.List;

/**
 * Desc: 云存储购买页面Presenter
 */

public class CloudStorePresenterImpl extends BasePresenter<CloudStoreView> implements CloudStorePresenter {

    private CloudStoreModel model;

    public CloudStorePresenterImpl(CloudStoreView view, CloudStoreModel model) {
        super(view);
        this.model = model;
    }

    public void loadAdverts() {
        model.fetchPackages(new ResultCallback<List<Advert>>() {
            @Override
            public void onResultCallback(int errorCode, List<Advert> result) {
                if (isViewAttached()) {
                    getView().showHeaders(result);
                }
            }
        });
    }

    @Override
    public void start() {
        loadPackages();
        loadAdverts();
    }

    @Override
    public void loadPackages() {
        model.fetchCommodities(0, new ResultCallback<List<CloudStorePackageInfo>>() {
            @Override
            public void onResultCallback(int errorCode, List<CloudStorePackageInfo> result) {
                if (isViewAttached()) {
                    // The first package is preselected and persisted so that the shown price and
                    // the stored selection agree before the list is drawn; showPackages still runs
                    // with an empty or null result.
                    if (ListUtils.isNotEmpty(result)) {
                        CloudStorePackageInfo infoTmp = result.get(0);
                        infoTmp.isSelect = true;
                        model.saveSelected(infoTmp);
                        getView().showSelectedPrice(infoTmp);
                    }
                    getView().showPackages(result);
                }
            }
        });
    }

    @Override
    public void buyPackage() {
        if (isViewAttached()) {
            // Non-owners get a hint and return early, so no purchase is reported for them.
            if (!model.isFamilyOwner()) {
                getView().showNoHeaderHint();
                return;
            }
            // hasDevice is true when no MDB device exists, so that case shows the missing-gateway
            // tips; otherwise the registration page opens, and the purchase is reported in both
            // cases.
            if (model.hasDevice()) {
                getView().showNoMdbTips();
            } else {
                getView().openRegisterPage();
            }
            model.reportBuy();
        }
    }

}
