/*
 * Feeds the per-device cloud storage page from two asynchronous requests started in start(): the
 * device's package records and the list of purchasable packages, whose results may arrive in
 * either order. Records are read twice. The first "enable" record goes to the header, falling back
 * to the cached or default device info. Every "pending" record goes to the list below it. Each
 * callback path checks that the view is still attached before writing, and buy gates the purchase
 * on family ownership.
 */
package com.cydalin.ui.cloudstore.dev;

import com.cydalin.business.cloudstore.model.CloudStorePackageInfo;
import com.cydalin.business.cloudstore.model.CloudStoreRecord;
import com.cydalin.business.cloudstore.model.DeviceCloudStoreInfo;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ListUtils;
import com.cydalin.ui.BasePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc: 云存储购买页面Presenter
 */

public class CloudStoreDevicePresenterImpl extends BasePresenter<CloudStoreDeviceView2> implements CloudStoreDevicePresenter {

    private CloudStoreDeviceModel model;

    public CloudStoreDevicePresenterImpl(CloudStoreDeviceView2 view, CloudStoreDeviceModel model) {
        super(view);
        this.model = model;
    }


    /**
     * The enabled record goes to showPendingPackage. With none, the model's cached info is used,
     * or a default built from the device id when that is null, so showVipPackage always receives a
     * non-null value.
     */
    private void handleCurrentPackage(List<CloudStoreRecord> packageList) {
        if (!isViewAttached()) return;
        CloudStoreRecord currInfo = pickEnabledPackage(packageList);
        if (currInfo != null) {
            getView().showPendingPackage(currInfo);
        } else {
            DeviceCloudStoreInfo storeInfo = model.getCurrentInfo();
            if (storeInfo == null) {
                storeInfo = model.getDefaultInfo();
            }
            getView().showVipPackage(storeInfo);
        }
    }

    private void handlePendingPackages(List<CloudStoreRecord> packageList) {
        if (!isViewAttached()) return;
        List<CloudStoreRecord> pendingInfos = filterPending(packageList);
        getView().showPendingPackages(pendingInfos);
    }

    private void loadPackages() {
        model.fetchCloudStoreRecords(new ResultCallback<List<CloudStoreRecord>>() {
            @Override
            public void onResultCallback(int errorCode, List<CloudStoreRecord> result) {
                // errorCode is not checked; a failed or empty result simply leads to the fallback
                // header and no pending items.
                handleCurrentPackage(result);
                handlePendingPackages(result);
            }
        });
    }

    private List<CloudStoreRecord> filterPending(List<CloudStoreRecord> packageList) {
        List<CloudStoreRecord> pendingList = new ArrayList<>();
        //解析未生效套餐
        if (!ListUtils.isEmpty(packageList)) {
            for (CloudStoreRecord temp : packageList) {
                if (temp != null && "pending".equals(temp.getStatus())) {
                    pendingList.add(temp);
                }
            }
        }
        return pendingList;
    }

    private CloudStoreRecord pickEnabledPackage(List<CloudStoreRecord> packageList) {
        // Returns the first non-null record whose status is exactly "enable", or null for a null,
        // empty or unmatched list; for statuses pending, enable, enable, the second record is
        // returned.
        if (ListUtils.isNotEmpty(packageList)) {
            for (CloudStoreRecord temp : packageList) {
                if (temp == null || !"enable".equals(temp.getStatus())) {
                    continue;
                }
                return temp;
            }
        }
        return null;

    }

    @Override
    public void start() {
        loadPackages();
        loadDevices();
    }

    @Override
    public void loadDevices() {
        // Public so the view's retry can call it again; type 0 is passed to the model unchanged.
        model.fetchCommodities(0, new ResultCallback<List<CloudStorePackageInfo>>() {
            @Override
            public void onResultCallback(int errorCode, List<CloudStorePackageInfo> result) {
                if (isViewAttached()) {
                    // Selecting and saving the first package before showCommodities keeps the
                    // price text and the stored selection in step with the view's selectedIndex,
                    // which starts at 0.
                    if (ListUtils.isNotEmpty(result)) {
                        CloudStorePackageInfo infoTmp = result.get(0);
                        infoTmp.isSelect = true;
                        model.saveSelected(infoTmp);
                        getView().showPrice(infoTmp);
                    }
                    getView().showCommodities(result);
                }
            }
        });
    }

    @Override
    public void buy() {
        if (isViewAttached()) {
            // Non-owners get the hint and return before anything is reported; owners open the
            // purchase page, and then the purchase is reported.
            if (!model.isFamilyOwner()) {
                getView().showNoHeaderHint();
                return;
            }
            getView().openDeviceDetail();
            model.reportBuy();
        }
    }


}
